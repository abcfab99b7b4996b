/*
 * Keeps at most one location subscription in static state. register first tears down any previous
 * listener, then picks the best enabled fine-accuracy provider and reports its last known location
 * once. It then forwards updates through a wrapper listener until unregister removes it. The
 * manager and wrapper are shared by all callers, so a second register replaces the first caller's
 * listener.
 */
package com.example.menhoo.toollibrary.common.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 定位，register 开始监听位置变化(在有 Looper 的线程调用)，unregister 停止
 */
public class LocationUtils {

    /**
     * Shared by register and unregister; it stays set after unregister and is reassigned on the
     * next register.
     */
    private static LocationManager mLocationManager;
    private static MyLocationListener myLocationListener;

    /**
     * @param context
     * @param minTime     位置更新的最小间隔(毫秒)
     * @param minDistance 位置更新的最小距离(米)
     * @param listener
     * @return 没有可用的定位方式或没有权限时返回 false
     */
    public static boolean register(Context context, long minTime, long minDistance, OnLocationChangeListener listener) {
        if (listener == null) {
            return false;
        }
        // Stops the earlier wrapper's updates before a new one is created.
        unregister();
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            return false;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // true limits the choice to enabled providers; null means no provider meets the criteria.
        String provider = mLocationManager.getBestProvider(criteria, true);
        if (provider == null) {
            return false;
        }
        try {
            // The cached fix, if any, is delivered synchronously before updates are requested.
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                listener.getLastKnownLocation(location);
            }
            myLocationListener = new MyLocationListener(listener);
            mLocationManager.requestLocationUpdates(provider, minTime, minDistance, myLocationListener);
        } catch (SecurityException e) {
            myLocationListener = null;
            return false;
        }
        return true;
    }

    public static void unregister() {
        if (mLocationManager != null && myLocationListener != null) {
            mLocationManager.removeUpdates(myLocationListener);
        }
        myLocationListener = null;
    }

    /**
     * Adapts the framework listener to OnLocationChangeListener; provider enable and disable
     * events are dropped.
     */
    private static class MyLocationListener implements LocationListener {

        private OnLocationChangeListener listener;

        MyLocationListener(OnLocationChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * getLastKnownLocation is called at most once per register, and before any onLocationChanged.
     */
    public interface OnLocationChangeListener {

        void getLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }
}
