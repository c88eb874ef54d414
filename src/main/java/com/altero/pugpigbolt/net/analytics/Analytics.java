/*
 * Defines the contract that analytics backends implement: sending an event made of an action, a
 * category, a label and extra key-value data; recording the current screen for an Activity; and
 * switching collection on or off. It also holds the shared vocabulary passed through those calls.
 * This vocabulary includes event name constants, dimension names, cost kinds and two schema URL
 * prefixes. Every nested type and constant here is implicitly public and static because it lives
 * in an interface.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public interface Analytics {

    /**
     * Pairs a label value with its own map of extra string data, separate from the map passed
     * alongside it to sendEvent.
     */
    final class AnalyticsParam {
        public String value;

        /**
         * The one-argument constructor leaves this as a new empty HashMap. The two-argument
         * constructor replaces it with the caller's map reference, so later changes by the caller
         * show up here.
         */
        public Map<String, String> supplimentalData = new HashMap<>();

        public AnalyticsParam(String value) {
            this.value = value;
        }

        public AnalyticsParam(String value, Map<String, String> supplimentalData) {
            this.value = value;
            this.supplimentalData = supplimentalData;
        }
    }

    /**
     * As an interface field this is implicitly public static final, so its value is the constant
     * null for every implementation and cannot be reassigned.
     */
    String userIdentifier = null;

    /**
     * The label is an AnalyticsParam rather than a plain string, so a single event can carry extra
     * data both on its label and in the call-level map.
     */
    void sendEvent(final String action, final String category, final AnalyticsParam label, final Map<String, String> supplimentalData);

    /**
     * Takes the Activity together with the screen name, so implementations can tie the screen to
     * that Activity.
     */
    void setScreen(Activity activity, final String screen, final Map<String, String> supplimentalData);

    void setEnabled(final boolean enabled);

    /**
     * Each constant's value is exactly its field name, so renaming a field without changing its
     * string would make the two differ.
     */
    static class EventName {
        public static final String BoltMeterDisplayTapped = "BoltMeterDisplayTapped";
        public static final String BoltIconChanged = "BoltIconChanged";
        public static final String BoltUnsave = "BoltUnsave";
        public static final String BoltSave = "BoltSave";
        public static final String BoltShare = "BoltShare";
        public static final String BoltShareOpened = "BoltShareOpened";
        public static final String BoltSubscriptionClicked = "BoltSubscriptionClicked";

        /**
         * Audio playback and queue events.
         */
        public static final String BoltAudioStartedPlaying = "BoltAudioStartedPlaying";
        public static final String BoltAudioTrackComplete = "BoltAudioTrackComplete";
        public static final String BoltAudioAddToQueue = "BoltAudioAddToQueue";
        public static final String BoltAudioClear = "BoltAudioClear";
        public static final String BoltAudioOfflineToggle = "BoltAudioOfflineToggle";

        public static final String BoltAudioPlay = "BoltAudioPlay";
        public static final String BoltAudioPause = "BoltAudioPause";

        public static final String BoltAudioSkipForward = "BoltAudioSkipForward";
        public static final String BoltAudioSkipBack = "BoltAudioSkipBack";

        /**
         * Login and logout events.
         */
        public static final String BoltLogin = "BoltLogin";
        public static final String BoltLoginSelected = "BoltLoginSelected";
        public static final String BoltLoginFailed = "BoltLoginFailed";
        public static final String BoltLogout = "BoltLogout";

        public static final String BoltSubscriptionChosen = "BoltSubscriptionChosen";

        public static final String BoltSwipeBackward = "BoltSwipeBackward";
        public static final String BoltSwipeForward = "BoltSwipeForward";

        /**
         * Purchase and restore events.
         */
        public static final String BoltSubscriptionPurchase = "BoltSubscriptionPurchase";
        public static final String BoltSinglePurchaseSelected = "BoltSinglePurchaseSelected";
        public static final String BoltSinglePurchase = "BoltSinglePurchase";
        public static final String BoltRestorePurchases = "BoltRestorePurchases";

        public static final String BoltNavigatorItemSelected = "BoltNavigatorItemSelected";
        public static final String BoltNavigatorOpen = "BoltNavigatorOpen";
        public static final String BoltNavigatorClose = "BoltNavigatorClose";

        public static final String BoltTap = "BoltTap";

        public static final String BoltTimelinePullToRefresh = "BoltTimelinePullToRefresh";

        public static final String BoltTimelinePickerTapped = "BoltTimelinePickerTapped";
        public static final String BoltOnboardingActionTapped = "BoltOnboardingActionTapped";
        public static final String BoltOnboardingSkipped = "BoltOnboardingSkipped";
        public static final String BoltOnboardingCompleted = "BoltOnboardingCompleted";
        public static final String BoltNotificationOpen = "BoltNotificationOpen";
        public static final String BoltExternalLinkOpened = "BoltExternalLinkOpened";
        public static final String BoltToolbarIconTapped = "BoltToolbarIconTapped";
        public static final String BoltTrackingToggled = "BoltTrackingToggled";
        public static final String BoltTabTapped = "BoltTabTapped";
        public static final String BoltStorefrontFilterTapped = "BoltStorefrontFilterTapped";

        public static final String BoltPaywallDisplayed = "BoltPaywallDisplayed";
        public static final String BoltPaywallDismissed = "BoltPaywallDismissed";
    }

    /**
     * Dimension names carry a pugpig or internal prefix; the string form comes from the constant
     * name, so renaming a constant changes that string.
     */
    enum Dimension {
        pugpigAudioElapsedSeconds,
        pugpigAudioTotalSeconds,

        pugpigFeed,
        pugpigOrientation,
        pugpigConnectivity,
        pugpigSubscriberStatus,
        pugpigEditionID,
        pugpigEditionName,
        pugpigEditionCost,
        pugpigPageType,
        pugpigPageNumber,
        pugpigPageName,
        pugpigSection,
        pugpigAuthor,
        pugpigURL,
        pugpigError,
        pugpigLayout,
        pugpigOrigin,
        pugpigWidgetData,

        pugpigID,
        pugpigStoryCost,


        /**
         * Purchase transaction details: price amount, currency, transaction id and store provider.
         */
        internalPriceAmount,
        internalPriceCurrency,
        internalTransactionId,
        internalStoreProvider,
    }

    /**
     * Three kinds of cost: paid, free and sample.
     */
    enum Cost {
        Paid,
        Free,
        Sample,
    }

    /**
     * Two URL prefixes on the same schema host, one for custom analytics and one for custom tags.
     */
    static final String CustomSchemeName = "http://schema.pugpig.com/custom_analytics/";
    static final String CustomTagScheme = "http://schema.pugpig.com/custom_tags/";
}
