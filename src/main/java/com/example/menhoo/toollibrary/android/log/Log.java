/*
 * Static pass-throughs to android.util.Log that return its result unchanged.
 */
package com.example.menhoo.toollibrary.android.log;

public class Log {

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
