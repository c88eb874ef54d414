/*
 * Hosts the timeline page in a WebView and connects it to the rest of the app. onCreate reads the
 * group argument and registers broadcast handlers. onCreateView styles the error view and starts
 * the loading mask, and when a timeline is set it configures the WebView, adds two JavaScript
 * interfaces and loads the page. The page reports back through those interfaces: timelineIsReady
 * stops the mask, while a failed main load, or a watchdog firing after onPageFinished, shows the
 * error view. The flags isPageReady, isTimelineReady and didAddBridge are shared by the WebView
 * client, the bridges and reloadWebView, which resets them before every load.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.Category;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.ShareStory;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.PaywallActivity;
import com.altero.pugpigbolt.ui.util.ScreenType;
import com.altero.pugpigbolt.ui.util.TimelineLoadingMaskHelper;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.ui.webview.LegacyTimelineBridge;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.AudioUtil;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class managing the WebView for the main timeline elements.
 *
 * When the page is loaded, {@link WebViewHelperClient#onWebViewReceivedError(WebView, int, String, String) onWebViewReceivedError}
 * shows the error view if the main timeline page fails to load.
 *
 * After 'onPageFinished' a watchdog shows the error view if the page has not called
 * {@link TimelineBridge#timelineIsReady timelineIsReady} within {@code timelineGuardTimeout} milliseconds.
 * Once 'timelineIsReady' arrives, {@link #showTimeline showTimeline} stops the loading mask.
 */
public class TimelineFragment extends Fragment {
    /**
     * Argument key read in onCreate; its value becomes the first path segment of the analytics
     * screen name.
     */
    public static final String TIMELINE_GROUP = "TIMELINE_GROUP";
    protected SwipeRefreshLayout swipeRefresh;
    /**
     * initTimeline, setAdvert and the onPageFinished watchdog skip their work while this is null;
     * the bridges read its JSON, URL rewriter and feed id.
     */
    protected Timeline timeline = null;
    protected String timelineGroup = null;
    /**
     * Receives the banner built by setAdvert, and is made visible only once an ad unit id is
     * found.
     */
    private ViewGroup adContainerView = null;
    protected WebView webView = null;
    private LoadingErrorViewHelper errorViewHelper = null;

    /**
     * Set on the first onPageFinished of a load, so that the watchdog is posted at most once per
     * load.
     */
    protected boolean isPageReady = false;
    /**
     * Set on the UI thread by timelineIsReady; the watchdog and the main-URL error check both stop
     * once it is true.
     */
    protected boolean isTimelineReady = false;
    /**
     * Makes the message-listener script run once per load rather than on every onPageFinished.
     */
    private boolean didAddBridge = false;

    private TimelineLoadingMaskHelper loadingMaskHelper;
    private ShareStory shareHelper = new ShareStory();

    /**
     * Built in initLegacyBridge before being added as 'bridge'. TimelineBridge forwards
     * timelineIsReady and trackAnalyticsEvent to it, so it must exist before the page calls
     * either.
     */
    private LegacyTimelineBridge legacyBridge;

    private AppBroadcastReceiver broadcastReceiver;

    /**
     * Maps each broadcast action to its handler; each handler receives the broadcast's Bundle,
     * which the two handlers added here ignore.
     */
    protected HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> broadcastReceiverActions = new HashMap<>();

    /**
     * Delay in milliseconds, i.e. 10 seconds, between the first onPageFinished of a load and the
     * watchdog's readiness check.
     */
    private final static int timelineGuardTimeout = 10000;

    /** The pending watchdog of the current load; a reload removes it. */
    private Runnable watchdog = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Null arguments or a missing key leave the group null, which getAnalyticsScreenName turns
        // into 'UNKNOWN'.
        timelineGroup = getArguments() != null ? getArguments().getString(TIMELINE_GROUP) : null;
        broadcastReceiverActions.put(AppBroadcastReceiver.Action.StoryMarkedRead, bundle -> updateTimelineReadStories());
        broadcastReceiverActions.put(AppBroadcastReceiver.Action.SavedTimelineUpdated, bundle -> updateTimelineSavedStories());

        // Registered with the application context, and before super.onCreate, so both handlers are
        // in the map when it is passed in.
        broadcastReceiver = AppBroadcastReceiver.register(App.getContext(), broadcastReceiverActions);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_timeline, container, false);
        webView = root.findViewById(R.id.timeline_webview);

        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh stays switched off here.
        swipeRefresh.setEnabled(false);

        adContainerView = root.findViewById(R.id.timeline_advert_container);

        // Styled from the theme now, but the message text is set later in showError, because it
        // depends on connectivity at the time of failure.
        errorViewHelper = new LoadingErrorViewHelper(root.findViewById(R.id.timeline_error));
        errorViewHelper.title.setTextColor(App.getTheme().getTimeline_error_intro_text_colour());
        errorViewHelper.title.setTypeface(App.getTheme().getTimeline_error_intro_font());
        errorViewHelper.title.setText(StringUtils.getLocalisableString(R.string.timeline_loading_error_title));

        errorViewHelper.message.setTextColor(App.getTheme().getTimeline_error_description_text_colour());
        errorViewHelper.message.setTypeface(App.getTheme().getTimeline_error_description_font());

        errorViewHelper.retryButton.setTextColor(App.getTheme().getTimeline_error_retry_button_tint_colour());
        errorViewHelper.retryButton.setBackgroundColor(App.getTheme().getTimeline_error_retry_button_background_colour());
        // Retry stops the running load and then goes through reloadWebView, which resets the
        // flags.
        errorViewHelper.retryButton.setOnClickListener(view -> onRetryButtonClicked());
        errorViewHelper.retryButton.setText(StringUtils.getLocalisableString(R.string.timeline_loading_error_retry));
        errorViewHelper.retryButton.setTypeface(App.getTheme().getTimeline_error_retry_button_font());

        View loadingIndicator = root.findViewById(R.id.loading_indicator);
        loadingMaskHelper = new TimelineLoadingMaskHelper(loadingIndicator, App.getTheme().getTimeline_backgroundColour());
        // Started before initTimeline loads anything; showTimeline or showError stops it, and
        // reloadWebView starts it again.
        loadingMaskHelper.startAnimating();
        initTimeline();

        // Keyed by hashCode. onDestroyView removes the listener with the same key. The status is
        // not passed on, because the page pulls both statuses again through the bridge.
        App.getAuth().addOnAuthChanged(
                this.hashCode(),
                status -> {
                    // Each script asks the page to refresh one status by the name given.
                    webView.evaluateJavascript(PugpigBridgeService.getUpdateScriptFor("authorisationStatus"), null);
                    webView.evaluateJavascript(PugpigBridgeService.getUpdateScriptFor("issueAuthorisationStatus"), null);
                });

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null checks cover lifecycle calls made while onCreateView has not set these fields.
        if (webView != null) {
            webView.onPause();
        }
        if (loadingMaskHelper != null) {
            loadingMaskHelper.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume; the feed id is null while there is no timeline.
        App.getAnalytics().setScreen(
                getActivity(),
                getAnalyticsScreenName(),
                timeline != null ? timeline.getFeedId() : null,
                null);

        if (webView != null) {
            webView.onResume();
        }

        if (loadingMaskHelper != null) {
            loadingMaskHelper.resume();
        }
    }

    @Override
    public void onDestroyView() {
        // Added in onCreateView, so a view made again adds it again.
        App.getAuth().removeOnAuthChanged(this.hashCode());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Registered in onCreate, so the receiver stays while the view is destroyed and made again.
        if (broadcastReceiver != null) {
            broadcastReceiver.unregister();
        }
        super.onDestroy();
    }

    protected String getTitle() {
        // Passed to WebViewHelper.configureWebView in initTimeline.
        return timeline != null ? timeline.getTitle() : "";
    }

    protected String getType() {
        // Overridable; feeds the screen name path, the 'timelineType' in timelineInfo and the
        // external-link analytics.
        return ScreenType.Timeline.name();
    }

    private String getScreenName() {
        // With the default type this gives "/Timeline".
        return "/" + getType();
    }

    /**
     * @return Combination of timeline group and the timeline's feed id, or 'UNKNOWN' for any missing.
     */
    protected String getAnalyticsScreenName() {
        return getAnalyticsScreenName(timelineGroup, timeline != null ? timeline.getFeedId() : null);
    }

    /**
     * @param timelineGroup group name to use or 'UNKNOWN' if null or blank
     * @param feedId timeline id to use or 'UNKNOWN' if null or blank
     * @return Combination of timeline group and feed id, or 'UNKNOWN' for any missing.
     */
    protected static String getAnalyticsScreenName(final String timelineGroup, final String feedId) {
        // TextUtils.isEmpty is true only for null or "", so a whitespace-only group is kept as it
        // is. Example: group "news" and feed id null give "/t/news/UNKNOWN".
        String group = TextUtils.isEmpty(timelineGroup) ? "UNKNOWN" : timelineGroup;
        String id = TextUtils.isEmpty(feedId) ? "UNKNOWN" : feedId;
        // Locale.US keeps the formatting the same whatever the device locale.
        return String.format(Locale.US, "/t/%s/%s", group, id);
    }

    public void scrollToTop() {
        // Needs onCreateView to have run first, because webView is used without a null check.
        webView.scrollTo(0,0);
    }

    public int getScrollYPosition() {
        // -1 marks that no WebView exists yet.
        return webView != null ? webView.getScrollY() : -1;
    }

    // reset all the page flags before loading the timeline again
    protected void reloadWebView() {
        // All three flags must be cleared so the next onPageFinished injects the message listener
        // again and starts a fresh watchdog. The earlier load's watchdog is removed first.
        isPageReady = false;
        isTimelineReady = false;
        didAddBridge = false;
        // Removing the earlier load's watchdog stops it from showing the error over this new load.
        webView.removeCallbacks(watchdog);
        errorViewHelper.hide();
        loadingMaskHelper.startAnimating();
        // Needs a non-null timeline; the bundled timeline HTML URL is passed through the
        // timeline's URL rewriter before loading.
        webView.loadUrl(timeline.getUrlRewriter().noxyURL(App.getBoltTimelineHtmlUrl()));
    }

    private void initTimeline() {
        if (timeline != null) {
            // Configured before the interfaces are added and before the client is set.
            WebViewHelper.configureWebView(getActivity(), webView, getTitle(), false);
            initLegacyBridge();
            // The names become the JavaScript globals window.pugpigBridgeService and
            // window.bridge; the injected message listener calls into window.bridge.
            webView.addJavascriptInterface(getTimelineBridge(), "pugpigBridgeService");
            webView.addJavascriptInterface(legacyBridge, "bridge");

            webView.setWebViewClient(new WebViewHelperClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    if (!didAddBridge) {
                        // Listens for window messages: it drops messages from any other origin and
                        // any whose data lacks bolt 'up', logs the action and payload, then calls
                        // window.bridge[action] with the payload as a JSON string. A posted
                        // message can therefore reach legacy methods such as viewArticle or
                        // setSaved.
                        String consoleHack = "window.addEventListener('message', function (event) { if (event.origin !== window.location.origin) { return } if (!event.data || event.data.bolt !== 'up') { return } console.log([event.data.action, event.data.payload]); window.bridge[event.data.action](JSON.stringify(event.data.payload)); });";
                        webView.evaluateJavascript(consoleHack, null);
                        didAddBridge = true;
                    }

                    // Later onPageFinished calls in the same load skip this block, so only one
                    // watchdog is posted.
                    if (!isPageReady && timeline != null) {
                        isPageReady = true;

                        // wait for watchdog error if 'onPageFinished' completes but no content
                        if (!isTimelineReady) {
                            // Kept in the field so that reloadWebView can remove it. Example:
                            // onPageFinished at 0 s and timelineIsReady at 3 s means the check at
                            // 10 s finds the flag set and does nothing; with no ready call by 10
                            // s, showError runs.
                            webView.postDelayed(watchdog = new Runnable() {
                                @Override
                                public void run() {
                                    if (!isTimelineReady) {
                                        App.getLog().d("Timeline %s failed to load content (watchdog) - should reset timelines?", timeline.getFeedId());
                                        showError();
                                    }
                                }
                            }, timelineGuardTimeout);
                        }
                    }
                }

                @Override
                public boolean onWebViewUrlLoading(WebView view, String url) {
                    // The base client gets the first chance. Otherwise launchUrl tries to open the
                    // link, and only a successful open is tracked as an external link.
                    boolean handled = super.onWebViewUrlLoading(view, url);
                    if (!handled) {
                        handled = launchUrl(getActivity(), view, url);
                        if (handled) {
                            App.getAnalytics().trackExternalLinkOpened(url, getType(), null, null);
                            App.getLog().i("Timeline external open %s", url);
                        }
                    }
                    return handled;
                }

                @Override
                public void onWebViewReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                    super.onWebViewReceivedError(view, errorCode, description, failingUrl);
                    App.getLog().i("Timeline load error %d %s / %s", errorCode, description, failingUrl);

                    // check if page fail is the main URL for the timeline
                    String mainURL = view.getUrl();
                    // Only a failure of the page's own URL, before the timeline is ready, shows
                    // the error view; a failure for any other URL is only logged.
                    if (!isTimelineReady && mainURL != null && mainURL.equals(failingUrl)) {
                        showError();
                    }
                }
            });

            reloadWebView();
            setAdvert();
        }
    }

    protected void onRetryButtonClicked() {
        // Stops the current load before reloadWebView starts a fresh one with reset flags.
        webView.stopLoading();
        reloadWebView();
    }

    protected void updateTimeline(String reason) {
        if(webView != null) {
            // With reason "refresh" the payload is "{ 'updateAction': 'refresh' }"; a null reason
            // sends no payload. The reason is inserted as it is between single quotes.
            String script = reason == null ?
                    PugpigBridgeService.getUpdateScriptFor( TimelineBridge.SCRIPT_STORIES) :
                    PugpigBridgeService.getUpdateScriptFor(TimelineBridge.SCRIPT_STORIES, "{ 'updateAction': '" + reason + "' }");
            webView.evaluateJavascript(script, null);
        }
    }

    private void updateTimelineReadStories() {
        if(webView != null) {
            // The name matches the TimelineBridge method readStories, as "savedStories" below
            // matches savedStories.
            String script = PugpigBridgeService.getUpdateScriptFor("readStories");
            webView.evaluateJavascript(script, null);
        }
    }

    private void updateTimelineSavedStories() {
        if(webView != null) {
            String script = PugpigBridgeService.getUpdateScriptFor("savedStories");
            webView.evaluateJavascript(script, null);
        }
    }

    private void setAdvert() {
        // Each missing piece (timeline, container, feed id, feed, a category with this scheme, or
        // its term) leaves the ad container untouched.
        if (timeline != null && adContainerView != null) {
            String feedId = timeline.getFeedId();
            if (!TextUtils.isEmpty(feedId)) {
                FeedReference feed = App.getFeedByFeedId(feedId);
                if (feed != null) {
                    Category adUnit = feed.categoryWithScheme("http://schema.pugpig.com/dfpadunitid");
                    if (adUnit != null) {
                        // The ad unit id is the term of the feed's category with the given scheme.
                        String adUnitId = adUnit.term;
                        if (!TextUtils.isEmpty(adUnitId)) {
                            final AdView adView = new AdView(getActivity());
                            adView.setAdSize(AdSize.BANNER);
                            adView.setAdUnitId(adUnitId);

                            Bundle extras = new Bundle();
                            extras.putString("platform", "app");
                            extras.putString("site", "mobile");
                            extras.putString("position", "bottom_leaderboard");

                            // The extras reach the ad request through the AdMob adapter's network
                            // extras.
                            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                            adView.loadAd(adRequest);

                            // A new AdView is added on each call; initTimeline calls this once per
                            // view creation.
                            adContainerView.addView(adView);
                            adContainerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }


    /**
     * Show the timeline by stopping the loading mask.
     */
    protected void showTimeline() {
        // Leaves isTimelineReady alone; the caller in timelineIsReady sets it.
        loadingMaskHelper.stopAnimating();
    }

    /**
     * Show the error page.
     * Doesn't do anything if the page is already showing.
     */
    protected void showError () {
        // Either the watchdog or the main-URL error handler can call this, and this check keeps
        // the second call from running again.
        if (errorViewHelper.isVisible()) {
            return;
        }

        loadingMaskHelper.stopAnimating();

        // When connected, the ready-timeout text is shown; otherwise the not-online text.
        final int errorMessageResID = App.getDevice().isConnected() ? R.string.timeline_loading_error_readytimeout : R.string.not_online_message;
        errorViewHelper.message.setText(StringUtils.getLocalisableString(errorMessageResID));

        errorViewHelper.fadeIn();

        webView.stopLoading();
        // isPageReady and didAddBridge stay true, so the onPageFinished for the blank page posts
        // no watchdog and injects no listener; only reloadWebView resets them.
        webView.loadUrl("about:blank");
    }


    /**
     * @param url Raw URL
     * @return Noxed URL
     */
    private String localizeURLForTimeline(final URL url) {
        // Needs a non-null timeline; the URL's external form goes through the same rewriter as the
        // page URL.
        return timeline.getUrlRewriter().noxyURL(url.toExternalForm());
    }


    /**
     * Creates the bridge exposed to the page as 'pugpigBridgeService'.
     */
    protected TimelineBridge getTimelineBridge() {
        // Protected so that subclasses can return their own TimelineBridge; a new instance is made
        // on each call.
        return new TimelineBridge();
    }

    /**
     * Creates the legacy bridge exposed to the page as 'bridge'.
     */
    private void initLegacyBridge() {
        // Anonymous subclass that reads the fragment's fields and lifecycle directly.
        legacyBridge = new LegacyTimelineBridge() {

            /**
             * Called when user taps on an item in the timeline to view
             * @param jsonArticle String of JSON with 'article' details.
             */
            @Override
            @JavascriptInterface
            public void viewArticle(final String jsonArticle){
                if (jsonArticle != null) {
                    // locked stories without a URL open the paywall instead of the content
                    Story segment = new Story(jsonArticle);
                    // A locked story with no URL opens the paywall. Every other story, locked or
                    // not, opens ContentActivity with the raw JSON and this screen's name.
                    if (App.getPaywallManager().isLocked(segment) && TextUtils.isEmpty(segment.getUrl())) {
                        PaywallActivity.start(getActivity(), segment);
                    } else {
                        ContentActivity.start(getActivity(), getScreenName(), jsonArticle);
                    }
                }
            }

            @Override
            @JavascriptInterface
            public void setSaved(final String jsonStory){
                if (jsonStory != null) {
                    // Expects the story under the "story" key of the payload.
                    JSONObject payload = JSONUtils.parse(jsonStory);
                    Story story = new Story(payload.optJSONObject("story"));

                    // Toggles the saved state by the story's XId, so two calls in a row restore
                    // the original state.
                    boolean isSaved = App.getSavedTimeline().isSaved(story.getXId());
                    if (isSaved) {
                        App.getSavedTimeline().remove(story);
                    } else {
                        App.getSavedTimeline().add(story);
                    }
                }
            }

            @Override
            @JavascriptInterface
            public void trackAnalyticsEvent(final String jsonEvent) {
                // Sends the page's raw event JSON together with this screen's name.
                App.getAnalytics().trackSendTimelineAnalyticsEvent(getScreenName(), jsonEvent);
            }

            @Override
            @JavascriptInterface
            public void shareStory(final String jsonStory) {
                if (jsonStory != null && shareHelper != null) {
                    // The JSON string is turned into a Story before sharing; addToCalendar below
                    // does the same.
                    shareHelper.shareItem(new Story(jsonStory));
                }
            }

            @Override
            @JavascriptInterface
            public void addToCalendar(final String jsonStory) {
                if (jsonStory != null && shareHelper != null) {
                    shareHelper.addToCalendar(new Story(jsonStory));
                }
            }

            @Override
            @JavascriptInterface
            public void timelineIsReady(final String payload) {
                // JavaScript interface calls arrive off the UI thread. Running the update on the
                // UI thread orders it with the watchdog, which is posted to the view and also runs
                // there. A null payload, or a fragment with no activity, drops the call.
                if (payload != null && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject payloadJSON = JSONUtils.parse(payload);
                            // optString returns "" when the payload has no "version".
                            App.setBoltWebVersion(payloadJSON.optString("version"));

                            App.getLog().d("Timeline %s successfully loaded content", timeline.getFeedId());
                            // Set before showTimeline, so a watchdog that runs later finds the
                            // timeline ready.
                            isTimelineReady = true;
                            showTimeline();
                        }
                    });
                }
            }
        };
    }

    /*
     * Bolt web bridge service
     */
    protected class TimelineBridge extends PugpigBridgeService {

        /**
         * Name passed to getUpdateScriptFor by updateTimeline; it matches the stories() method.
         */
        protected static final String SCRIPT_STORIES = "stories";

        @JavascriptInterface
        public String timelineInfo() {
            // Convert theme URL array to Javascript spec
            StringBuilder urlJavascriptArrayValue = new StringBuilder();
            urlJavascriptArrayValue.append('[');
            boolean first = true;
            for (URL url : App.getConfig().timelineCSSURLs) {
                if (!first) {
                    urlJavascriptArrayValue.append(',');
                }
                urlJavascriptArrayValue.append('"');
                urlJavascriptArrayValue.append(localizeURLForTimeline(url));
                urlJavascriptArrayValue.append('"');
                first = false;
            }
            urlJavascriptArrayValue.append(']');

            // Result shape: {"themeURL": [...], "timelineType": "Timeline"} with the default type.
            return "" +  "{" +
                    "  \"themeURL\": " + urlJavascriptArrayValue + "," +
                    "   \"timelineType\": \"" + getType() + "\"" +
                    "}";
        }
        @JavascriptInterface
        public String stories() {
            // The timeline's JSON is embedded as it is under the "stories" key.
            return "{\"stories\": " + timeline.getJSON() + "}";
        }

        @JavascriptInterface
        public String savedStories() {
            JSONArray savedStories = new JSONArray();
            // Each saved story becomes a [feedId, id] pair, e.g. [["f1","s1"]]; with none saved
            // the result is {"savedStories": []}.
            for (Story story : App.getSavedTimeline().getStories()) {
                JSONArray ids = new JSONArray();
                ids.put(story.getFeedId());
                ids.put(story.getId());
                savedStories.put(ids);
            }
            return "{\"savedStories\": " + savedStories.toString() + "}";
        }

        @JavascriptInterface
        public String readStories() {
            return "{\"readStories\": " + Timeline.getReadArrayString() + "}";
        }

        @JavascriptInterface
        public void timelineIsReady(final String payload) {
            // Delegates so that both interfaces share one readiness path.
            legacyBridge.timelineIsReady(payload);
        }

        @JavascriptInterface
        public String shouldViewWidget(String jsonStory) {
            // Returns the string "true" only when the JSON is present, the id is non-empty and the
            // story is not locked; every other case returns "false".
            if (jsonStory != null) {
                Story story = new Story(jsonStory);
                if (!TextUtils.isEmpty(story.getId())) {
                    // The read is recorded before the lock check.
                    App.getPaywallManager().read(story);
                    if (App.getPaywallManager().isLocked(story)) {
                        // A locked story opens the paywall via the main looper, and only if the
                        // fragment still has an activity when the post runs.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                PaywallActivity.start(activity, story);
                            }
                        });
                    } else {
                        return "true";
                    }
                }
            }
            return "false";
        }

        @Override
        @JavascriptInterface
        public void trackAnalyticsEvent(final String jsonEvent) {
            // Shares the legacy bridge's analytics tracking and screen name.
            legacyBridge.trackAnalyticsEvent(jsonEvent);
        }

        @Override
        @JavascriptInterface
        public void playAudio(String audioJsonString) {
            // Returns early on an empty string, a payload without a "url", or a fragment with no
            // activity.
            if (TextUtils.isEmpty(audioJsonString)) {
                return;
            }
            JSONObject audioJson = JSONUtils.parse(audioJsonString);
            if (TextUtils.isEmpty(audioJson.optString("url"))) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            JSONObject storyJson = audioJson.optJSONObject("story");
            // The story is optional; without a "story" object, null is passed on.
            AudioUtil.handleAudioPayload(activity, storyJson != null ? new Story(storyJson) : null, audioJson);
        }

        @Override
        @JavascriptInterface
        public void openAudioPlayer() {
            AudioUtil.openAudioPlayer(getContext());
        }

    }
}
