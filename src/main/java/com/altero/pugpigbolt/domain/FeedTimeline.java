/*
 * Adds network refresh to a feed-backed Timeline. It downloads the source feed with a stale-cache
 * fallback, loads the body on the main thread, and reports the result through a Bundle keyed by
 * the constants below. The callback runs only when a successful response arrives, and then it
 * receives the feed id, the response timestamp and whether the content changed.
 */
package com.altero.pugpigbolt.domain;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.io.TextStore;
import com.altero.pugpigbolt.net.CachePolicy;
import com.altero.pugpigbolt.net.DownloaderUtils;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.IRunnableWith2;

import okhttp3.Response;

public class FeedTimeline extends Timeline {

    /**
     * Keys for the Bundle handed to the callback.
     */
    public static final String DOWNLOAD_CONTENT_CHANGE = "FeedTimeline.DOWNLOAD_CONTENT_CHANGE";
    public static final String FEED_ID = "FeedTimeline.FEED_ID";
    public static final String RESPONSE_TIMESTAMP = "FeedTimeline.RESPONSE_TIMESTAMP";

    public FeedTimeline(TextStore textStore, FeedReference feedReference, URLRewriter urlRewriter, final String baseURL, final String originalBaseURL) {
        super(textStore, feedReference, urlRewriter, baseURL, originalBaseURL);
    }

    public void downloadContent(final Timeout timeout, final IRunnableWith<Bundle> callback) {

        // The same handler is passed for both download callbacks; a null or unsuccessful response
        // never reaches handleResponse, so callback is not called.
        final IRunnableWith2<Response,Exception> responseHandler = new IRunnableWith2<Response,Exception>() {
            @Override
            public void run(Response response, Exception exception) {
                if (response != null && response.isSuccessful()) {
                    final String result = DownloaderUtils.getBodyFromResponse(response);
                    // OkHttp's local clock time, in milliseconds since the epoch, when the
                    // response headers arrived.
                    final long timestamp = response.receivedResponseAtMillis();
                    handleResponse(result, timestamp, callback);
                }
            }
        };

        App.getDownloader().download(getSourceFeedURL(), CachePolicy.HTTP_STANDARD_STALE_FALLBACK, timeout, responseHandler, responseHandler);
    }

    private void handleResponse(final String result, final Long responseTimestamp, final IRunnableWith<Bundle> callback)
    {
        // Posting to the main looper runs load and the callback on the UI thread, whatever thread
        // delivered the response.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                boolean contentChange = false;
                final Bundle bundle = new Bundle();
                bundle.putString(FEED_ID, getFeedId());

                bundle.putLong(RESPONSE_TIMESTAMP, responseTimestamp != null ? responseTimestamp : 0L);
                if (!TextUtils.isEmpty(result)) {
                    // load's result is read like an HTTP status: 304 means unchanged and 404 means
                    // failure, while any other value counts as both changed and successful. An
                    // empty body leaves both flags false and leaves DOWNLOAD_CONTENT_CHANGE out of
                    // the bundle.
                    final int responseCode = load(result);
                    contentChange = responseCode !=  304;
                    bundle.putBoolean(DOWNLOAD_CONTENT_CHANGE, contentChange);
                    success = responseCode !=  404;
                }

                App.getLog().d("Async timeline response %s  %s %s changed", getFeedId(), success ? "successful" : "unsuccessful", contentChange ? "has" : "hasn't");
                if (callback != null) callback.run(bundle);
            }
        });

    }
}
