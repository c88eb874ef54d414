/*
 * Gives page script a set of timeline callbacks, each taking one string; only methods marked
 * @JavascriptInterface can be reached from JavaScript, and no argument is read.
 */
package com.altero.pugpigbolt.ui.webview;

import android.webkit.JavascriptInterface;

/**
 * Legacy timeline JavaScript interface. Every method is a no-op here.
 */
public class LegacyTimelineBridge {
    @JavascriptInterface
    public void addToCalendar(String stories) {
    }

    @JavascriptInterface
    public void setSaved(String stories) {
    }

    @JavascriptInterface
    public void setRead(String stories) {
    }

    /**
     * The method returns void, so script calling it gets no value back.
     */
    @JavascriptInterface
    public void timelineIsReady(String status) {
    }

    @JavascriptInterface
    public void shareStory(String story) {
    }

    @JavascriptInterface
    public void viewArticle(String url) {
    }


    @JavascriptInterface
    public void trackAnalyticsEvent(String eventData) {

    }

}
