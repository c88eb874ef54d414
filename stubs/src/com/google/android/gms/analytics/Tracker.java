/*
 * Stand-in for play-services-analytics' Tracker (see GoogleAnalytics.java): keeps the values the
 * app sets and writes each hit, with them, to android.util.Log. Nothing is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private static final String TAG = "GoogleAnalyticsStub";

    private final String trackingId;
    private String appVersion;
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "send " + trackingId + " screen=" + screenName + " appVersion=" + appVersion
                + " advertisingId=" + advertisingIdCollection + " " + new TreeMap<>(hit));
    }
}
