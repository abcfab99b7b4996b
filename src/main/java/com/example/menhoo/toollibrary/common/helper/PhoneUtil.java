/*
 * Starts dialer, SMS and mail apps through implicit intents. Every launch goes through start(),
 * which adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package com.example.menhoo.toollibrary.common.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 打电话、发短信、发邮件
 */
public class PhoneUtil {

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context without NEW_TASK throws, so the flag is
        // added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 拨打电话，没有拨号权限时打开拨号界面
     */
    public static void callPhone(Context context, String phone) {
        // ACTION_CALL dials at once and needs CALL_PHONE; without that permission, ACTION_DIAL
        // only opens the dialer with the number filled in.
        String action = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
        start(context, new Intent(action, Uri.parse("tel:" + phone)));
    }

    public static void callSMS(Context context, String phone, String msg) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", msg);
        start(context, intent);
    }

    public static void callEmail(Context context, String to) {
        // Delegates with an empty subject and body.
        callEmail(context, to, "", "");
    }

    public static void callEmail(Context context, String to, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent);
    }
}
