/*
 * Shows the timeline for one feed on top of TimelineFragment, downloading its content on create,
 * on app foreground, on retry and on pull-to-refresh, and reloading the web view when the session
 * expires. Every download response goes through handleResponse on the main thread. There it
 * records the response time that the page reads through the bridge's updateTime, stops the refresh
 * spinner, pushes an update script once the page is ready, and updates the timeline. The first
 * response then either shows an error or marks the content ready, and showTimeline waits for both
 * that and the parent's timeline readiness.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.EditionLibrary;
import com.altero.pugpigbolt.domain.FeedTimeline;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class FeedTimelineFragment extends TimelineFragment
{
    public static final String TIMELINE_FEED_ID = "TIMELINE_FEED_ID";
    /**
     * Set once the first response finds loaded content; after that, handleResponse skips the error
     * check.
     */
    private boolean isContentReady = false;
    /**
     * Returned to the page by updateTime. It starts with the creation time and is overwritten with
     * the formatted time of each response.
     */
    private JSONObject updateTimeInfo = new JSONObject();
    private DateFormat dateFormat;
    private boolean hasCreatedView = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        timeline = (getArguments() != null) ? App.getTimelineByFeedId(getArguments().getString(TIMELINE_FEED_ID)) : null;
        // The download starts before any view exists, so the response may come before
        // onCreateView; handleResponse allows for a null swipeRefresh and for a page that is not
        // ready.
        asyncDownload(true);

        broadcastReceiverActions.put(AppBroadcastReceiver.Action.ApplicationForegrounded, new IRunnableWith<Bundle>()
        {
            @Override
            public void run(Bundle arg)
            {
                // Broadcasts are ignored while no view exists.
                if (hasCreatedView)
                {
                    asyncDownload(true);
                }
            }
        });

        broadcastReceiverActions.put(AppBroadcastReceiver.Action.SessionExpired, new IRunnableWith<Bundle>()
        {
            @Override
            public void run(Bundle arg)
            {
                if (hasCreatedView)
                {
                    reloadWebView();
                }
            }
        });
        // Formats in UTC, which the literal 'Z' of the pattern marks.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONUtils.put(updateTimeInfo, "dateTime", new Date());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);


        swipeRefresh.setColorSchemeColors(App.getTheme().getTimeline_pull_to_refresh_icon_colour());
        swipeRefresh.setProgressBackgroundColorSchemeColor(App.getTheme().getTimeline_pull_to_refresh_background_colour());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh downloads with allowStale false, which waits with
                // Timeout.distantFuture instead of the short timeout.
                swipeRefresh.setRefreshing(true);

                App.getAnalytics().trackTimelinePullToRefresh(timeline.getFeedId());

                asyncDownload(false);
            }
        });
        hasCreatedView = true;
        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        hasCreatedView = false;
    }

    @Override
    protected void onRetryButtonClicked()
    {
        // Retry downloads the feed again and, when shouldDownload says so, also starts the edition
        // download for this feed id.
        asyncDownload(true);

        String targetFolderForFeed = timeline.getFeedId();
        EditionLibrary editions = App.getEditionLibrary();

        if (editions.shouldDownload(targetFolderForFeed))
        {
            editions.download(targetFolderForFeed, getContext());
        }

        super.onRetryButtonClicked();
    }

    @Override
    protected void showTimeline()
    {
        // Needs both flags: isContentReady from this class and isTimelineReady from the parent;
        // whichever arrives second triggers the display.
        if (isContentReady && isTimelineReady)
        {
            super.showTimeline();
            swipeRefresh.setEnabled(true);
        }
    }

    private void asyncDownload(boolean allowStale)
    {
        if (timeline == null)
        {
            return;
        }

        // Stale-tolerant loads use new Timeout(2); pull-to-refresh uses Timeout.distantFuture.
        Timeout timeout = allowStale ? new Timeout(2) : Timeout.distantFuture;

        ((FeedTimeline) timeline).downloadContent(timeout, new IRunnableWith<Bundle>()
        {
            @Override
            public void run(Bundle arg)
            {
                handleResponse(arg);
            }
        });
    }

    private void handleResponse(final Bundle data)
    {
        // The callback must arrive on the main thread, because the views and webView are touched
        // below; any other thread fails hard.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            throw new AssertionError("Error: FeedTimeline response not handled on main thread.");
        }

        String feedId = data.getString(FeedTimeline.FEED_ID);
        boolean hasChanged = data.getBoolean(FeedTimeline.DOWNLOAD_CONTENT_CHANGE);
        // A response without a timestamp formats as the epoch, 1970-01-01T00:00:00Z.
        Date responseDate = new Date(data.getLong(FeedTimeline.RESPONSE_TIMESTAMP, 0));
        App.getLog().i("Timeline updated: feedId:%s sent-%s changed-%s (%s)", feedId, isContentReady, hasChanged,  dateFormat.format(responseDate));

        JSONUtils.put(updateTimeInfo, "dateTime", dateFormat.format(responseDate));
        // A spinner that is still running marks this response as a pull-to-refresh, which is
        // passed on as the "PullToRefresh" reason.
        boolean hasRefreshed = (swipeRefresh != null) && swipeRefresh.isRefreshing();
        if (hasRefreshed)
        {
            swipeRefresh.setRefreshing(false);
        }

        if (isPageReady)
        {
            webView.evaluateJavascript(PugpigBridgeService.getUpdateScriptFor(FeedTimelineBridge.SCRIPT_UPDATE_TIME), null);
        }
        updateTimeline(hasRefreshed ? "PullToRefresh" : null);
        if (!isContentReady)
        {
            // Only before content is ready: no loaded content shows the error screen, and later
            // responses never do.
            if (!timeline.hasLoadedContent())
            {
                showError();
            }
            else
            {
                isContentReady = true;
                showTimeline();
            }
        }
    }

    @Override
    protected TimelineBridge getTimelineBridge()
    {
        return new FeedTimelineBridge();
    }

    class FeedTimelineBridge extends TimelineBridge
    {
        /**
         * Name passed to getUpdateScriptFor, matching the updateTime bridge method.
         */
        protected final static String SCRIPT_UPDATE_TIME = "updateTime";

        /**
         * Returns the update-time JSON as a string for the page's JavaScript.
         */
        @JavascriptInterface
        public String updateTime()
        {
            return updateTimeInfo.toString();
        }
    }
}
