// Stand-in for the Alibaba cloud-push service (a push service, not rebuilt): registers at once and gives a device id kept for this install.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class CloudPushService {
    private static final String PREFS = "cloud_push";
    private static final String DEVICE_ID = "deviceId";

    private Context context;
    private int notificationSmallIcon;

    /**
     * Answers onSuccess with the device id on the main thread.
     */
    public void register(Context context, final CommonCallback callback) {
        this.context = context.getApplicationContext();
        final String deviceId = getDeviceId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceId);
            }
        });
    }

    /**
     * A random id made on first use and kept in the preferences; null before register.
     */
    public String getDeviceId() {
        if (context == null)
            return null;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public void setNotificationSmallIcon(int notificationSmallIcon) {
        this.notificationSmallIcon = notificationSmallIcon;
    }
}
