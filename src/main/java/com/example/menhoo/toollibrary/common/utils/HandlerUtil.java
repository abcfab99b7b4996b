/*
 * Posts runnables to, and removes them from, one Handler bound to the main looper, so they run on
 * the UI thread whichever thread calls.
 */
package com.example.menhoo.toollibrary.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行
 */
public class HandlerUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static void removeRunable(Runnable runnable) {
        // Removes only pending posts of this same runnable instance.
        handler.removeCallbacks(runnable);
    }
}
