/*
 * Answers connectivity questions from the active NetworkInfo and can probe a server. Each status
 * check returns false when ConnectivityManager or the active network is missing.
 * isNetworkAvailable first checks isConnected, then runs ping on a new thread and posts the result
 * through a main-looper Handler. The callback therefore always runs later on the main thread, even
 * on the quick false path.
 */
package com.example.menhoo.toollibrary.common.assist;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.example.menhoo.toollibrary.android.async.IReturnObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络状态
 */
public class Network {

    /**
     * Milliseconds, applied to both connect and read, so one probe can block its thread for about
     * ten seconds in the worst case.
     */
    private static final int TIMEOUT = 5000;

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 网络是否可用
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    /**
     * 网络是否已连接
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 是否是 wifi 连接
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 检查 url 所在的服务器能否连通，在后台线程检查，结果在主线程返回
     *
     * @param context
     * @param url
     * @param iReturnObject
     */
    public static void isNetworkAvailable(Context context, final String url, final IReturnObject<Boolean> iReturnObject) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (!isConnected(context)) {
            // The result is posted instead of called directly, so callers see the same
            // asynchronous main-thread callback on both paths.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    iReturnObject.returnResult(false);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean result = ping(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        iReturnObject.returnResult(result);
                    }
                });
            }
        }).start();
    }

    /**
     * 向服务器根地址发送 HEAD 请求，有任何 http 应答即算连通
     */
    private static boolean ping(String url) {
        HttpURLConnection conn = null;
        try {
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            URL u = new URL(url);
            // Only the protocol, host and port are kept, and the request goes to "/". A port of
            // -1, meaning none was given, uses the protocol's default port.
            conn = (HttpURLConnection) new URL(u.getProtocol(), u.getHost(), u.getPort(), "/").openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("HEAD");
            conn.setUseCaches(false);
            // Any HTTP status, even 404 or 500, counts as reachable. Timeouts, unknown hosts,
            // malformed or null URLs and other exceptions give false.
            return conn.getResponseCode() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
