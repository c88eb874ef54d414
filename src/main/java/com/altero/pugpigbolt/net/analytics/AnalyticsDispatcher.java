/*
 * Fans analytics calls out to a list of registered providers, all governed by one enabled flag
 * that is seeded from app config and stored in UserDefaults. Most track methods build an event
 * name, a category (usually derived from the last screen passed to setScreen), an optional param
 * and a dimensions map from eventDimensions. They then all route through the four-argument
 * sendEvent, which forwards to every provider only while enabled. Because setScreen records the
 * current screen, track calls made after it are categorised under that screen, so call order
 * matters. didScroll reaches only providers that also implement scroll depth tracking.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Size;

import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigaudio.analytics.AudioPlayerAnalytics;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.Category;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Main dispatcher for all analytics events.
 *
 * All analytics providers are added to this class, then calls
 * to send events and screens etc are passed on to all of the providers.
 */

public class AnalyticsDispatcher implements Analytics, AnalyticsScrollDepthTracking, AudioPlayerAnalytics {

    /**
     * Key under which the user's tracking choice is stored; the constructor reads it and
     * setEnabled writes it.
     */
    private static final String ANALYTICS_TRACKING_ENABLED = "ANALYTICS_TRACKING_ENABLED";

    /**
     * Providers receive each call in the order they were added; nothing checks for duplicates, so
     * a provider added twice gets every event twice.
     */
    private ArrayList<Analytics> providers = new ArrayList<>();
    /**
     * Last screen passed to setScreen. It starts as "unknown", so the first setScreen with any
     * other name always forwards; screenCategory derives most event categories from it.
     */
    private String currentScreen = "unknown";
    private boolean enabled;
    public Push pushDispatcher;

    public AnalyticsDispatcher() {
        super();
        // Uses the stored choice when one exists, otherwise the default from app config.
        enabled = new UserDefaults().boolForKeyWithDefault(ANALYTICS_TRACKING_ENABLED, App.getConfig().analyticsTrackingDefault);
    }

    public void addProvider(final Analytics provider) {
        // A provider added after a toggle still matches the current state; later setEnabled calls
        // update it too.
        provider.setEnabled(enabled);
        providers.add(provider);
    }

    public boolean isConsentEnabled() {
        // False whenever no provider is registered, whatever the config says.
        return providers.size()>0 && App.getConfig().analyticsConsentEnabled;
    }

    public Analytics getProviderByName(final String name) {
        for (Analytics provider : providers) {
            // Compares against the fully qualified class name, so a simple name such as
            // "FooAnalytics" never matches; returns the first match or null. A null name throws
            // NullPointerException.
            if (name.equals(provider.getClass().getCanonicalName())) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Combines the app_version_name string resource with two fixed strings in the form "name
     * (Android Bolt X rev Y)".
     */
    static String getAppVersion(final Context context) {
        return String.format("%s (Android Bolt %s rev %s)",
                context.getString(R.string.app_version_name),
                "3.0.10", "cbbe57e4");
    }

    public void sendEvent(final String action, final String category, final Map<String, String> dimensions) {
        // A null param is still wrapped, so providers always receive an AnalyticsParam object.
        sendEvent(action, category, new AnalyticsParam(null), dimensions);
    }

    public void sendEvent(final String action, final String category, final String param, final Map<String, String> dimensions) {
        sendEvent(action, category, new AnalyticsParam(param), dimensions);
    }

    @Override
    public void sendEvent(final String action, final String category, final AnalyticsParam param, final Map<String, String> dimensions) {
        // Single gate for every track method; when disabled the event is dropped, not queued.
        if (isEnabled()) {
            for (Analytics provider : providers) {
                provider.sendEvent(action, category, param, dimensions);
            }
        }
    }

    @Override
    public void setScreen(final Activity context, final String screen, final Map<String,String> dimensions) {
        // A repeated setScreen with the same name is ignored, so a redrawn screen is not counted
        // twice. currentScreen is updated even while disabled, which keeps categories right after
        // tracking is re-enabled.
        if (!TextUtils.equals(currentScreen, screen)) {
            currentScreen = screen;
            if (isEnabled()) {
                for (Analytics provider : providers) {
                    provider.setScreen(context, screen, dimensions);
                }
            }
        }
    }

    @Override
    public void didScroll(Activity context, Point contentOffset, Size contentSize) {
        if (isEnabled()) {
            for (Analytics provider : providers) {
                // Providers without the scroll interface are skipped silently.
                if (provider instanceof AnalyticsScrollDepthTracking) {
                    AnalyticsScrollDepthTracking scrollDepthTracker = (AnalyticsScrollDepthTracking) provider;
                    scrollDepthTracker.didScroll(context, contentOffset, contentSize);
                }
            }
        }
    }

    public void setScreen(Activity context, final String screen, final String feedId, final Story story) {
        // Index is null, so the page number falls back to the story's indexInTimeline.
        setScreen(context, screen, eventDimensions(feedId, story, null, null));
    }

    public void trackAnalyticsTrackingToggled(final boolean enableAnalytics) {
        // Goes through the enabled check like any event, so whether it is sent depends on calling
        // it before or after setEnabled.
        sendEvent("BoltTrackingToggled", screenCategory(), new AnalyticsParam(enableAnalytics ? "YES" : "NO"), eventDimensions(null, null, null, null));
    }

    public void trackSendTimelineAnalyticsEvent(final String screen, final String payloadJson) {
        if (!TextUtils.isEmpty(payloadJson)) {
            // Payload "type" becomes the event name; payloads without a "story" object send
            // nothing.
            JSONObject payload = JSONUtils.parse(payloadJson);
            String name = payload.optString("type");
            JSONObject joStory = payload.optJSONObject("story");
            if (joStory != null) {
                Story story = new Story(joStory);
                // Stories flagged isLatestStory are categorised "/Latest" instead of the given
                // screen.
                String category = joStory.optBoolean("isLatestStory", false) ? "/Latest" : screen;
                // optInt yields -1 when "index" is missing. It is mapped to null, so
                // eventDimensions falls back to the story's own indexInTimeline: {"index":3} gives
                // page number "3", while no index uses the timeline index.
                Integer index = payload.optInt("index",-1);
                index = index == -1 ? null: index;
                // The story's feed id serves as both the param and the feed lookup. The payload's
                // "dimensions" override the computed ones because custom dimensions are applied
                // last.
                sendEvent(name, category, story.getFeedId(), eventDimensions(story.getFeedId(), story, index, dimensionsFromJSONObject(payload.optJSONObject("dimensions"))));
            }
        }
    }

    public void trackSendJSONAnalyticsEvent(final String payload, final Story story) {
        if (!TextUtils.isEmpty(payload)) {
            JSONObject json = JSONUtils.parse(payload);
            String action = json.optString("name");
            // Payloads without a "name" are ignored. A missing "param" becomes "" through
            // optString, and an empty "category" falls back to screenCategory.
            if (!TextUtils.isEmpty(action)) {
                String category = json.optString("category");
                String param = json.optString("param");
                Map<String,String> dimensions = eventDimensions(null, story, null, dimensionsFromJSONObject(json.optJSONObject("dimensions")));
                sendEvent(action, TextUtils.isEmpty(category) ? screenCategory() : category, param, dimensions);
            }
        }
    }

    public void trackExternalLinkOpened(final String link, final String screen, final Story story, final Integer index) {
        // Uses the caller's screen as category rather than screenCategory, with the link as param.
        sendEvent("BoltExternalLinkOpened", screen, link, eventDimensions(null, story, index, null));
    }

    public void trackShare(String feedId, Story story, Integer index) {
        sendEvent("BoltShareOpened", screenCategory(), feedId, eventDimensions(feedId, story, index, null));
    }

    public void trackSave(String feedId, Story story, Integer index) {
        sendEvent("BoltSave", screenCategory(), feedId, eventDimensions(feedId, story, index, null));
    }

    public void trackUnsave(String feedId, Story story, Integer index) {
        // Unlike trackSave, no param is passed; the feed id appears only in the dimensions.
        sendEvent("BoltUnsave", screenCategory(), eventDimensions(feedId, story, index, null));
    }

    /*
     * IAP and Subscription events.
     **/
    public void trackSinglePurchaseSelected(final String productCode, final Story story) {
        sendEvent("BoltSinglePurchaseSelected", screenCategory(), productCode, eventDimensions(null, story, null, null));
    }

    public void trackSinglePurchase(final String productCode, final String priceCurrencyCode, final double priceAmount, final String transactionIdentifier, final String store) {
        Map<String,String> dimensions = eventDimensions(null, null, null, null);
        // Purchase details are added to the base dimensions. Double.toString renders 4.99 as
        // "4.99" and 5 as "5.0".
        dimensions.put(Dimension.internalStoreProvider.name(), store);
        dimensions.put(Dimension.internalPriceAmount.name(), Double.toString(priceAmount));
        dimensions.put(Dimension.internalPriceCurrency.name(), priceCurrencyCode);
        dimensions.put(Dimension.internalTransactionId.name(), transactionIdentifier);
        sendEvent("BoltSinglePurchase", screenCategory(), productCode, dimensions);
    }

    public void trackSubscriptionClicked() {
        sendEvent("BoltSubscriptionClicked", screenCategory(), eventDimensions(null, null, null, null));
    }

    public void trackSubscriptionChosen(final String productCode) {
        sendEvent("BoltSubscriptionChosen", screenCategory(), productCode, eventDimensions(null, null, null, null));
    }

    public void trackSubscriptionPurchase(String subscriptionId, final String priceCurrencyCode, final double priceAmount, final String transactionIdentifier, final String store) {
        // Same purchase dimensions as trackSinglePurchase, with the subscription id as param.
        Map<String,String> dimensions = eventDimensions(null, null, null, null);
        dimensions.put(Dimension.internalStoreProvider.name(), store);
        dimensions.put(Dimension.internalPriceAmount.name(), Double.toString(priceAmount));
        dimensions.put(Dimension.internalPriceCurrency.name(), priceCurrencyCode);
        dimensions.put(Dimension.internalTransactionId.name(), transactionIdentifier);
        sendEvent("BoltSubscriptionPurchase", screenCategory(), subscriptionId, dimensions);
    }

    public void trackMeterDisplayTapped(Story story) {
        // A null story gives a null index, so no story or page dimensions are added.
        sendEvent("BoltMeterDisplayTapped", screenCategory(), eventDimensions(null, story, story != null ? story.indexInTimeline : null, null));
    }

    public void trackPaywallDisplayed(Story story) {
        sendEvent("BoltPaywallDisplayed", screenCategory(), eventDimensions(null, story, null, null));
    }

    public void trackPaywallDismissed(Story story) {
        sendEvent("BoltPaywallDismissed", screenCategory(), eventDimensions(null, story, null, null));
    }

    public void trackLoginSelected(Story story, final String context) {
        sendEvent("BoltLoginSelected", screenCategory(), context, eventDimensions(null, story, null, null));
    }

    public void trackSwipeForward(Story story) {
        // A null story sends nothing.
        if (story!=null) {
            trackSwipeForward(screenCategory(), story.getAbsoluteUrl(), story.getFeedId(), story, story.indexInTimeline);
        }
    }

    public void trackSwipeForward(final String category, final String url, final String feedId, Story story, final Integer index) {
        sendEvent("BoltSwipeForward", category, url, eventDimensions(feedId, story, index, null));
    }

    public void trackSwipeBackward(Story story) {
        if (story!=null) {
            trackSwipeBackward(screenCategory(), story.getAbsoluteUrl(), story.getFeedId(), story, story.indexInTimeline);
        }
    }

    public void trackSwipeBackward(final String category, final String url, final String feedId, Story story, final Integer index) {
        sendEvent("BoltSwipeBackward", category, url, eventDimensions(feedId, story, index, null));
    }

    public void trackLogin() {
        sendEvent("BoltLogin", screenCategory(), eventDimensions(null, null, null, null));
    }

    public void trackLoginFailed(final AuthError error) {
        String errorName;
        // Maps known AuthError codes to fixed names; any other code sends a null param.
        switch (error.code()) {
            case AuthError.UNKNOWN:
                errorName = "KGAuthErrorUnknown"; break;
            case AuthError.SIGN_IN_FAILED:
                errorName = "KGAuthErrorSignIn"; break;
            case AuthError.SUBSCRIPTION_EXPIRED:
                errorName = "KGAuthErrorSubscriptionExpired"; break;
            case AuthError.NETWORK_FAILURE:
                errorName = "KGAuthErrorNetworkFailure"; break;
            case AuthError.NO_INTERNET_CONNECTION:
                errorName = "KGAuthErrorNoInternetConnection"; break;
            default: errorName = null;
        }
        sendEvent("BoltLoginFailed", screenCategory(), errorName, eventDimensions(null, null, null, null));
    }

    public void trackLogout() {
        sendEvent("BoltLogout", screenCategory(), eventDimensions(null, null, null, null));
    }

    public void trackNavigatorOpen() {
        // Navigator events use a fixed "Navigator" category, independent of the current screen.
        sendEvent("BoltNavigatorOpen", "Navigator", eventDimensions(null, null, null, null));
    }

    public void trackNavigatorClose() {
        sendEvent("BoltNavigatorClose", "Navigator", eventDimensions(null, null, null, null));
    }

    public void trackNavigatorItemSelected(final Story story, int index) {
        // The index is both the param, as a string, and the page number dimension.
        sendEvent("BoltNavigatorItemSelected", "Navigator", String.valueOf(index), eventDimensions(null, story, index, null));
    }

    public void trackOnboardingActionTapped(final String name) {
        sendEvent("BoltOnboardingActionTapped", screenCategory(), name, eventDimensions(null, null, null, null));
    }

    public void trackOnboardingCompleted(final String name) {
        sendEvent("BoltOnboardingCompleted", screenCategory(), name, eventDimensions(null, null, null, null));
    }

    public void trackOnboardingSkipped(final String name) {
        sendEvent("BoltOnboardingSkipped", screenCategory(), name, eventDimensions(null, null, null, null));
    }

    public void trackStorefrontFilterTapped(final String name) {
        sendEvent("BoltStorefrontFilterTapped", screenCategory(), name, eventDimensions(null, null, null, null));
    }

    public void trackTabBarTapped(final String terminalFeed) {
        sendEvent("BoltTabTapped", screenCategory(), terminalFeed, eventDimensions(null, null, null, null));
    }

    public void trackTimelinePickerTapped(String terminalFeed, String terminalFeedId, String currentFeed, String currentFeedId) {
        // The category is the current feed's name. The param carries the target feed with its own
        // dimensions built from terminalFeedId, while the event dimensions describe the current
        // feed; both maps include the device and auth defaults.
        sendEvent("BoltTimelinePickerTapped",
                currentFeed,
                new AnalyticsParam(terminalFeed, eventDimensions(terminalFeedId, null, null, null)),
                eventDimensions(currentFeedId, null, null, null));
    }

    public void trackSettingsItemClicked(String category, String pageName) {
        // The param's dimensions carry the page name only when one is given.
        Map<String,String> dimensions = new HashMap<>();
        if (pageName!=null) {
            dimensions.put(Dimension.pugpigPageName.name(), pageName);
        }
        sendEvent("BoltTap", screenCategory(), new AnalyticsParam(category, dimensions), eventDimensions(null, null, null, null));
    }

    @Override
    public void trackAudioPlay(AudioItem item, long elapsedTime, long duration) {
        Map<String,String> dimensions = eventDimensions(null, null, null, null);
        // Audio dimensions are added after the base set, so they win on any key clash.
        dimensions.putAll(audioDimensions(item, elapsedTime, duration));
        sendEvent("BoltAudioPlay", "AudioPlayer", item.getTitle(), dimensions);
    }

    @Override
    public void trackAudioStartedPlaying(AudioItem item, long elapsedTime, long duration) {
        Map<String,String> dimensions = eventDimensions(null, null, null, null);
        dimensions.putAll(audioDimensions(item, elapsedTime, duration));
        sendEvent("BoltAudioStartedPlaying", "AudioPlayer", item.getTitle(), dimensions);
    }

    @Override
    public void trackAudioPause(AudioItem item, long elapsedTime, long duration) {
        Map<String,String> dimensions = eventDimensions(null, null, null, null);
        dimensions.putAll(audioDimensions(item, elapsedTime, duration));
        sendEvent("BoltAudioPause", "AudioPlayer", item.getTitle(), dimensions);
    }

    @Override
    public void trackAudioSkipNext(AudioItem skippingFrom, long elapsedTime, long duration) {
        Map<String,String> dimensions = eventDimensions(null, null, null, null);
        dimensions.putAll(audioDimensions(skippingFrom, elapsedTime, duration));
        sendEvent("BoltAudioSkipForward", "AudioPlayer", skippingFrom.getTitle(), dimensions);
    }

    @Override
    public void trackAudioSkipPrevious(AudioItem skippingFrom, long elapsedTime, long duration) {
        Map<String,String> dimensions = eventDimensions(null, null, null, null);
        dimensions.putAll(audioDimensions(skippingFrom, elapsedTime, duration));
        sendEvent("BoltAudioSkipBack", "AudioPlayer", skippingFrom.getTitle(), dimensions);
    }

    @Override
    public void trackAudioClear() {
        sendEvent("BoltAudioClear", "AudioPlayer", eventDimensions(null, null, null, null));
    }

    @Override
    public void trackAudioOfflineToggle(boolean enabled) {
        sendEvent("BoltAudioOfflineToggle", "AudioPlayer", enabled ? "YES" : "NO", eventDimensions(null, null, null, null));
    }

    @Override
    public void trackAudioTrackComplete(AudioItem itemCompleted, long duration) {
        Map<String,String> dimensions = eventDimensions(null, null, null, null);
        // The duration is passed as both elapsed and total time, so a completed track reports
        // elapsed equal to total.
        dimensions.putAll(audioDimensions(itemCompleted, duration, duration));
        sendEvent("BoltAudioTrackComplete", "AudioPlayer", itemCompleted.getTitle(), dimensions);
    }

    @Override
    public void trackAudioPlayerAppear(Activity context) {
        // Goes through setScreen, so "/AudioPlayer" becomes the current screen and later
        // screenCategory calls return it; repeated appearances are deduplicated.
        setScreen(context,"/AudioPlayer", eventDimensions(null, null, null, null));
    }

    @Override
    public void trackAudioAddToQueue(AudioItem itemAdded) {
        Map<String,String> dimensions = eventDimensions(null, null, null, null);
        // Null times mean no elapsed or total keys; only the item's own dimensions are added.
        dimensions.putAll(audioDimensions(itemAdded, null, null));
        sendEvent("BoltAudioAddToQueue", "AudioPlayer", itemAdded.getTitle(), dimensions);
    }

    public void trackTimelinePullToRefresh(final String feedId) {
        sendEvent("BoltTimelinePullToRefresh", screenCategory(), feedId, eventDimensions(feedId, null, null, null));
    }

    public void trackToolbarIconTapped(final String name) {
        sendEvent("BoltToolbarIconTapped", screenCategory(), name, eventDimensions(null, null, null, null));
    }

    public void trackIconChanged(final String iconName) {
        sendEvent("BoltIconChanged", screenCategory(), iconName,  eventDimensions(null, null, null, null));
    }

    public void trackNotificationOpen(final String targetUri) {
        sendEvent("BoltNotificationOpen", "PushNotification", targetUri, eventDimensions(null, null, null, null));
    }

    // Private helpers

    private String screenCategory() {
        // currentScreen becomes null only if setScreen was called with null; that case yields an
        // empty category.
        if (currentScreen == null) {
            return "";
        } else if (currentScreen.contains("/ArticleView")) {
            return "/ArticleView";
        } else if (currentScreen.startsWith("/Onboarding")) {
            return "/Onboarding";
        } else if (currentScreen.startsWith("/Account/AppStorePurchases")) {
            return "/Account/AppStorePurchases";
        } else if (currentScreen.startsWith("/Account/Subscribe")) {
            return "/Account/Subscribe";
        } else {
            // Any other screen is used as its own category unchanged.
            return currentScreen;
        }
    }

    /**
     * Every value is read with optString and empty ones are dropped. {"a":"x","b":""} yields
     * {a=x}, and a null object yields an empty map.
     */
    static Map<String,String> dimensionsFromJSONObject(final JSONObject json) {
        Map<String,String> dimensions = new HashMap<>();
        if (json!=null) {
            String key;
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                key = it.next();
                String value = json.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    dimensions.put(key, value);
                }
            }
        }
        return dimensions;
    }

    private Map<String,String> audioDimensions(AudioItem item, Long elapsedTime, Long duration) {
        Map<String,String> dimensions = new HashMap<>();
        if (elapsedTime!=null) {
            // Converts milliseconds to whole seconds by truncation: 90500 gives "90" and 999 gives
            // "0". Zero or negative values give "NaN".
            dimensions.put(Dimension.pugpigAudioElapsedSeconds.name(), elapsedTime > 0 ? Long.toString(elapsedTime / DateUtils.SECOND_IN_MILLIS) : "NaN");
        }
        if (duration!=null) {
            dimensions.put(Dimension.pugpigAudioTotalSeconds.name(), duration > 0 ? Long.toString(duration / DateUtils.SECOND_IN_MILLIS) : "NaN");
        }
        // The item's own dimensions go in last and replace the timing keys if names clash.
        dimensions.putAll(item.getAnalyticDimensions());
        return dimensions;
    }

    /**
     * Builds a new mutable map on each call, so callers may add keys to the result without
     * affecting other events.
     */
    private Map<String,String> eventDimensions(final String feedId, final Story story, final Integer index, final Map<String,String> customDimensions) {

        Map<String, String> dimensions = new HashMap<>();

        // The feed dimension is always "Default" unless custom dimensions replace it.
        dimensions.put(Dimension.pugpigFeed.name(), "Default");
        // Device and auth state are captured at the moment of the call.
        dimensions.put(Dimension.pugpigOrientation.name(), App.getDevice().getOrientationState().toString());
        dimensions.put(Dimension.pugpigConnectivity.name(), App.getDevice().getConnectivityState().toString());
        dimensions.put(Dimension.pugpigSubscriberStatus.name(), App.getAuth().subscriberStatus().name());

        // ## If feedId wasn't passed, get it from the story
        String resolvedFeedId = feedId != null ? feedId : ( story != null ? story.getFeedId() : null );

        // ## Feed and Edition analytics (name, cost, id)
        final FeedReference feed = resolvedFeedId != null ? App.getFeedByFeedId(resolvedFeedId) : null;
        // An unknown or unresolved feed id leaves out the edition name, cost and id.
        if (feed != null) {
            dimensions.put(Dimension.pugpigEditionName.name(), feed.title);
            dimensions.put(Dimension.pugpigEditionCost.name(), feed.cost);
            dimensions.put(Dimension.pugpigEditionID.name(), resolvedFeedId);
        }

        // ## Story analytics (type, page number, metadata, cost)
        if (story != null) {

            dimensions.put(Dimension.pugpigPageType.name(), story.getType());

            // An explicit index wins over the story's timeline index; when both are null, no page
            // number key is added.
            Integer pageNumber =  index != null ? index : story.indexInTimeline;
            if (pageNumber!=null) {
                dimensions.put(Dimension.pugpigPageNumber.name(), pageNumber.toString());
            }

            // safeString turns null into "", so these keys are always present for a story.
            dimensions.put(Dimension.pugpigPageName.name(), safeString(story.getTitle()));
            dimensions.put(Dimension.pugpigSection.name(), safeString(story.getSection()));
            dimensions.put(Dimension.pugpigAuthor.name(), safeString(story.getAuthor()));
            dimensions.put(Dimension.pugpigLayout.name(), safeString(story.getLayout()));

            // The origin is added only when non-empty.
            if (!TextUtils.isEmpty(story.getOriginId())) {
                dimensions.put(Dimension.pugpigOrigin.name(), story.getOriginId());
            }

            dimensions.put(Dimension.pugpigID.name(), safeString(story.getId()));
            dimensions.put(Dimension.pugpigURL.name(), safeString(story.getAbsoluteUrl()));

            // Protected stories count as Paid. Otherwise a feed whose cost is "sample", in any
            // letter case, gives Sample, and everything else, including an unknown feed, gives
            // Free.
            Cost storyCost = story.isProtected() ? Cost.Paid : feed != null && feed.cost.equalsIgnoreCase("sample") ? Cost.Sample : Cost.Free;
            dimensions.put(Dimension.pugpigStoryCost.name(), storyCost.name());

            // ## Check custom_analytics categories for custom dimensions
            for (Category category : story.getCategories()) {
                // Categories whose scheme has the custom analytics prefix become dimensions keyed
                // by the full scheme string, with the term as value.
                if (category.scheme.startsWith("http://schema.pugpig.com/custom_analytics/")) {
                    dimensions.put(category.scheme, safeString(category.term));
                }
            }
        }

        if (customDimensions!=null) {
            // Custom dimensions are applied last and override computed ones; for example, a custom
            // pugpigFeed replaces "Default".
            dimensions.putAll(customDimensions);
        }

        return dimensions;
    }

    private static String safeString(final Object o) {
        // Returns strings as they are, null as "", and any other object through toString.
        return (o instanceof String) ? (String) o : o != null ? o.toString() : "";
    }

    @Override
    public void setEnabled(final boolean enableTracking) {
        // Providers are always told the new state, but the choice is written to storage only when
        // it actually changed.
        boolean isChanged = enabled != enableTracking;
        enabled = enableTracking;
        for (Analytics provider : providers) {
            provider.setEnabled(enableTracking);
        }
        if (isChanged) {
            UserDefaults userDefaults = new UserDefaults();
            userDefaults.setBool(enableTracking, ANALYTICS_TRACKING_ENABLED);
            // Flushes the stored value so the constructor reads this choice on the next launch.
            userDefaults.synchronize();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

}
