package com.altero.pugpigbolt.android;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Current state of the device: screen density and height, orientation and network connectivity.
 * Each value is read when asked for, so it follows rotation and network changes.
 */
public class Device {

    /**
     * Sent as the connectivity analytics dimension, by name.
     */
    public enum ConnectivityState {
        Offline,
        WiFi,
        Cellular,
        Other
    }

    /**
     * Sent as the orientation analytics dimension, by name.
     */
    public enum OrientationState {
        Portrait,
        Landscape
    }

    private final Context context;

    public Device(final Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The logical density of the display, e.g. 2.0 on an xhdpi screen.
     */
    public float density() {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The screen height in pixels, in the current orientation.
     */
    public float getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isConnected() {
        NetworkInfo networkInfo = activeNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public ConnectivityState getConnectivityState() {
        NetworkInfo networkInfo = activeNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return ConnectivityState.Offline;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectivityState.WiFi;
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectivityState.Cellular;
            default:
                return ConnectivityState.Other;
        }
    }

    public OrientationState getOrientationState() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? OrientationState.Landscape : OrientationState.Portrait;
    }

    private NetworkInfo activeNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }
}
