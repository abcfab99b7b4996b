// Stand-in for xUtils 2 (not served): logs through android.util.Log, tagged with the calling class, method and line.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static String customTagPrefix = "";

    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    /**
     * In xUtils, allowV, allowW and allowWtf gate the methods v, w and wtf; this stub has only d,
     * e and i.
     */
    public static boolean allowV = true;
    public static boolean allowW = true;
    public static boolean allowWtf = true;

    private static String tag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        String tag = className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName()
                + "(L:" + caller.getLineNumber() + ")";
        return customTagPrefix == null || customTagPrefix.length() == 0 ? tag : customTagPrefix + ":" + tag;
    }

    public static void d(String content) {
        if (allowD) {
            Log.d(tag(), content);
        }
    }

    public static void e(String content) {
        if (allowE) {
            Log.e(tag(), content);
        }
    }

    public static void i(String content) {
        if (allowI) {
            Log.i(tag(), content);
        }
    }
}
