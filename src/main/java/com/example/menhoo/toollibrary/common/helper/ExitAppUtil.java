/*
 * Process-wide singleton that keeps registered activities in order. exitAllActivity finishes each
 * one that is not already finishing and then empties the list.
 */
package com.example.menhoo.toollibrary.common.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的 Activity，退出应用时全部关闭
 */
public class ExitAppUtil {

    private static ExitAppUtil instance;
    private List<Activity> activityList = new ArrayList<Activity>();

    private ExitAppUtil() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share a single instance.
     */
    public static synchronized ExitAppUtil getInstance() {
        if (instance == null) {
            instance = new ExitAppUtil();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void exitAllActivity() {
        for (Activity activity : activityList) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
