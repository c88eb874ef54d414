/*
 * Combines the app's entitlements from a server-based sign-in (pugpigAuthorisation) and from
 * whichever in-app store (googlePlayAuthorisation or amazonAuthorisation) addStoreAuths selects.
 * Setup calls (addPugpigAuth, addStoreAuths) fill in the authorisation objects. Until they run,
 * every query method either delegates to the always-present pugpigAuthorisation or first checks
 * that a store object exists and reports itself available, and Google is tried before Amazon. The
 * constructor registers a broadcast listener that, on the main thread, compares each store's
 * purchase state and allowed issues with the last seen values. It fires the onAuthChanged
 * callbacks only on a real change and reports purchases to analytics. This object is also the
 * login completion handler: run turns an AuthError into a user message, sends it to the callbacks
 * or a Toast, and recomputes the static list of icons unlocked by the user's profile tags.
 */
package com.altero.pugpigbolt.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.altero.pugpig.net.auth.AmazonAuthorisation;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.auth.GooglePlayAuthorisation;
import com.altero.pugpig.net.auth.KGOAuth2PKCELoginProvider;
import com.altero.pugpig.net.auth.LoginProvider;
import com.altero.pugpig.net.auth.PugpigAuthorisation;
import com.altero.pugpig.util.DeprecatedUtils;
import com.altero.pugpig.util.DeviceIdentity;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Log;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.LinkSubscriptionActivity;
import com.altero.pugpigbolt.ui.LoginActivity;
import com.altero.pugpigbolt.ui.util.AlertUtils;
import com.altero.pugpigbolt.util.ICallableWith;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.PeriodUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.threeten.bp.Period;

/**
 * Implements the login completion handler so that this instance can be passed as the callback for
 * logins it starts itself; see run(AuthError).
 */
public class Auth implements PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler {

    /**
     * Coarse user classification returned by subscriberStatus; the order of checks there decides
     * which value wins when several sources grant access at once.
     */
    public enum VagueAuthState {
        ExistingSubscriber,
        GooglePlaySubscriber,
        AmazonSubscriber,
        InactiveSubscriber,
        None
    }

    /**
     * Query parameter name under which getDefaultParams appends the URL-encoded device identity.
     */
    private static final String   KGAuthDeviceIdParamName  = "uuid";
    /**
     * Intent extra key that getLoginIntent puts, holding the forceLogin flag, on every login
     * intent it builds.
     */
    public static final String    PARAM_FORCE_LOGIN = "Auth.PARAM_FORCE_LOGIN";

    /**
     * Static, so shared by every Auth instance; updateAvailableIcons clears and refills this same
     * list in place, and getAvailableIcons hands it out directly, so holders of the list see later
     * recomputes.
     */
    private static ArrayList<String> availableIcons = new ArrayList<>();
    /**
     * Static callbacks keyed by a caller-chosen id; registering the same id again replaces the
     * earlier callback. Every callback runs after every icon recompute, whether or not the set
     * changed.
     */
    private static Map<Integer,Runnable> onAvailableIconsChanged = new HashMap<>();

    private final PugpigAuthorisation pugpigAuthorisation;
    private AmazonAuthorisation amazonAuthorisation;
    private GooglePlayAuthorisation googlePlayAuthorisation;
    /**
     * Full Amazon product id list, re-sent to amazonAuthorisation.updateProducts when an
     * access-change broadcast arrives; the two active lists below are the ids offered in the UI
     * and indexed by the storeSubscription* methods.
     */
    private List<String> amazonSubscriptionIds;
    private List<String> activeAmazonSubscriptionIds;
    private List<String> activeGoogleSubscriptionIds;
    /**
     * Last seen purchase state and allowed issues per store, seeded when the store is added and
     * compared on each broadcast so that onAuthChanged callbacks fire only when something actually
     * changed.
     */
    private boolean knownAmazonSubscriptionState;
    private boolean knownGoogleSubscriptionState;
    private List<String> knownAmazonAllowedIssues;
    private List<String> knownGoogleAllowedIssues;
    /**
     * Set by any successful setup call; thirdPartyEnabled is set only by addPugpigAuth and gates
     * getLoginIntent.
     */
    private boolean enabled = false;
    private boolean thirdPartyEnabled = false;
    private final Context context;
    /**
     * Cached on first use by getDefaultParams, since the device identity does not change within a
     * run.
     */
    private String defaultParams;
    /**
     * Auth-change callbacks keyed by id; unlike the icon map, addOnAuthChanged rejects a duplicate
     * id instead of replacing it.
     */
    private Map<Integer,IRunnableWith<String>> onAuthChanged = new HashMap<>();

    public Auth(Context ctx) {
        context = ctx;
        pugpigAuthorisation = new PugpigAuthorisation();
        // Computes the initial icon list before any login; with no user info yet, only icons that
        // have no tag rules are included.
        updateAvailableIcons();
        // Broadcasts may arrive off the main thread; posting to the main looper keeps state
        // updates ordered with UI work and allows the link dialog to be shown.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> map = new HashMap<>();
        map.put(AppBroadcastReceiver.Action.AuthorisationUpdated, new IRunnableWith<Bundle>() {
            @Override
            public void run(final Bundle data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // "provider" selects the store branch and "type" the kind of change; a
                        // broadcast without a provider is ignored entirely, including the
                        // analytics steps below.
                        String storeName = data.getString("provider");
                        Authorisation.ChangeType type = (Authorisation.ChangeType) data.get("type");
                        if(storeName != null) {
                            if(storeName.equals("amazon")) {
                                // On an access change the Amazon product list is refreshed and
                                // products are re-queried before the state comparison runs.
                                if(type == Authorisation.ChangeType.access) {
                                    amazonAuthorisation.updateProducts(new HashSet<>(amazonSubscriptionIds));
                                    storeRefreshProducts();
                                }

                                boolean hasPurchased = amazonAuthorisation.hasPurchasedSubscription();
                                ArrayList<String> allowedIssues = amazonAuthorisation.entitlements();
                                // Objects.equals also treats two null lists as equal. The
                                // callbacks fire before the snapshot fields are updated, and the
                                // snapshot is a copy so that later changes to the list returned by
                                // the store object do not alter it.
                                if (knownAmazonSubscriptionState != hasPurchased || !Objects.equals(knownAmazonAllowedIssues, allowedIssues)) {
                                    callbackAuthChanges(null);
                                    knownAmazonSubscriptionState = hasPurchased;
                                    knownAmazonAllowedIssues = (allowedIssues == null) ? null : new ArrayList<>(allowedIssues);
                                }
                            }
                            else if(storeName.equals("googleplay")) {
                                boolean hasPurchased = googlePlayAuthorisation.hasPurchasedSubscription();
                                ArrayList<String> allowedIssues = googlePlayAuthorisation.allowedIssues();
                                if (knownGoogleSubscriptionState != hasPurchased || !Objects.equals(knownGoogleAllowedIssues, allowedIssues)) {
                                    callbackAuthChanges(null);
                                    knownGoogleSubscriptionState = hasPurchased;
                                    knownGoogleAllowedIssues = (allowedIssues == null) ? null : new ArrayList<>(allowedIssues);
                                }
                            }

                            // Purchase and subscribe broadcasts go to analytics; Amazon events
                            // carry no currency, price or order id, so empty strings and 0.0 are
                            // sent in their place.
                            if (type == Authorisation.ChangeType.purchase) {
                                String productId = data.getString("identifier");
                                if(storeName.equals("amazon")) {
                                    App.getAnalytics().trackSinglePurchase(productId, "", 0.0, "", storeName);
                                }
                                else if(storeName.equals("googleplay")) {
                                    // For Google the "extra" field holds the order id, and
                                    // currency and price are looked up per product id.
                                    String orderId = data.getString("extra");
                                    App.getAnalytics().trackSinglePurchase(productId, googlePlayAuthorisation.priceCurrency(productId), googlePlayAuthorisation.priceValue(productId), orderId, storeName);
                                }
                            }

                            if(type == Authorisation.ChangeType.subscribe) {
                                String productId = data.getString("identifier");
                                if(storeName.equals("amazon")) {
                                    App.getAnalytics().trackSubscriptionPurchase(productId, "", 0.0, "", storeName);
                                }
                                else if(storeName.equals("googleplay")) {

                                    String orderId = data.getString("extra");
                                    App.getAnalytics().trackSubscriptionPurchase(productId, googlePlayAuthorisation.priceCurrency(productId), googlePlayAuthorisation.priceValue(productId), orderId, storeName);

                                    // Offer to link the new store subscription to a Pugpig account
                                    final Activity foregroundActivity = App.foregroundActivity();
                                    // The link prompt appears only with a foreground activity and
                                    // when canLinkSubscription holds: a Google subscriber, not
                                    // signed in to the third party, with a receipt registration
                                    // endpoint configured.
                                    if (foregroundActivity != null && canLinkSubscription()) {
                                        String promptTitle = StringUtils.getLocalisableString(R.string.pugpig_title_receiptregistration);
                                        String promptMessage = StringUtils.getLocalisableString(R.string.pugpig_copy_receiptregistration);
                                        String positiveButton = StringUtils.getLocalisableString(R.string.pugpig_button_receiptregistration_register);
                                        String negativeButton = StringUtils.getLocalisableString(R.string.pugpig_button_receiptregistration_cancel);
                                        AlertDialog.Builder dialogBuilder =
                                                new AlertDialog.Builder(foregroundActivity).
                                                setCancelable(false).
                                                setTitle(promptTitle).
                                                setPositiveButton(positiveButton, (dialog, which) -> {
                                            // getLinkSubscriptionIntent re-checks the conditions
                                            // when the button is tapped and may return null, in
                                            // which case nothing is started.
                                            Intent linkSubsIntent = getLinkSubscriptionIntent(foregroundActivity);
                                            if (linkSubsIntent != null) {
                                                foregroundActivity.startActivity(linkSubsIntent);
                                            }
                                        }).
                                        setNegativeButton(negativeButton, null);
                                        // The message string is optional; when it is empty the
                                        // dialog shows only the title and buttons.
                                        if (!TextUtils.isEmpty(promptMessage)) {
                                            dialogBuilder.setMessage(promptMessage);
                                        }
                                        dialogBuilder.show();
                                    }
                                }
                            }
                            else if (type == Authorisation.ChangeType.login) {
                                callbackAuthChanges(null);
                            }
                        }
                    }
                });
            }
        });

        AppBroadcastReceiver.register(App.getContext(), map);
    }

    /*
        Configure pugpig authentication

        @param name Name of the service for which to configure authentication
        @param url PugPig URL for generating sign in URLs
        @param allowRegistration Flags whether Pugpig allows registration for new subscribers from the authorisation interface
        @param loginProvider Pass a Login provider instance if you want to use OAuth
    */
    public void addPugpigAuth(String name, URL url, boolean allowRegistration, LoginProvider loginProvider) {
        // Requires a non-empty name and a URL with a non-empty external form; otherwise nothing is
        // configured and the enabled flags keep their previous values.
        if(!TextUtils.isEmpty(name) && (url != null) && !TextUtils.isEmpty(url.toExternalForm())) {

            enabled = true;
            thirdPartyEnabled = true;

            String baseUrl = url.toExternalForm();
            // Ensures endpoints join correctly: a base of ".../auth" becomes ".../auth/", giving
            // ".../auth/sign_in/?%s" below.
            if( !baseUrl.endsWith("/")) {
                baseUrl += "/";
            }
            // The endpoints are %s templates: the sign-in URL takes a query string, and the renew
            // and verify URLs take a token.
            String signInUrl = baseUrl + "sign_in/?%s";
            String renewTokenUrl = baseUrl + "renew_token/?token=%s";
            String verifyUrl = baseUrl + "verify_subscription/?token=%s";
            String getCustomIconTagsUrl = "";
            String registerReceiptUrl = null;
            // A receipt endpoint exists only when registration is allowed, and a PKCE provider
            // uses a different path. A null endpoint makes hasRegisterReceiptEndpoint false, which
            // disables subscription linking.
            if (allowRegistration) {
                if (loginProvider instanceof KGOAuth2PKCELoginProvider) {
                    registerReceiptUrl = baseUrl + "receipt_postback_googleplay/";
                } else {
                    registerReceiptUrl = baseUrl + "register_googleplay_receipt/";
                }

            }

            // Default params are handed over before initWithName.
            pugpigAuthorisation.setDefaultParams(getDefaultParams());
            pugpigAuthorisation.initWithName(name, signInUrl, renewTokenUrl, verifyUrl, getCustomIconTagsUrl, registerReceiptUrl);
            pugpigAuthorisation.loginProvider = loginProvider;
        }
    }

    /**
     * Returns "&uuid=" followed by the URL-encoded device identity, shaped to be appended to a
     * query string that already has parameters.
     */
    public String getDefaultParams() {
        if (defaultParams == null) {
            defaultParams = "&" + KGAuthDeviceIdParamName + "=" + DeprecatedUtils.urlEncode(DeviceIdentity.deviceIdentity());
        }
        return defaultParams;
    }

    /*
       Configure authentication for applicable in-app-purchase stores

       @param googlePlayBaseUrl Base URL for google play in-app-purchase interactions
       @param googleSubscriptionIds List of Google Play product ids which represent the various subscription levels
       @param activeGoogleSubscriptionIds List of subscription ids which are currently purchasable, and which it should market to users
       @param amazonParentSku The Sku for the parent subscription product
       @param amazonSubscriptionIds List of Amazon product ids which represent the various subscription levels
       @param activeAmazonSubscriptionIds List of subscription ids which are currently purchasable, and which it should market to users
    */
    public void addStoreAuths(final URL googlePlayBaseUrl, final List<String> googleSubscriptionIds, final List<String> activeGoogleSubscriptionIds,
                              String amazonParentSku, final List<String> amazonSubscriptionIds, final List<String> activeAmazonSubscriptionIds) {

        // The store is picked in this order: the forced_app_store string, then the installing
        // store's package, then whichever ids are configured. Only one branch runs, so one call
        // creates at most one store authorisation.
        String forcedStore = StringUtils.getNamedLocalisableString("forced_app_store");
        //make a decision as to which store to use
        if("googleplay".equals(forcedStore)) {
            addGoogleStoreAuth(googlePlayBaseUrl, googleSubscriptionIds, activeGoogleSubscriptionIds);
            Log.log("Google Play Store - selected by force");
        }
        else if("amazon".equals(forcedStore)) {
            addAmazonStoreAuth(amazonParentSku, amazonSubscriptionIds, activeAmazonSubscriptionIds);
            Log.log("Amazon Store - selected by force");
        }
        else if(isInstallingStore("com.android.vending")) {
            addGoogleStoreAuth(googlePlayBaseUrl, googleSubscriptionIds, activeGoogleSubscriptionIds);
            Log.log("Google Play Store - selected from installer");
        }
        else if(isInstallingStore("com.amazon.venezia")) {
            addAmazonStoreAuth(amazonParentSku, amazonSubscriptionIds, activeAmazonSubscriptionIds);
            Log.log("Amazon Store - selected from installer");
        }
        else {

            // The fallback prefers Google when both stores are configured; Amazon additionally
            // needs a parent SKU.
            boolean google = googleSubscriptionIds != null && googleSubscriptionIds.size() > 0;
            boolean amazon = !TextUtils.isEmpty(amazonParentSku) && amazonSubscriptionIds != null && amazonSubscriptionIds.size() > 0;

            if(google)
            {
                addGoogleStoreAuth(googlePlayBaseUrl, googleSubscriptionIds, activeGoogleSubscriptionIds);
                // "by default" records that Amazon was also configured but lost to Google.
                Log.log("Google Play Store - selected " + (amazon ? "by default" : "from config"));
            }
            else if(amazon) {
                addAmazonStoreAuth(amazonParentSku, amazonSubscriptionIds, activeAmazonSubscriptionIds);
                Log.log("Amazon Store - selected from config");
            }
        }
    }

    private void addAmazonStoreAuth(String amazonParentSub, final List<String> amazonSubscriptionIds, final List<String> activeAmazonSubscriptionIds) {
        // Amazon needs a parent SKU, a non-empty id list and a non-null active list; if any is
        // missing it returns silently and the store stays unconfigured.
        if(TextUtils.isEmpty(amazonParentSub) || amazonSubscriptionIds == null || amazonSubscriptionIds.size() <= 0 || activeAmazonSubscriptionIds == null)
        {
            return;
        }

        enabled = true;
        amazonAuthorisation = new AmazonAuthorisation(amazonParentSub);
        this.amazonSubscriptionIds = amazonSubscriptionIds;
        this.activeAmazonSubscriptionIds = activeAmazonSubscriptionIds;
        // Seeds the known state so that the first broadcast fires callbacks only if the state
        // differs from what it is now.
        knownAmazonSubscriptionState = amazonAuthorisation.hasPurchasedSubscription();
        amazonAuthorisation.setDefaultParams(getDefaultParams());
    }

    private void addGoogleStoreAuth(final URL googlePlayBaseUrl, final List<String> googleSubscriptionIds, final List<String> activeGoogleSubscriptionIds) {

        // Only the base URL is checked; the id lists are passed through as given, so a null active
        // list is kept.
        if(googlePlayBaseUrl == null) {
            return;
        }

        enabled = true;
        googlePlayAuthorisation = new GooglePlayAuthorisation(googlePlayBaseUrl, googleSubscriptionIds);
        // The full Google id list lives inside googlePlayAuthorisation; only the active subset is
        // kept here for indexing.
        this.activeGoogleSubscriptionIds = activeGoogleSubscriptionIds;
        knownGoogleSubscriptionState = googlePlayAuthorisation.hasPurchasedSubscription();
        googlePlayAuthorisation.setDefaultParams(getDefaultParams());
    }

    /**
     * Delegates to the third-party authorisation, which decides whether a check is currently
     * possible.
     */
    public void verifySubscriptions() {
        pugpigAuthorisation.updateSubscriptionStateIfPossible();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isThirdPartyEnabled() {
        return thirdPartyEnabled;
    }

    /**
     * A store counts only when it is configured and its authorisation object reports the store
     * available.
     */
    public boolean isStoreEnabled() {
        return isGoogleStoreAvailable() || isAmazonStoreAvailable();
    }

    public boolean isAuthorisedByThirdParty() {
        return pugpigAuthorisation.hasLoggedIn();
    }

    public boolean isAuthorisedByStore() {
        return (isAmazonStoreAvailable() && amazonAuthorisation.hasPurchasedSubscription()) || isAuthorisedByGoogleStore();
    }

    public boolean isAuthorisedByGoogleStore() {
        return isGoogleStoreAvailable() && googlePlayAuthorisation.hasPurchasedSubscription();
    }

    /**
     * True for a third-party login even without an active subscription there; hasAccess is the
     * stricter check.
     */
    public boolean isAuthorised() {
        return isAuthorisedByStore() || isAuthorisedByThirdParty();
    }

    /**
     * Checks the raw feed id against the third party first, then the store product mapped to the
     * feed. For example, feed "f1" with storeIdentifiers {"googleplay": "sku1"} is checked in
     * Google as "sku1". With no mapping, the feed id itself is checked in the store.
     */
    public boolean isAuthorisedForFeed(final String feedId) {
        String productId = feedId;
        // Check the feed id directly against the Pugpig authorisation
        if (pugpigAuthorisation.hasPurchasedProductIdentifier(productId)) {
            return true;
        }
        // Otherwise check the store product id for the feed, if it has one
        String storeProductId = storeProductId(productId);
        if (!TextUtils.isEmpty(storeProductId)) {
            productId = storeProductId;
        }
        if (isGoogleStoreAvailable() && googlePlayAuthorisation.hasPurchasedProductIdentifier(productId)) {
            return true;
        }
        return isAmazonStoreAvailable() && amazonAuthorisation.hasPurchasedProductIdentifier(productId);
    }

    public boolean hasPPAuthLoginProvider() {
        return pugpigAuthorisation.loginProvider != null;
    }

    /**
     * PKCE login is detected purely by the provider's type.
     */
    public boolean hasPKCEAuth() {
        return hasPPAuthLoginProvider() && (pugpigAuthorisation.loginProvider instanceof KGOAuth2PKCELoginProvider);
    }

    /**
     * Unlike isAuthorised, a third-party login counts only when it also holds a subscription.
     */
    public boolean hasAccess() {
        return pugpigAuthorisation.hasPurchasedSubscription() || isAuthorisedByStore();
    }

    public String activeThirdPartyToken() {
        return pugpigAuthorisation.activeToken();
    }

    /**
     * Only Google receipts are available; with Amazon or no store this returns null.
     */
    public String activeStoreReceipt() {
        if (isGoogleStoreAvailable()) {
            return googlePlayAuthorisation.receipts();
        }
        return null;
    }

    /**
     * Merges Google info first, then third-party info, so a key present in both takes the
     * third-party value. Returns null rather than an empty map when neither source has data.
     */
    public Map<String, String> userInfo() {
        Map<String, String> userInfoMap = new HashMap<String, String>();
        if (isGoogleStoreAvailable()) {
            userInfoMap.putAll(dictionaryToMap(googlePlayAuthorisation.userInfo()));
        }
        userInfoMap.putAll(dictionaryToMap(pugpigAuthorisation.userInfo()));
        return (userInfoMap.isEmpty()) ? null : userInfoMap;
    }

    /**
     * Flattens each multi-valued entry to its first value, using an empty string for an empty list
     * and skipping null entries; values are cast on the assumption that they are string lists.
     */
    private Map<String, String> dictionaryToMap(final Dictionary dictionary) {
        Map<String, String> userInfoMap = new HashMap<String, String>();
        if (dictionary != null) {
            for (String key : dictionary.allKeys()) {
                ArrayList<String> values = (ArrayList<String>) dictionary.objectForKey(key);
                if (values != null) {
                    userInfoMap.put(key, (!values.isEmpty()) ? values.get(0) : "");
                }
            }
        }
        return userInfoMap;
    }

    //this is which kind of user we are
    public VagueAuthState subscriberStatus() {
        if(isAuthorisedByThirdParty() && pugpigAuthorisation.hasPurchasedSubscription()) {
            return VagueAuthState.ExistingSubscriber;
        }
        else if(isGoogleStoreAvailable() && googlePlayAuthorisation.hasPurchasedSubscription()) {
            return VagueAuthState.GooglePlaySubscriber;
        }
        else if(isAmazonStoreAvailable() && amazonAuthorisation.hasPurchasedSubscription()) {
            return VagueAuthState.AmazonSubscriber;
        }
        else if(isAuthorisedByThirdParty() && !pugpigAuthorisation.hasPurchasedSubscription()) {
            return VagueAuthState.InactiveSubscriber;
        }

        return VagueAuthState.None;
    }

    /**
     * Picks a localisable string name (prefix plus a suffix) and its format arguments for one SKU.
     * Introductory offers are considered only for SKUs not previously owned. Missing periods parse
     * to Period.ZERO, and a free trial takes precedence over introductory pricing.
     */
    private Pair<String,String[]> googleOfferFromSku(SkuDetails sd, String prefix) {
        String rawPrice = sd.getPrice();
        Period rawPriceCycle = PeriodUtils.periodFromString(sd.getSubscriptionPeriod(), Period.ZERO);

        String cycle = StringUtils.cycleStringFromPeriod(rawPriceCycle);

        if(!googlePlayAuthorisation.isPreviouslyOwned(sd.getSku())) {
            String introPrice = sd.getIntroductoryPrice();
            Period introPriceCycle = PeriodUtils.periodFromString(sd.getIntroductoryPricePeriod(), Period.ZERO);
            // The total introductory span is cycle length times cycle count; for example, P1M over
            // 3 cycles gives P3M and selects the pay-as-you-go string.
            Period introPricePeriod = introPriceCycle.multipliedBy(sd.getIntroductoryPriceCycles());
            Period freeTrial = PeriodUtils.periodFromString(sd.getFreeTrialPeriod(), Period.ZERO);

            if(PeriodUtils.isPositive(freeTrial)) {
                return new Pair<>(String.format("%s_subscribe_price_introductory_free_trial", prefix), new String[]{StringUtils.durationStringFromPeriod(freeTrial), rawPrice, cycle});
            }
            else if(PeriodUtils.isPositive(introPricePeriod)) {
                return new Pair<>(String.format("%s_subscribe_price_introductory_pay_as_you_go", prefix),
                        new String[]{introPrice, StringUtils.cycleStringFromPeriod(introPriceCycle), StringUtils.durationStringFromPeriod(introPricePeriod), rawPrice});
            }
            else if(!TextUtils.isEmpty(introPrice)) {
                return new Pair<>(String.format("%s_subscribe_price_introductory_pay_up_front", prefix), new String[]{introPrice, StringUtils.durationStringFromPeriod(introPriceCycle), rawPrice, cycle});
            }
        }

        // The regular offer is used for previously owned SKUs or when no introductory terms apply.
        return new Pair<>(String.format("%s_subscribe_from_every",prefix), new String[]{rawPrice, cycle});
    }

    //Used to display subscription options
    public int numberActiveStoreSubscriptions() {
        if(isGoogleStoreAvailable()) {
            return activeGoogleSubscriptionIds.size();
        }
        else if(isAmazonStoreAvailable()) {
            return activeAmazonSubscriptionIds.size();
        }

        return 0;
    }

    /**
     * idx must be within the active list of the selected store; the list's get throws for an index
     * out of range.
     */
    public String storeSubscriptionId(int idx) {
        if(isGoogleStoreAvailable()) {
            return activeGoogleSubscriptionIds.get(idx);
        }
        else if(isAmazonStoreAvailable()) {
            return activeAmazonSubscriptionIds.get(idx);
        }

        return null;
    }

    /**
     * Returns "" with no store; unlike the id overload below, this one does not replace a null
     * title from the store with an empty string.
     */
    public String storeSubscriptionTitle(int idx) {
        String title = "";
        if(isGoogleStoreAvailable()) {
            title = googlePlayAuthorisation.title(activeGoogleSubscriptionIds.get(idx));
        }
        else if(isAmazonStoreAvailable()) {
            title = amazonAuthorisation.title(activeAmazonSubscriptionIds.get(idx));
        }

        return title;
    }

    public String storeSubscriptionTitle(final String subId) {
        String title = null;
        if(isGoogleStoreAvailable()) {
            title = googlePlayAuthorisation.title(subId);
        }
        else if(isAmazonStoreAvailable()) {
            title = amazonAuthorisation.title(subId);
        }

        if (title == null) {
            title = "";
        }

        return title;
    }

    /**
     * Maps a feed id to the active store's product id through the feed's storeIdentifiers; returns
     * null when the feed is unknown or has no entry for that store.
     */
    public String storeProductId(final String guid) {
        String productId = null;
        String storeName = activeStoreName();
        FeedReference feedRef = App.getFeedByFeedId(guid);
        if (feedRef != null) {
            productId = feedRef.storeIdentifiers.get(storeName);
        }
        return productId;
    }

    /**
     * Returns "" when no store is available.
     */
    public String storePrice(final String productId) {
        String price = "";
        if(isGoogleStoreAvailable()) {
            price = googlePlayAuthorisation.price(productId);
        }
        else if(isAmazonStoreAvailable()) {
            price = amazonAuthorisation.price(productId);
        }

        return price;
    }

    public String storeSubscriptionDescription(int idx) {
        String description = "";
        if(isGoogleStoreAvailable()) {
            description = googlePlayAuthorisation.description(activeGoogleSubscriptionIds.get(idx));
        }
        else if(isAmazonStoreAvailable()) {
            description = amazonAuthorisation.description(activeAmazonSubscriptionIds.get(idx));
        }

        return description;
    }

    /**
     * Expects "prefix/productId", split at the first slash; for example, "banner/sku1" gives
     * prefix "banner" and item "sku1". A resolved offer is formatted from its named string, an
     * unknown product falls back to the unformatted "banner_subscribe", and input without a slash
     * returns null.
     */
    public ICallableWith<String,String> productPricingSubstitutions() {
        return new ICallableWith<String, String>() {
            @Override
            public String call(String paramIn) {
                int idx = paramIn.indexOf("/");
                if(idx == -1) {
                    return null;
                }

                String prefix = paramIn.substring(0, idx);
                String item = paramIn.substring(idx+1);
                Pair<String,String[]> resolved = localizableStringNameFor(item, prefix);
                if(resolved != null) {
                    // The cast spreads the argument array as varargs instead of passing it as a
                    // single object.
                    return String.format(StringUtils.getNamedLocalisableString(resolved.first), (Object[]) resolved.second);
                }
                else {
                    return StringUtils.getNamedLocalisableString(String.format("%s_subscribe", prefix));
                }
            }
        };
    }

    /**
     * For Google it needs SkuDetails from availableSubscriptions and returns null when the map has
     * no entry; for Amazon only a raw price is known, so the simpler "%s_subscribe_from" form is
     * used.
     */
    private Pair<String,String[]> localizableStringNameFor(final String productId, final String prefix) {
        if(isGoogleStoreAvailable()) {
            SkuDetails sd = googlePlayAuthorisation.availableSubscriptions.get(productId);
            if(sd != null) {
                return googleOfferFromSku(sd, prefix);
            }
            else {
                return null;
            }
        }
        else if(isAmazonStoreAvailable()) {
            String rawPrice = amazonAuthorisation.price(productId);
            if(rawPrice != null) {
                return new Pair<>(String.format("%s_subscribe_from", prefix), new String[]{rawPrice});
            }
            else {
                return null;
            }
        }

        return null;
    }

    //Triggers the check for what products have been purchased
    public void storeRefreshProducts() {
        if(isGoogleStoreAvailable()) {
            googlePlayAuthorisation.queryProducts(App.getProductIdsForStore("googleplay"));
        }
        else if(isAmazonStoreAvailable()) {
            amazonAuthorisation.updateProducts(App.getProductIdsForStore("amazon"));
        }
    }

    /**
     * Buys the feed's product in the selected store; a feed without an id for that store is
     * ignored.
     */
    public void storePurchase(Activity act, final FeedReference feed) {
        if(isGoogleStoreAvailable()) {
            final String productId = feed.storeIdentifiers.get("googleplay");
            if(!TextUtils.isEmpty(productId)) {
                googlePlayAuthorisation.buy(act, productId);
            }
        }
        else if(isAmazonStoreAvailable()) {
            final String productId = feed.storeIdentifiers.get("amazon");
            if(!TextUtils.isEmpty(productId)) {
                amazonAuthorisation.buy(productId);
            }
        }
    }

    /**
     * The chosen subscription is tracked as soon as the store flow starts, before its outcome is
     * known.
     */
    public void storeSubscribe(Activity act, int idx) {

        if(isGoogleStoreAvailable()) {
            final String productId = activeGoogleSubscriptionIds.get(idx);
            googlePlayAuthorisation.subscribe(act, productId);
            App.getAnalytics().trackSubscriptionChosen(productId);
        }
        else if(isAmazonStoreAvailable()) {
            final String productId = activeAmazonSubscriptionIds.get(idx);
            amazonAuthorisation.subscribe(act, productId);
            App.getAnalytics().trackSubscriptionChosen(productId);
        }
    }

    public String subscriptionMessage() {
        return pugpigAuthorisation.subscriptionMessage();
    }

    /**
     * Rejects a repeated id so that a second registration cannot silently replace the first.
     */
    public void addOnAuthChanged(int callbackId, IRunnableWith<String> callback) throws IllegalArgumentException {
        if (onAuthChanged.containsKey(callbackId)){
            throw new IllegalArgumentException("repeated auth monitoring for key " + callbackId);
        }
        onAuthChanged.put(callbackId, callback);
    }

    public void removeOnAuthChanged(int callbackId) {
        onAuthChanged.remove(callbackId);
    }

    public void launchLoginActivity(Activity act) {
        // Request code -1 with no forced login.
        launchLoginActivity(act, -1, false);
    }

    /**
     * Does nothing when getLoginIntent returns null, for example when already logged in or when
     * third-party auth is not configured.
     */
    public void launchLoginActivity(Activity act, int requestCode, boolean forceLogin) {
        Intent loginIntent = getLoginIntent(act, forceLogin);
        if (loginIntent != null) {
            act.startActivityForResult(loginIntent, requestCode);
        }
    }

    public Intent getLoginIntent(Context ctx) {
        return getLoginIntent(ctx, false);
    }

    public Intent getLoginIntent(Context ctx, boolean forceLogin) {
        return getLoginIntent(ctx, forceLogin, null);
    }

    /**
     * Builds an intent only when third-party auth is configured and the user is not logged in.
     * Without a login provider it opens LoginActivity; with one, the provider's intent reports to
     * the given handler, or to this object when none is given.
     */
    public Intent getLoginIntent(Context ctx, boolean forceLogin, PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler completionHandler) {
        Intent loginIntent = null;
        if (isThirdPartyEnabled()) {
            if (!isAuthorisedByThirdParty()) {
                if (!hasPPAuthLoginProvider()) {
                    loginIntent = new Intent(ctx, LoginActivity.class);
                } else {
                    if (completionHandler == null) {
                        completionHandler = this;
                    }
                    loginIntent = pugpigAuthorisation.loginIntent(ctx, completionHandler);
                }
                if (loginIntent != null) {
                    loginIntent.putExtra(PARAM_FORCE_LOGIN, forceLogin);
                }
            }
        }
        return loginIntent;
    }

    /**
     * Copies the form fields into a Dictionary; the outcome arrives through run(AuthError) because
     * this object is passed as the handler.
     */
    public void login(HashMap<String,String> data) {
        Dictionary dict = new Dictionary();
        for(String key : data.keySet()) {
            dict.setObject(data.get(key), key);
        }

        pugpigAuthorisation.loginWithSubscriberData(dict, this);
    }

    /**
     * Notifies the callbacks with an empty message, without going through run, so no login
     * analytics are recorded here.
     */
    public void logout() {
        App.getAnalytics().trackLogout();
        pugpigAuthorisation.logout();
        callbackAuthChanges("");
    }

    /**
     * Captures the store receipt now. If the user is not logged in, it returns a login intent
     * whose handler links token and receipt after a successful login. Otherwise it links
     * immediately and returns null. The link result is shown as an alert on ctx.
     */
    public Intent linkSubscription(Context ctx) {
        final String receipt = activeStoreReceipt();
        IRunnableWith<Exception> handleLinkToken = new IRunnableWith<Exception>() {
            @Override
            public void run(Exception error) {
                if (error != null) {
                    AlertUtils.presentAuthErrorAlert(ctx, error.getLocalizedMessage());
                } else {
                    AlertUtils.presentSuccessAlert(ctx, R.string.link_subscription_success);
                }
            }
        };
        Intent linkSubIntent = null;
        if (!isAuthorisedByThirdParty()) {
            linkSubIntent = getLoginIntent(ctx, false, new PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler() {
                @Override
                public void run(AuthError error) {
                    if (error == null) {
                        if (isAuthorisedByThirdParty()) {
                            pugpigAuthorisation.linkTokenAndReceiptWithServer(receipt, handleLinkToken);
                        }
                    }
                    // Runs the normal completion handling afterwards, so callbacks, messages and
                    // login analytics happen whether or not linking was attempted.
                    Auth.this.run(error);
                }
            });
        } else {
            pugpigAuthorisation.linkTokenAndReceiptWithServer(receipt, handleLinkToken);
        }
        return linkSubIntent;
    }

    private boolean hasRegisterReceiptEndpoint() {
        return !TextUtils.isEmpty(pugpigAuthorisation.registerReceiptEndpoint);
    }

    /**
     * Linking requires a Google subscription, no third-party login, and a configured receipt
     * endpoint.
     */
    public boolean canLinkSubscription() {
        return (!isAuthorisedByThirdParty() && isAuthorisedByGoogleStore() && hasRegisterReceiptEndpoint());
    }

    /**
     * A PKCE login goes through linkSubscription; other logins open LinkSubscriptionActivity.
     * Returns null when ctx is null or linking does not apply.
     */
    public Intent getLinkSubscriptionIntent(Context ctx) {
        if (ctx != null && canLinkSubscription()) {
            Intent intent;
            if (hasPKCEAuth()) {
                intent = linkSubscription(ctx);
            } else {
                intent = new Intent(ctx, LinkSubscriptionActivity.class);
            }
            return intent;
        }
        return null;
    }

    public String registerReceiptEndpoint() {
        return pugpigAuthorisation.registerReceiptEndpoint;
    }

    /**
     * Runs every registered callback, then recomputes icons because user info, and so the icon
     * tags, may have changed.
     */
    private void callbackAuthChanges(String customMessage) {
        for(IRunnableWith<String> auth : onAuthChanged.values()) {
            auth.run(customMessage);
        }
        updateAvailableIcons();
    }

    /**
     * Message precedence: network, no-connection and unknown errors map to fixed texts first;
     * otherwise the server's subscription message is used; if that is empty, sign-in-failed and
     * expired errors get generic texts. The message goes to the callbacks if any exist, else to a
     * Toast when non-empty.
     */
    @Override
    public void run(AuthError error) {

        String message = null;
        if(error != null) {
            if(error.code() == AuthError.NETWORK_FAILURE) {
                message = StringUtils.getLocalisableString(R.string.pugpig_autherror_networkfailure);
            }
            else if(error.code() == AuthError.NO_INTERNET_CONNECTION) {
                message = StringUtils.getLocalisableString(R.string.pugpig_error_no_internet_connection);
            }
            else if(error.code() == AuthError.UNKNOWN) {

                // The detailed unknown-error text is used only when the wrapped original error
                // exists and has a message.
                String extra = error.originalError() != null ? error.originalError().getLocalizedMessage() : null;
                if(extra != null) {
                    message = StringUtils.getLocalisableString(R.string.pugpig_autherror_unknown_detailed, extra);
                }
                else {
                    message = StringUtils.getLocalisableString(R.string.pugpig_autherror_unknown);
                }
            }
        }

        if (message == null) {
            message = pugpigAuthorisation.subscriptionMessage();
        }

        if(error != null && TextUtils.isEmpty(message)) {

            if(error.code() == AuthError.SIGN_IN_FAILED) {
                message = StringUtils.getLocalisableString(R.string.pugpig_autherror_signin);
            }
            else if(error.code() == AuthError.SUBSCRIPTION_EXPIRED) {
                message = StringUtils.getLocalisableString(R.string.pugpig_autherror_subscriptionexpired);
            }
        }

        // With registered callbacks the message is left to them, even when it is null, and no
        // Toast is shown.
        if(onAuthChanged.size() >0) {
            callbackAuthChanges(message);
        }
        else {
            if(!TextUtils.isEmpty(message)) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        // A successful completion without a login, where error is null, is still tracked as a
        // failure, using an UNKNOWN error.
        if(pugpigAuthorisation.hasLoggedIn()) {
            App.getAnalytics().trackLogin();
        }
        else {
            if(error == null) {
                error = new AuthError(AuthError.UNKNOWN);
            }
            App.getAnalytics().trackLoginFailed(error);
        }
    }

    //
    // Utils
    //

    public boolean isGoogleStoreAvailable() {
        // The null check covers the case where addStoreAuths did not configure Google.
        return (googlePlayAuthorisation != null) && googlePlayAuthorisation.isStoreAvailable();
    }

    private boolean isAmazonStoreAvailable() {
        return (amazonAuthorisation != null) && amazonAuthorisation.isStoreAvailable();
    }

    /**
     * Returns the same keys used in storeIdentifiers, the broadcast "provider" field and
     * App.getProductIdsForStore; null with no store.
     */
    private String activeStoreName() {
        if (isGoogleStoreAvailable()) {
            return "googleplay";
        } else if (isAmazonStoreAvailable()) {
            return "amazon";
        }
        return null;
    }

    /**
     * Compares the installer package of this app; any exception, or an unknown installer, yields
     * false.
     */
    private boolean isInstallingStore(String expected) {
        try {
            String installerStore = App.getContext().getPackageManager().getInstallerPackageName(App.getContext().getPackageName());
            return expected.equals(installerStore);
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * The icon tag profile entry is comma-separated with optional spaces; for example, "gold,
     * silver ,vip" gives [gold, silver, vip]. The list from Arrays.asList is fixed-size.
     */
    public List<String> getActiveTagsForIcons() {
        List<String> activeIconTags = new ArrayList<>();
        Map<String, String> userProfileInfo = userInfo();
        String iconTagsInfo = (userProfileInfo != null) ? userProfileInfo.get("http://schema.pugpig.com/custom_tags/icons") : null;
        if (!TextUtils.isEmpty(iconTagsInfo)) {
            activeIconTags = Arrays.asList(iconTagsInfo.split("\\s*,\\s*"));
        }
        return activeIconTags;
    }

    /**
     * An icon is available when it has no tag rules, or when any of its rule tags is among the
     * user's active tags. The listeners run after every recompute.
     */
    private void updateAvailableIcons() {
        availableIcons.clear();
        for (String iconName  : AppUtils.getAllIconNames()) {
            List<String> rules = AppUtils.getTagsForIcon(iconName);
            if (rules.isEmpty()) {
                availableIcons.add(iconName); // always enabled icon
            } else {
                // Active tags are recomputed from user info for each icon that has rules.
                List<String> availableIconTags = getActiveTagsForIcons();
                for (String iconTag : rules) {
                    if (availableIconTags.contains(iconTag)) {
                        availableIcons.add(iconName);
                        break;
                    }
                }
            }
        }
        for (Runnable iconsChangedCb : onAvailableIconsChanged.values()) {
            iconsChangedCb.run();
        }
    }

    public ArrayList<String> getAvailableIcons() {
        return availableIcons;
    }

    /**
     * The map is static, so a registration is not tied to this instance and a repeated id
     * overwrites the earlier callback.
     */
    public void addOnCustomIconsChanged(int callbackId, Runnable callback) {
        onAvailableIconsChanged.put(callbackId, callback);
    }

    public void removeOnCustomIconsChanged(int callbackId) {
        onAvailableIconsChanged.remove(callbackId);
    }

    public boolean isRedirectUrl(Uri url) {
        // A null URL returns false without consulting the third-party authorisation.
        return (url != null) ? pugpigAuthorisation.isRedirectUrl(url) : false;
    }

    public boolean handleAuthorisationRedirectUrl(final Context ctx, final Uri url) {
        return pugpigAuthorisation.handleAuthorisationRedirectUrl(ctx, url);
    }

    /**
     * Only Google has a status refresh; with Amazon or no store this does nothing.
     */
    public void updateStoreStatus() {
        if (isGoogleStoreAvailable()) {
            googlePlayAuthorisation.updateStoreStatus();
        }
    }
}
