/*
 * Builds the main screen around a bottom tab bar. onCreate loads up to four TabModel rows from the
 * local database, keeps those marked shown that have a fragment class, appends a fixed "我" tab,
 * and creates one tab view and one BadgeView for each entry. tabList, tabNameList and tabTipList
 * stay index-aligned, and each tab's fragment is tagged "tab"+index so selectTab can find it,
 * create it, show it or hide it. mFragment holds the visible AppFragment, which gets the first
 * chance at back presses and receives permission results. getTabTipNum and checkNewVersion fetch
 * data asynchronously and then update the badges or the last tab's update tip.
 */
package app;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.AppApplication;
import application.HttpUrlConstant;

import bean.DoListNotifySourceBean;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.utils.AndroidUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.util.LogUtils;

import custom.BadgeView;

import fragment.MY;

import interfaces.IReturnObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mainUI.AppActivity;
import mainUI.AppFragment;

import menhoo.com.i8officelibrary.R;

import model.TabModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面: 底部菜单(登录时保存的 TabModel, 最多4个, 加上"我")
 */
public class Main extends AppActivity implements AppFragment.BackHandledInterface {
    /**
     * 有新版本(在"我"中显示提示)
     */
    public static boolean isShowNewVerTip = false;

    /**
     * Index i here matches tabNameList, tabTipList and the fragment tag "tab"+i. After onCreate
     * the last entry is always the "我" tab.
     */
    List<TabModel> tabList = new ArrayList<TabModel>();
    List<TextView> tabNameList = new ArrayList<TextView>();
    List<BadgeView> tabTipList = new ArrayList<BadgeView>();
    /**
     * Names of tabs whose badge getTabTipNum turned on. It lets that method hide only its own
     * badges when a count drops to zero, leaving tips shown by other callers of showTip alone.
     */
    Set<String> tipNumTitles = new HashSet<String>();
    /**
     * The AppFragment currently on screen, or null before the first fragment is created.
     */
    AppFragment mFragment;

    @Override
    public void setSelectedFragment(AppFragment selectedFragment) {
        // 隐藏的菜单页也会 onStart, 只记当前显示的
        if (!selectedFragment.isHidden()) {
            mFragment = selectedFragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleDisplay(false);
        setContentView(R.layout.activity_main);
        LinearLayout linearLayoutTabs = (LinearLayout) findViewById(R.id.linearLayoutTabs);
        try {
            // The query sorts by id descending and takes four rows before filtering, so fewer than
            // four tabs remain if some rows are hidden or have no fragment class.
            List<TabModel> list = getDB().findAll(Selector.from(TabModel.class).orderBy("id", false).limit(4));
            if (list != null) {
                for (TabModel model : list) {
                    if (model.isShow && model.getFragment() != null) {
                        tabList.add(model);
                    }
                }
            }
        } catch (Exception ex) {
            // If the database read fails, the error is logged and the bar is built with only the
            // "我" tab.
            LogUtils.e("" + ex.getMessage());
        }
        // The "我" tab is added after the database tabs, so its index is always tabList.size()-1.
        // checkNewVersion relies on this index to find its fragment.
        TabModel tabModel = new TabModel();
        tabModel.code = "My";
        tabModel.type = "internal";
        tabModel.name = "我";
        tabModel.icon = R.mipmap.bottom_nav_4_sel;
        tabModel.permisson = "none";
        tabList.add(tabModel);

        for (int i = 0; i < tabList.size(); i++) {
            TabModel model = tabList.get(i);
            View tabView = getLayoutInflater().inflate(R.layout.item_main_tab, linearLayoutTabs, false);
            ImageView imageViewIcon = (ImageView) tabView.findViewById(R.id.imageViewIcon);
            TextView textViewName = (TextView) tabView.findViewById(R.id.textViewName);
            // A tab with no iconUrl uses its bundled resource icon. The "我" tab never sets
            // iconUrl, so it always takes this branch.
            if (Check.isEmpty(model.iconUrl)) {
                imageViewIcon.setImageResource(model.icon);
            } else {
                getIconLoader().display(imageViewIcon, model.iconUrl);
            }
            textViewName.setText(model.name);
            // A final copy of i is needed because the anonymous listener cannot capture the
            // changing loop variable.
            final int index = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            linearLayoutTabs.addView(tabView);
            tabNameList.add(textViewName);
            // Each badge is anchored to the tab's icon and stored at the same index as the tab,
            // which is how showTip and hideTip reach it by tab name.
            BadgeView badgeView = new BadgeView(this, imageViewIcon);
            badgeView.setBackgroundResource(R.drawable.corners_red_50dp);
            badgeView.setPadding(10, 2, 10, 2);
            tabTipList.add(badgeView);
        }
        // The first tab is opened at start-up, which creates the fragment tagged "tab0".
        selectTab(0);
        checkNewVersion();
    }

    /**
     * 显示第 index 个菜单页(首次显示时创建)
     */
    public void selectTab(int index) {
        // Runs a single transaction over all tabs. The chosen tab is added on first use or shown
        // again later, every other existing fragment is hidden, and fragments are never removed,
        // so each tab keeps its state across switches. An index outside the tab range hides all
        // fragments and colours every name as unselected.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < tabList.size(); i++) {
            Fragment fragment = fm.findFragmentByTag("tab" + i);
            if (i == index) {
                if (fragment == null) {
                    fragment = newFragment(tabList.get(i));
                    // If newFragment fails, nothing is added and mFragment keeps its previous
                    // value, because null is not an AppFragment.
                    if (fragment != null) {
                        transaction.add(R.id.fragment_main, fragment, "tab" + i);
                    }
                } else {
                    transaction.show(fragment);
                }
                // mFragment is set right away so back presses work before the new fragment reports
                // itself through setSelectedFragment.
                if (fragment instanceof AppFragment) {
                    mFragment = (AppFragment) fragment;
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tabNameList.get(i).setTextColor(i == index ? Color.parseColor("#3F8EF7") : Color.parseColor("#888888"));
        }
        transaction.commit();
    }

    /**
     * Creates the tab's fragment class through its no-argument constructor and passes the tab
     * name, htmlUrl and fixed flags as arguments: main page, title shown, back button hidden. Any
     * reflection failure, such as a missing public constructor, is logged and returns null.
     */
    Fragment newFragment(TabModel tab) {
        try {
            Fragment fragment = (Fragment) tab.getFragment().newInstance();
            Bundle mBundle = new Bundle();
            mBundle.putString("Title", tab.name);
            mBundle.putString("Url", tab.htmlUrl);
            mBundle.putBoolean("IsMainPage", true);
            mBundle.putBoolean("IsShowTitle", true);
            mBundle.putBoolean("IsShowBtnBack", false);
            fragment.setArguments(mBundle);
            return fragment;
        } catch (Exception ex) {
            LogUtils.e("" + ex.getMessage());
            return null;
        }
    }

    /**
     * Returns the first tab whose name matches exactly, with case counting, or -1 if none matches.
     * When two tabs share a name, only the first is ever found.
     */
    int indexOfTab(String title) {
        for (int i = 0; i < tabList.size(); i++) {
            if (tabList.get(i).name.equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 菜单上显示提示(title 为菜单名)
     */
    public void showTip(String title, String msg) {
        // An unknown title does nothing, so callers can pass names that are not in the bar.
        int index = indexOfTab(title);
        if (index >= 0) {
            tabTipList.get(index).setText(msg);
            tabTipList.get(index).show();
        }
    }

    public void hideTip(String title) {
        int index = indexOfTab(title);
        if (index >= 0) {
            tabTipList.get(index).hide();
        }
    }

    /**
     * 获取各应用的通知数, 显示在对应(AppCode)的菜单上
     */
    public void getTabTipNum() {
        // Counts notification messages for each tab by comparing the tab's code with each
        // message's AppCode, ignoring case. For example, messages with codes "OA", "oa" and "CRM"
        // give the tab with code "OA" a badge of "2". Parse or other errors are logged, and any
        // badges already updated before the error stay as they are.
        Get(HttpUrlConstant.getWebSiteFullUrl("Frame/do_ListNotifySource.aspx"), new IReturnObject<String>() {
            @Override
            public void returnResult(String result) {
                try {
                    DoListNotifySourceBean bean = new Gson().fromJson(result, DoListNotifySourceBean.class);
                    for (TabModel tab : tabList) {
                        int num = 0;
                        if (bean.getWebMessages() != null) {
                            for (DoListNotifySourceBean.WebMessagesBean message : bean.getWebMessages()) {
                                if (tab.code.equalsIgnoreCase(message.getAppCode())) {
                                    num++;
                                }
                            }
                        }
                        if (num > 0) {
                            showTip(tab.name, "" + num);
                            tipNumTitles.add(tab.name);
                        } else if (tipNumTitles.remove(tab.name)) {
                            hideTip(tab.name);
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.e("" + ex.getMessage());
                }
            }
        });
    }

    /**
     * 检查新版本, 有则在"我"中提示
     */
    void checkNewVersion() {
        // Finds the entry named by the "AppUniquenessName" preference in the update JSON and scans
        // its Versions array. Entries of Type "T" count only when "IsDownloadUpdateTestApk" is
        // "true". The static isShowNewVerTip becomes true when compareVersion returns 1 for any
        // counted version against the installed version name; this method never sets it back to
        // false. A null result or any JSON error leaves the flag unchanged.
        UploadApp.CheckUpdate(new IReturnObject<String>() {
            @Override
            public void returnResult(String result) {
                if (result == null) {
                    return;
                }
                try {
                    String appName = AppApplication.getAppKeyValueSet().readAppSetPreferences("AppUniquenessName");
                    boolean isTest = AppApplication.getAppKeyValueSet().readAppSetPreferences("IsDownloadUpdateTestApk").equalsIgnoreCase("true");
                    JSONArray versions = new JSONObject(result).getJSONObject(appName).getJSONArray("Versions");
                    String currVersion = AndroidUtil.getVerName(Main.this);
                    for (int i = 0; i < versions.length(); i++) {
                        JSONObject versionJson = versions.getJSONObject(i);
                        if ((isTest || !versionJson.getString("Type").equalsIgnoreCase("T"))
                                && UploadApp.compareVersion(versionJson.getString("Version"), currVersion) == 1) {
                            isShowNewVerTip = true;
                        }
                    }
                    // The "我" tab is the last one. If its fragment has not been created yet
                    // because that tab was never opened, nothing is pushed here and the value
                    // stays only in the static field.
                    Fragment my = getSupportFragmentManager().findFragmentByTag("tab" + (tabList.size() - 1));
                    if (my instanceof MY) {
                        ((MY) my).setNewVerTipShow(isShowNewVerTip);
                    }
                } catch (Exception ex) {
                    LogUtils.e("" + ex.getMessage());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The visible fragment handles the back press first, and the activity's default handling
        // runs only when there is no fragment or it returns false.
        if (mFragment == null || !mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 菜单页用 Activity 申请权限, 结果转给当前页
        if (mFragment != null) {
            mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
