/*
 * Vibrates the device through the system Vibrator, either once for a duration or by an on/off
 * pattern, with short and long presets. Nothing happens when no vibrator service is returned.
 */
package com.example.menhoo.toollibrary.common.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动
 */
public class VibrateUtil {

    private static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * @param pattern 停止、震动交替的时长
     * @param repeat  重复开始的下标，-1 不重复
     */
    public static void vibrate(Context context, long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(pattern, repeat);
        }
    }

    public static void vibrateShot(Context context) {
        // A 50 ms preset; vibrateLong uses 500 ms.
        vibrate(context, 50);
    }

    public static void vibrateLong(Context context) {
        vibrate(context, 500);
    }
}
