/*
 * Shows a multi-page document as a vertical list of zoomable page images whose URLs come from the
 * ImageInfo extra. onCreate turns each URL into a 1-based page model, clamps the starting page,
 * wires up the views and hands the page list to DocAdapter. DocAdapter loads each page through the
 * activity's bitmap loader and switches the row between a progress, image or error state. The
 * slider and the list's scroll listener both write CurrPage, so the slider and the visible page
 * follow each other. Tapping a page shows or hides the title bar and slider, and long-pressing a
 * loaded page offers to copy its cached file into the camera folder.
 */
package custom;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.UIApplication;
import application.UIHttpURL;

import com.example.menhoo.menhoolibrary.R;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.io.FileUtils;
import com.example.menhoo.toollibrary.common.utils.AndroidUtil;
import com.example.menhoo.toollibrary.common.utils.SdCardUtil;
import com.example.menhoo.toollibrary.common.utils.VibrateUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.util.LogUtils;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;

import frame.UIActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.FileInfo;
import model.ImageInfo;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ScaleDocImageActivity extends UIActivity {

    LinearLayout titlebar_layout_custom_cnx;

    LinearLayout linearLayoutMainPage;

    LinearLayout linearLayoutTitlebar;
    LinearLayout linearLayoutSlider;

    TextView textViewPagesTotal;
    TextView titlebar_tv_title_text;
    TextView titlebar_tv_title_subtext;
    ImageButton titlebar_btn_back;
    Slider sl_discrete;
    FrameLayout main_fl_drawer;
    /**
     * Number of page URLs. It decides whether the slider is set up and shown, and it is the upper
     * bound for CurrPage.
     */
    int DocPages;
    List<String> urlList;
    DocAdapter docAdapter;

    ListView listViewContent;
    ListView listViewPages;

    DrawerLayout main_dl;

    List<ScalePageModel> pagesList;

    /**
     * Whether the title bar and slider are shown. Each tap on a page flips it.
     */
    boolean controlsVisible = true;
    /**
     * 1-based number of the current page. onCreate sets it, and the slider listener and the list's
     * onScroll update it.
     */
    int CurrPage = 1;

    public ScaleDocImageActivity() {
        super();
    }

    @Override
    public void beforeOnCreate() {
        super.beforeOnCreate();
        // requestWindowFeature only takes effect before content is set, and onCreate sets content
        // later through setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Left null when the "fileInfo" extra cannot be read, because that failure is ignored.
     */
    private FileInfo fileInfo = null;
    private ImageInfo imageInfo = null;


    public FileInfo getFileInfo() {
        return this.fileInfo;
    }

    public ImageInfo getImageInfo() {
        return this.imageInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A failure here is ignored on purpose: the activity goes on without fileInfo.
            this.fileInfo = (FileInfo) this.getIntent().getExtras().getSerializable("fileInfo");

        } catch (Exception e1) {

        }
        try {
            this.imageInfo = (ImageInfo) this.getIntent().getExtras().getSerializable("imageInfo");

        } catch (Exception e1) {
            MessageUtil.showShortToast(this, "打开文档失败");
            finish();
            return;
        }


        // Pages are numbered from 1, and every page shares the document title as its Name. A
        // missing imageInfo or urls array ends the activity through finish().
        try {
            DocPages = this.imageInfo.urls.length;
            urlList = new ArrayList<String>();
            pagesList = new ArrayList<ScalePageModel>();
            for (int i = 0; i < this.imageInfo.urls.length; i++) {
                String sPageUrl = this.imageInfo.urls[i];
                urlList.add(sPageUrl);
                ScalePageModel spm = new ScalePageModel();
                spm.Page = i + 1;
                spm.Name = imageInfo.title;
                spm.Url = sPageUrl;
                pagesList.add(spm);
            }


        } catch (Exception e1) {
            this.finish();
            return;
        }

        // Clamps the requested index into 1..DocPages. For example, curIndex 0 gives 1, and
        // curIndex 12 with 10 pages gives 10.
        try {
            CurrPage = this.imageInfo.curIndex;
            if (CurrPage > DocPages) {
                CurrPage = DocPages;
            } else if (CurrPage <= 0) {
                CurrPage = 1;
            }
        } catch (Exception e1) {
            CurrPage = 1;
        }


        if (this.imageInfo != null) {

            try {
                CurrPage = this.imageInfo.curIndex;
                if (CurrPage > DocPages) {
                    CurrPage = DocPages;
                } else if (CurrPage <= 0) {
                    CurrPage = 1;
                }
            } catch (Exception e1) {
                CurrPage = 1;
            }
        }


        this.setContentView(R.layout.activity_scale_doc_images);

        this.setTitleDisplay(false);

        this.titlebar_layout_custom_cnx = (LinearLayout) this.findViewById(R.id.titlebar_layout_custom_cnx);

        // The slider works in page numbers, not list positions, so list positions are CurrPage -
        // 1.
        this.sl_discrete = (Slider) this.findViewById(R.id.slider_sl_discrete);

        // The slider is only set up for more than one page. Its range is 1..DocPages and it
        // starts at CurrPage.
        if (DocPages > 1) {
            sl_discrete.setValueRange(1, DocPages, false);
            sl_discrete.setValue(CurrPage, false);
            sl_discrete.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
                @Override
                public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                    try {
                        // Skipping values equal to CurrPage stops a loop. onScroll sets CurrPage
                        // before it moves the slider, so if that move fires this listener, it sees
                        // no change and does not reselect the list.
                        if (CurrPage != newValue) {
                            if (newValue <= 0) {
                                try {
                                    sl_discrete.setValue(1, false);
                                } catch (Exception e) {
                                    LogUtils.e("" + e.getMessage());
                                }
                                CurrPage = 1;
                            } else {
                                CurrPage = newValue;
                            }

                            // docAdapter is assigned further down in onCreate, so slider moves
                            // before that point only update CurrPage.
                            if (docAdapter != null) {

                                listViewContent.setSelection(CurrPage - 1);

                            }
                        }

                    } catch (Exception e) {
                        LogUtils.e("" + e.getMessage());
                    }
                }
            });
        }

        this.main_dl = (DrawerLayout) this.findViewById(R.id.main_dl);
        this.main_fl_drawer = (FrameLayout) this.findViewById(R.id.main_fl_drawer);

        this.textViewPagesTotal = (TextView) this.findViewById(R.id.textViewPagesTotal);
        // Shows the total page count next to the slider.
        this.textViewPagesTotal.setText("" + DocPages);

        this.titlebar_tv_title_text = (TextView) this.findViewById(R.id.titlebar_tv_title_text);
        this.titlebar_tv_title_text.setText(imageInfo.title == null ? "" : imageInfo.title);
        this.titlebar_tv_title_subtext = (TextView) this.findViewById(R.id.titlebar_tv_title_subtext);
        // Tapping the subtitle works like the back button. onScroll clears its text on every
        // scroll.
        this.titlebar_tv_title_subtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.titlebar_btn_back = (ImageButton) this.findViewById(R.id.titlebar_btn_back);
        this.titlebar_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateUtil.vibrateShot(ScaleDocImageActivity.this);
                onBackPressed();
            }
        });


        this.linearLayoutMainPage = (LinearLayout) this.findViewById(R.id.linearLayoutMainPage);

        this.linearLayoutTitlebar = (LinearLayout) this.findViewById(R.id.linearLayoutTitlebar);
        this.linearLayoutSlider = (LinearLayout) this.findViewById(R.id.linearLayoutSlider);

        // With one page or none, the slider stays hidden. The tap toggle also respects this.
        if (DocPages > 1)
            this.linearLayoutSlider.setVisibility(View.VISIBLE);
        else
            this.linearLayoutSlider.setVisibility(View.GONE);

        this.listViewContent = (ListView) this.findViewById(R.id.listViewContent);
        this.listViewPages = (ListView) this.findViewById(R.id.listViewPages);

        // The list can report a scroll as soon as the listener is attached or the adapter is set,
        // and onScroll would overwrite CurrPage. The requested start page is therefore kept in a
        // final local for the first setSelection.
        final int startPage = CurrPage;
        // PauseOnScrollListener wraps the inner listener, so the bitmap loader's pause behaviour
        // while scrolling and flinging sits alongside the page tracking.
        this.listViewContent.setOnScrollListener(new PauseOnScrollListener(this.getBitmapLoader(), true, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first visible row gives the current page. For example, firstVisibleItem 4 is
                // page 5, and the slider is moved there with animation.
                CurrPage = firstVisibleItem + 1;
                sl_discrete.setValue(CurrPage, true);
                titlebar_tv_title_subtext.setText("");
            }
        }));

        // The adapter gets pagesList itself, so the activity and the adapter share one list.
        this.docAdapter = new DocAdapter(pagesList);
        this.listViewContent.setAdapter(docAdapter);
        this.listViewContent.setSelection(startPage - 1);

        // Keeps the drawer closed and stops it from being opened by swipe.
        this.main_dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }


    public LinearLayout getRightCustom() {
        return this.titlebar_layout_custom_cnx;
    }


    @Override
    public void onBackPressed() {
        // Closes the drawer before finishing, and then applies the scale animation as the exit
        // transition.
        this.main_dl.closeDrawer(this.main_fl_drawer);
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * One row of the list. Page is 1-based, and Url is relative: getView passes it through
     * UIHttpURL.getWebSiteFullUrl before loading.
     */
    public class ScalePageModel {
        public int Page;
        public String Name;
        public String Url;
        public boolean isSelect = false;
    }

    /**
     * Adapter for the page list. Each row is one page image sized to the screen width, and each
     * bind starts a fresh load through displayImage.
     */
    class DocAdapter extends BaseAdapter {
        List<ScalePageModel> data = null;

        public DocAdapter() {
            this.data = new ArrayList<ScalePageModel>();
        }

        public DocAdapter(List<ScalePageModel> data) {
            this.data = data;
        }

        /**
         * Appends to the backing list, which is pagesList when built from onCreate, and refreshes
         * the rows. It does nothing when the list is null.
         */
        public void add(List<ScalePageModel> data) {
            if (this.data != null) {
                this.data.addAll(data);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        /**
         * Marks exactly the page whose 0-based position matches and clears all others. For
         * example, position 2 selects the model with Page 3.
         */
        public void selectItme(int position) {

            for (ScalePageModel spm : data) {
                spm.isSelect = false;

                if (spm.Page - 1 == position) {
                    spm.isSelect = true;
                }
            }

            notifyDataSetChanged();

        }

        @Override
        public ScalePageModel getItem(int position) {
            return data != null ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Loads url into photoView and uses the callbacks to switch which of the three views is
         * visible: progress while loading, the image on success, the error panel on failure.
         * linearLayoutRoot is not used by the callbacks.
         */
        public void displayImage(final String url, final PhotoView photoView, final ProgressView progressBanner, final LinearLayout linearLayoutError, final RelativeLayout linearLayoutRoot) {
            getBitmapLoader().display(photoView, url, new BitmapLoadCallBack<PhotoView>() {
                @Override
                public void onLoadCompleted(PhotoView container, String s, final Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    try {
                        progressBanner.stop();
                    } catch (Exception e) {
                        LogUtils.e("" + e.getMessage());
                    }
                    progressBanner.setVisibility(View.GONE);
                    linearLayoutError.setVisibility(View.GONE);

                    // The image becomes visible only after loading finishes, and it appears with
                    // the shared application animation.
                    container.setVisibility(View.VISIBLE);
                    container.setImageBitmap(bitmap);
                    container.clearAnimation();
                    container.startAnimation(UIApplication.getAnimationSet());

                    // The long-press handler is attached only after a successful load, so only a
                    // page that has been loaded offers saving.
                    container.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            VibrateUtil.vibrateShot(ScaleDocImageActivity.this);

                            final Dialog dialog = showSimpleCustomDialogMessage(R.layout.scale_images_dialog, false);
                            if (dialog != null) {

                                Button buttonSaveImage = (Button) dialog.findViewById(R.id.buttonSaveImage);
                                buttonSaveImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The target name is the MD5 of the load URL plus ".jpg".
                                        // A retry URL carries a timestamp, so a page loaded by
                                        // retry is saved under a different name than one loaded
                                        // normally.
                                        String FileName = SdCardUtil.getSdDCIMCamera() + new com.lidroid.xutils.cache.MD5FileNameGenerator().generate(url) + ".jpg";

                                        try {

                                            // Copies the loader's disk-cache file rather than
                                            // re-encoding the bitmap. Any exception, for example
                                            // with no cached file, ends in the failure toast.
                                            File file = getBitmapLoader().getBitmapFileFromDiskCache(url);
                                            File newFile = new File(FileName);
                                            // An existing file of the same name is not
                                            // overwritten; only a toast is shown.
                                            if (newFile.exists()) {
                                                MessageUtil.showShortToast(ScaleDocImageActivity.this, "已经下载过此项");
                                            } else {
                                                FileUtils.copyFile(file, newFile);
                                                MessageUtil.showShortToast(ScaleDocImageActivity.this, "保存到:" + FileName);
                                            }
                                        } catch (Exception e) {
                                            LogUtils.e("" + e.getMessage());
                                            MessageUtil.showShortToast(ScaleDocImageActivity.this, "保存失败");
                                        }
                                        // The dialog is dismissed whatever the outcome of the
                                        // save.
                                        dialog.dismiss();
                                    }
                                });

                                Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                            }
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });


                }

                @Override
                public void onLoadFailed(PhotoView container, String s, Drawable drawable) {
                    LogUtils.e("" + s);
                    try {
                        progressBanner.stop();
                    } catch (Exception e) {
                        LogUtils.e("" + e.getMessage());
                    }

                    progressBanner.setVisibility(View.GONE);
                    // A failed load hides the image and shows the error panel, whose button
                    // retries through getView's listener.
                    container.setVisibility(View.GONE);
                    linearLayoutError.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadStarted(PhotoView container, String uri, BitmapDisplayConfig config) {
                    super.onLoadStarted(container, uri, config);
                    try {
                        // Starts the bar at 0.2 so some progress shows before any bytes arrive.
                        progressBanner.setProgress(0.2f);
                        progressBanner.start();
                    } catch (Exception e) {
                        LogUtils.e("" + e.getMessage());
                    }
                    progressBanner.setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);
                    linearLayoutError.setVisibility(View.GONE);

                }

                @Override
                public void onLoading(PhotoView container, String uri, BitmapDisplayConfig config, long total, long current) {
                    super.onLoading(container, uri, config, total, current);

                    // Fraction of bytes received. For example, 50 of 1000 gives 0.05.
                    float percent = (float) current / total;

                    // Only fractions below the 0.2 starting value are written to the bar; later
                    // progress does not update it.
                    if (percent < 0.2) {
                        try {
                            progressBanner.setProgress(percent);
                        } catch (Exception e) {
                            LogUtils.e("" + e.getMessage());
                        }
                    }
                    progressBanner.setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);
                    linearLayoutError.setVisibility(View.GONE);
                }
            });

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every listener and size below is set again on each bind, not
            // only on inflation.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_scale_doc_images_item, null);
            }

            // The tap, retry and save handlers capture this row's model and views, so they act on
            // the page the row was last bound to.
            final ScalePageModel model = getItem(position);

            LinearLayout linearLayoutPage = (LinearLayout) convertView.findViewById(R.id.linearLayoutPage);
            final RelativeLayout relativeLayoutRoot = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutRoot);
            TextView textViewPage = (TextView) convertView.findViewById(R.id.textViewPage);
            textViewPage.setText("" + model.Page);

            final PhotoView photoView = (PhotoView) convertView.findViewById(R.id.imageView);
            // Tapping the page toggles the title bar and page slider
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {

                    controlsVisible = !controlsVisible;
                    // When the controls come back, the slider returns only for multi-page
                    // documents. Hiding always hides both the title bar and the slider.
                    if (controlsVisible) {
                        linearLayoutTitlebar.setVisibility(View.VISIBLE);
                        if (DocPages > 1)
                            linearLayoutSlider.setVisibility(View.VISIBLE);
                    } else {

                        linearLayoutTitlebar.setVisibility(View.GONE);
                        linearLayoutSlider.setVisibility(View.GONE);
                    }

                }
            });

            int iAndroidWidth = ScaleDocImageActivity.this.getResources().getDisplayMetrics().widthPixels;
            int iAndroidHeight = ScaleDocImageActivity.this.getResources().getDisplayMetrics().heightPixels;

            ViewGroup.LayoutParams linearParams = photoView.getLayoutParams();
            // Each page fills the screen width with height ceil(width * 1.4). For example, 1080 px
            // gives 1512 px, and zooming can reach a height of 15 times the width.
            linearParams.width = iAndroidWidth;
            linearParams.height = (int) Math.ceil(linearParams.width * (1.4f));
            photoView.setLayoutParams(linearParams);

            photoView.setMaxWidth(iAndroidWidth);
            photoView.setMaxHeight(iAndroidWidth * 15);
            photoView.setMinimumWidth(iAndroidWidth);
            photoView.setMinimumHeight((int) Math.ceil(iAndroidWidth * (1.4f)));
            photoView.setIsVertical(true);

            // The root gets the same minimum size, so a row keeps its page-sized space while the
            // image is hidden during loading or after an error.
            relativeLayoutRoot.setMinimumWidth(iAndroidWidth);
            relativeLayoutRoot.setMinimumHeight((int) Math.ceil(iAndroidWidth * (1.4f)));

            final ProgressView progressBanner = (ProgressView) convertView.findViewById(R.id.progressBanner);
            final LinearLayout linearLayoutError = (LinearLayout) convertView.findViewById(R.id.linearLayoutError);
            final android.widget.Button buttonError = (android.widget.Button) convertView.findViewById(R.id.buttonError);
            buttonError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds the current time in milliseconds as an "androidTime" parameter, so the
                    // retry URL is distinct from the one that failed.
                    Map<String, String> dataMap = new HashMap<String, String>();
                    dataMap.put("androidTime", "" + new Date().getTime());
                    displayImage(UIHttpURL.getWebSiteFullUrl(model.Url, dataMap), photoView, progressBanner, linearLayoutError, relativeLayoutRoot);
                }
            });
            // Each bind starts a load of the page's full URL without the timestamp.
            displayImage(UIHttpURL.getWebSiteFullUrl(model.Url), photoView, progressBanner, linearLayoutError, relativeLayoutRoot);

            return convertView;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // land
            titlebar_tv_title_text.setMaxWidth(AndroidUtil.dp2px(this, 550));
        } else {
            // port

            titlebar_tv_title_text.setMaxWidth(AndroidUtil.dp2px(this, 240));
        }

        // Rebinding the rows makes getView read the new display width, so pages are resized after
        // rotation.
        if (docAdapter != null) {
            docAdapter.notifyDataSetChanged();
        }

    }

}
