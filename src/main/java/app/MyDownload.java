/*
 * Shows the download and upload list fragments as two pager pages under a tab indicator, with a
 * bar of SD card usage that is recomputed on every resume. The inner adapter creates or restores
 * one fragment per Tab and keeps it in mFragments. The activity reads that array to hide each
 * list's toolbar when a tab is selected and when back is pressed. Other code calls
 * setRefreshDownloadList(true) so the download list reloads through init() the next time page 0 is
 * selected.
 */
package app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.menhoo.toollibrary.common.utils.SdCardUtil;
import com.lidroid.xutils.util.LogUtils;
import com.rey.material.widget.TabPageIndicator;

import custom.CustomViewPager;

import fragment.DownloadList;
import fragment.UploadList;

import mainUI.AppActivity;
import mainUI.AppFragment;

import menhoo.com.i8officelibrary.R;

/**
 * Hosts two tabs (downloaded files and downloads in progress) and a bar showing how much of the
 * SD card is used.
 */
public class MyDownload extends AppActivity implements AppFragment.BackHandledInterface {

    CustomViewPager viewPager;
    TabPageIndicator tabPageIndicator;
    TextView textViewSdTotalSize;
    TextView textViewSdCurrSize;
    ProgressBar progress;

    /**
     * Page order comes from this array, not from the enum's declaration order: page 0 is Download
     * (DownloadList) and page 1 is Upload (UploadList). The index checks in onPageSelected and
     * onBackPressed depend on this order.
     */
    private Tab[] mItems = new Tab[]{ Tab.Download, Tab.Upload };
    private PagerAdapter mPagerAdapter;
    /**
     * Pending-reload flag, set by setRefreshDownloadList and cleared once onPageSelected(0) has
     * called init() on the download list.
     */
    private boolean isRefreshDownloadList = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_download);

        // A failed lookup is only logged, which leaves the remaining views null for the code
        // below.
        try {
            tabPageIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);
            textViewSdTotalSize = (TextView)findViewById(R.id.textViewSdTotalSize);
            textViewSdCurrSize = (TextView)findViewById(R.id.textViewSdCurrSize);
            progress = (ProgressBar) findViewById(R.id.progress);
            viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        }catch (Exception ex){
            LogUtils.e(ex.getMessage() + "");
        }

        setTitle("我的下载");

        // The adapter is the only place the two fragments are held, so the handlers below read
        // them back from mPagerAdapter.mFragments.
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), mItems);
        viewPager.setAdapter(mPagerAdapter);

        // Bound after the adapter is set, so the tabs can take their titles from getPageTitle.
        tabPageIndicator.setViewPager(viewPager);

        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting page 0 first runs a reload that was requested while another page was
                // shown, then closes the list's toolbar. A request made while page 0 is already
                // showing waits until page 0 is selected again.
                if(position == 0){
                    if(isRefreshDownloadList) {
                        ((DownloadList) mPagerAdapter.mFragments[0]).init();
                        isRefreshDownloadList = false;
                    }
                    // A slot stays null until the adapter has created or restored that page.
                    if(mPagerAdapter != null && mPagerAdapter.mFragments[0] != null && mPagerAdapter.mFragments[0] instanceof DownloadList){
                        ((DownloadList)mPagerAdapter.mFragments[0]).hideToolBar();
                    }
                }else if(position == 1){
                    if(mPagerAdapter != null && mPagerAdapter.mFragments[1] != null && mPagerAdapter.mFragments[1] instanceof UploadList){
                        ((UploadList)mPagerAdapter.mFragments[1]).hideToolBar();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recomputed on each resume, so space used or freed while the screen was in the background
        // shows on return.
        refreshSdCurrSize();
    }

    public void refreshSdCurrSize(){
        long totalSize = SdCardUtil.getSDTotalSize();
        long freeSize = SdCardUtil.getSDAvailableSize();
        long currSize = totalSize - freeSize;
        textViewSdCurrSize.setText(SdCardUtil.formatFileSize(this, currSize));
        textViewSdTotalSize.setText(SdCardUtil.formatFileSize(this, freeSize));
        progress.setMax(100);
        // Float division keeps the fraction before scaling. With 32 GB total and 8 GB free this
        // gives 24/32*100 = 75. With long division the result would stay 0 until the card is full.
        progress.setSecondaryProgress((int)(currSize/1f/totalSize*100));
    }

    @Override
    public void setSelectedFragment(AppFragment selectedFragment) {

    }

    /**
     * Keeps its own cache of fragments beside the state the base FragmentStatePagerAdapter saves,
     * so the activity can reach a page's fragment by index.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm, Tab[] items) {
            super(fm);
            this.mItems = items;
            // One slot per tab, each null until getItem or instantiateItem fills it; getCount
            // returns this array's length.
            this.mFragments = new Fragment[mItems.length];
        }

        Tab[] mItems;
        Fragment[] mFragments;

        @Override
        public Fragment getItem(int position) {
            // Creates the fragment once per slot; later calls return the cached one.
            if (mFragments[position] == null) {

                switch (mItems[position]) {
                    case Upload:
                        mFragments[position] = new UploadList();
                        break;
                    case Download:
                        mFragments[position] = new DownloadList();
                        break;
                    default:
                        break;
                }
            }
            return mFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the pages come back from the saved state without getItem.
            mFragments[position] = (Fragment) super.instantiateItem(container, position);
            return mFragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mItems[position].toString().toUpperCase();
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }
    }

    /**
     * Each constant carries the label that toString returns for the tab title and that equalsName
     * compares against, leading spaces included.
     */
    public enum Tab {
        Upload("               下载中"), Download("               已下载");

        private final String name;

        private Tab(String name) {
            this.name = name;
        }

        public boolean equalsName(String otherName) {
            return (otherName != null) && name.equals(otherName);
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * Only records the request; the reload happens in onPageSelected.
     */
    public void setRefreshDownloadList(boolean IsRefreshDownloadList){
        isRefreshDownloadList = IsRefreshDownloadList;
    }

    @Override
    public void onBackPressed(){
        // Back first closes an open toolbar (editMode, isSelectMode) on the download list, then on
        // the upload list, and only leaves the screen when neither has one open. If both are open,
        // only the download list's toolbar closes.
        if(mPagerAdapter != null && mPagerAdapter.mFragments[0] != null && mPagerAdapter.mFragments[0] instanceof DownloadList && ((DownloadList)mPagerAdapter.mFragments[0]).editMode){
            ((DownloadList)mPagerAdapter.mFragments[0]).hideToolBar();
        }else if(mPagerAdapter != null && mPagerAdapter.mFragments[1] != null && mPagerAdapter.mFragments[1] instanceof UploadList && ((UploadList)mPagerAdapter.mFragments[1]).isSelectMode){
            ((UploadList)mPagerAdapter.mFragments[1]).hideToolBar();
        } else{
            super.onBackPressed();
        }
    }

}
