/*
 * Static helpers that read device and app facts from the Android framework: a device identifier
 * with a stored fallback, a dp-to-pixel conversion and the app's version name. A further helper
 * hands an APK file to the system installer screen.
 */
package com.example.menhoo.toollibrary.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.util.UUID;

public class AndroidUtil {

    /**
     * 设备唯一标识，取 ANDROID_ID，取不到时生成一个并保存
     *
     * @param context
     * @return
     */
    public static String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to a random UUID with its dashes removed, kept in
        // private preferences so that later calls return the same value.
        if (id == null || id.length() == 0) {
            SharedPreferences sp = context.getSharedPreferences("AndroidUtil", Context.MODE_PRIVATE);
            id = sp.getString("UniqueID", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                // commit() writes synchronously, so the id is stored before it is returned.
                sp.edit().putString("UniqueID", id).commit();
            }
        }
        return id;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3dp at
        // density 1.5 gives 4.5, then 5.0, then 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 当前应用的版本名称
     */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string, not null, when the package info can't be found.
            return "";
        }
    }

    /**
     * 弹出系统安装界面安装 apk
     *
     * @param file
     * @param context
     */
    public static void installApkWithPrompt(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
