/*
 * Tracks the user's Google Play subscription and in-app purchase state. A BillingClient is
 * connected, current subscriptions and purchase history are read, the history is posted as Base64
 * receipts to a verify_subscription endpoint, and the XML reply's state, message, allowed issues
 * and user info are applied. Those values are persisted in UserDefaults and announced through
 * local AuthorisationUpdated broadcasts. Store status refreshes once billing setup succeeds and
 * again each time the app is foregrounded. Product details reach productCache through a background
 * thread draining productRequestQueue, and buy reads sku details from that cache, so a product
 * must have been queried before it can be bought.
 */
package com.altero.pugpig.net.auth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.altero.pugpig.net.AsynchronousDownloadCompletionHandler;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Log;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpig.util.XMLDOMParser;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.w3c.dom.Node;

/**
 * Registered as the BillingClient's purchases listener in the constructor, so results of any
 * billing flow launched by buy come back through onPurchasesUpdated.
 */
public class GooglePlayAuthorisation implements Authorisation, PurchasesUpdatedListener {

    /**
     * Sent as the "provider" value in every broadcast bundle, letting receivers tell this store's
     * updates apart.
     */
    public static final String StoreName = "googleplay";
    private final String name = "GooglePlay";
    private String defaultParams;
    /**
     * Set true only when billing setup finishes with OK and cleared on any disconnect; it gates
     * buy and updateStoreStatus and decides whether executeServiceRequest must reconnect first.
     */
    private boolean storeAvailable = false;
    /**
     * Guard that makes updateStoreStatus return early while a refresh is already being issued;
     * disconnect paths also clear it so a later refresh is not blocked.
     */
    private boolean updatingStoreStatus = false;

    private final URL verifyEndpoint;
    private final BillingClient billingClient;

    /**
     * Filled only by querySubscriptionSkus with SUBS details whose id is listed in
     * subscriptionSkus; subscribe refuses any sku missing from here.
     */
    public Map<String, SkuDetails> availableSubscriptions = new HashMap<>();
    public List<String> subscriptionSkus;
    /**
     * Concurrent because it is written from billing callbacks and read by buy and the title/price
     * getters; keyed by sku id and holding both SUBS and INAPP details.
     */
    public ConcurrentHashMap<String, SkuDetails> productCache = new ConcurrentHashMap<>();
    /**
     * Each entry is one batch of uncached ids from queryProducts, taken one batch at a time by the
     * updater thread started in the constructor.
     */
    final BlockingQueue<Set<String>> productRequestQueue = new LinkedBlockingQueue<>();

    /**
     * Keyed by the first sku of each record, merging SUBS and INAPP history; a later record for
     * the same sku replaces an earlier one, and entries are never removed here.
     */
    private final Map<String, PurchaseHistoryRecord> purchaseHistory = new HashMap<>();

    private Dictionary activeUserInfo;
    private String activeSubscriptionMessage;
    private boolean subscriptionActive;
    /**
     * Null means the verify reply had no issues element, in which case
     * hasPurchasedProductIdentifier falls back to subscriptionActive; an empty list means no issue
     * is allowed.
     */
    private ArrayList<String> allowedIssues;

    public boolean isStoreAvailable() {
        return storeAvailable;
    }

    /**
     * Writes and persists only on an actual change; unlike the other setters it sends no
     * broadcast.
     */
    private void setSubscriptionActive(boolean newSubscriptionActive) {
        if (subscriptionActive != newSubscriptionActive) {
            subscriptionActive = newSubscriptionActive;

            UserDefaults defaults = new UserDefaults();
            defaults.setBool(subscriptionActive, String.format("KGPPSubscriptionActive%s", "GooglePlay"));
            defaults.synchronize();
        }
    }

    @Override
    public boolean hasPurchasedSubscription() {
        return subscriptionActive;
    }

    @Override
    public boolean hasPurchasedProductIdentifier(String productIdentifier) {
        // With no issue list every identifier follows the subscription flag; with a list, e.g.
        // ["issue-1"], only "issue-1" is owned, whatever the subscription state.
        if (allowedIssues == null) {
            return subscriptionActive;
        } else {
            return allowedIssues.contains(productIdentifier);
        }
    }

    public String subscriptionMessage() {
        return activeSubscriptionMessage;
    }

    public Dictionary userInfo() {
        return activeUserInfo;
    }

    private void setAllowedIssues(ArrayList<String> newAllowedIssues) {
        // Compares references, not contents; each verify reply builds a new list or null, so any
        // reply carrying an issues element persists and broadcasts again, while two null values
        // count as unchanged.
        if (allowedIssues != newAllowedIssues) {
            allowedIssues = newAllowedIssues;

            UserDefaults defaults = new UserDefaults();
            defaults.setObject(allowedIssues, String.format("KGPPAllowedIssues%s", "GooglePlay"));
            defaults.synchronize();

            broadcastAuthorisationUpdated(ChangeType.access, null, newAllowedIssues);
        }
    }

    public ArrayList<String> allowedIssues() {
        return allowedIssues;
    }

    private void setActiveSubscriptionMessage(String newActiveSubscriptionMessage) {
        if (!Objects.equals(activeSubscriptionMessage, newActiveSubscriptionMessage)) {
            activeSubscriptionMessage = newActiveSubscriptionMessage;

            UserDefaults defaults = new UserDefaults();
            defaults.setObject(activeSubscriptionMessage, String.format("KGPPSubscriptionMessage%s", "GooglePlay"));
            defaults.synchronize();
        }
    }

    private void setActiveUserInfo(Dictionary newActiveUserInfo) {
        // Reference comparison as well, so equal content held in a different Dictionary instance
        // is still stored and broadcast.
        if (activeUserInfo != newActiveUserInfo) {
            activeUserInfo = newActiveUserInfo;

            UserDefaults defaults = new UserDefaults();
            defaults.setObject(activeUserInfo, String.format("KGPPUserInfo%s", "GooglePlay"));
            defaults.synchronize();

            broadcastAuthorisationUpdated(ChangeType.userinfo, null, activeUserInfo != null ? activeUserInfo.map : null);
        }
    }

    /**
     * Restores persisted state first, so ownership answers work before any store contact, then
     * hooks foreground events, builds and connects the billing client, and starts the product
     * updater thread.
     */
    public GooglePlayAuthorisation(URL verifyEndpoint, List<String> subscriptionSkus) {
        UserDefaults defaults = new UserDefaults();
        activeUserInfo = defaults.dictionaryForKey(String.format("KGPPUserInfo%s", "GooglePlay"));
        activeSubscriptionMessage = defaults.stringForKey(String.format("KGPPSubscriptionMessage%s", "GooglePlay"));
        subscriptionActive = defaults.boolForKey(String.format("KGPPSubscriptionActive%s", "GooglePlay"));
        allowedIssues = defaults.stringsForKey(String.format("KGPPAllowedIssues%s", "GooglePlay"));

        // A null list becomes empty so querySubscriptionSkus skips its query and every purchase is
        // classed as a non-subscription purchase.
        this.subscriptionSkus = subscriptionSkus == null ? new ArrayList<>() : subscriptionSkus;
        this.verifyEndpoint = URLUtils.URLWithString("verify_subscription", verifyEndpoint);

        HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> handlers = new HashMap<>();
        // Each foregrounding triggers a full refresh, subject to the storeAvailable and
        // updatingStoreStatus guards.
        handlers.put(AppBroadcastReceiver.Action.ApplicationForegrounded, (Bundle bundle) -> updateStoreStatus());
        AppBroadcastReceiver.register(App.getContext(), handlers);

        // The Play Billing library's builder requires enablePendingPurchases before build; pending
        // purchases then reach processPurchases and are only logged.
        billingClient = BillingClient.newBuilder(App.getContext()).setListener(this).enablePendingPurchases().build();
        // The initial refresh runs only after setup reports OK, at which point storeAvailable is
        // already true so updateStoreStatus passes its guard.
        startBillingClient(() -> updateStoreStatus());

        // Blocks on take, so the thread sleeps until queryProducts adds a batch; an interrupt ends
        // the loop and the thread.
        new Thread(() -> {
            try {
                Thread.currentThread().setName("GooglePlay product updater thread");
                while (true) {
                    queryProductSkus(productRequestQueue.take());
                }
            } catch (InterruptedException e) {
                /* ignore */
            }
        }).start();
    }

    /**
     * Requires the sku to have come back from querySubscriptionSkus; the purchase itself goes
     * through buy, which finds the same details in productCache because querySubscriptionSkus
     * stores them there too.
     */
    public void subscribe(final Activity parent, String subscriptionSku) {
        SkuDetails sku = availableSubscriptions.get(subscriptionSku);
        if (sku == null) {
            Log.log("Google Play - failed to subscibe to %s : not an available subscription", subscriptionSku);
        } else {
            buy(parent, subscriptionSku);
        }
    }

    public void buy(final Activity parent, String productSku) {
        // When the store is unavailable nothing happens and nothing is logged; no reconnect is
        // tried here even though executeServiceRequest would do one.
        if (isStoreAvailable()) {
            executeServiceRequest(() -> {
                SkuDetails sku = productCache.get(productSku);
                if (sku == null) {
                    Log.log("Google Play - failed to buy to %s : cannot get sku details", productSku);
                } else {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(sku).build();
                    // The outcome of the flow arrives later in onPurchasesUpdated; this result
                    // code only reports whether the flow could be launched.
                    BillingResult result = billingClient.launchBillingFlow(parent, flowParams);
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.log("Google Play - failed to buy to %s : (%d)", productSku, result.getResponseCode());
                    }
                }
            });
        }
    }

    /**
     * True for any sku seen in either SUBS or INAPP history, whether or not it is currently
     * active.
     */
    public boolean isPreviouslyOwned(String subscriptionSku) {
        return purchaseHistory.get(subscriptionSku) != null;
    }

    /**
     * Builds a JSON array pairing each record's original JSON under "r" with its signature under
     * "s", e.g. [{"r":{...},"s":"sig1"},{"r":{...},"s":"sig2"}]; with no history the result is an
     * empty string rather than "[]".
     */
    public String receipts() {
        StringBuilder receipts = new StringBuilder();
        for (String sku : purchaseHistory.keySet()) {
            if (receipts.length() == 0) {
                receipts.append('[');
            } else {
                receipts.append(',');
            }
            PurchaseHistoryRecord ph = purchaseHistory.get(sku);

            receipts.append("{\"r\":");
            receipts.append(ph.getOriginalJson());
            receipts.append(",\"s\":\"");
            receipts.append(ph.getSignature());
            receipts.append("\"}");
        }

        if (receipts.length() > 0) {
            receipts.append(']');
        }

        return receipts.toString();
    }

    public String title(String identifier) {
        SkuDetails sku = productCache.get(identifier);
        return (sku != null) ? sku.getTitle() : null;
    }

    public String description(String identifier) {
        SkuDetails sku = productCache.get(identifier);
        return (sku != null) ? sku.getDescription() : null;
    }

    public String price(String identifier) {
        SkuDetails sku = productCache.get(identifier);
        return (sku != null) ? sku.getPrice() : null;
    }

    /**
     * Returns the raw micro-units figure, e.g. a price of 1.99 gives 1990000.0, and 0.0 for an
     * uncached identifier.
     */
    public double priceValue(String identifier) {
        SkuDetails sku = productCache.get(identifier);
        return sku != null ? (double) sku.getPriceAmountMicros() : 0.0;
    }

    public String priceCurrency(String identifier) {
        SkuDetails sku = productCache.get(identifier);
        return sku != null ? sku.getPriceCurrencyCode() : null;
    }

    /**
     * Only ids missing from the cache are queued, and nothing is queued if all are cached or the
     * set is empty; an id still awaiting its answer can be queued again by a repeat call.
     */
    public void queryProducts(Set<String> identifiers) {
        Set<String> query = new HashSet<>();
        for (String identifier : identifiers) {
            if (!productCache.containsKey(identifier)) {
                query.add(identifier);
            }
        }

        if (!query.isEmpty()) {
            productRequestQueue.add(query);
        }
    }

    @Override
    public void setDefaultParams(String params) {
        // Appended verbatim straight after the encoded receipt field in the verify body with no
        // separator, so this string supplies its own leading ampersand if it adds fields.
        defaultParams = params;
    }

    public String getDefaultParams() {
        return defaultParams;
    }

    public void updateStoreStatus() {
        updateStoreStatus(null);
    }

    protected void updateStoreStatus(final IRunnableWith<Boolean> completionHandler) {
        // Both early returns skip completionHandler, so a caller such as processPurchases gets no
        // callback when a refresh is already running or the store is down.
        if (updatingStoreStatus) {
            return;
        }

        if (!storeAvailable) {
            return;
        }

        updatingStoreStatus = true;
        // Subscription details are requested asynchronously, current SUBS purchases are processed,
        // then SUBS and INAPP history are read in turn, and only after both succeed is the verify
        // request sent.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                querySubscriptionSkus();
                queryPurchases();
                queryPurchaseHistory(new IRunnableWith<Boolean>() {
                    @Override
                    public void run(Boolean success) {
                        // If either history query failed, no verify request is sent and
                        // completionHandler is never called.
                        if (success) {
                            URLRequest verifyReq = new URLRequest(verifyEndpoint, false, 30f);
                            verifyReq.setHTTPMethod("POST");
                            verifyReq.setHTTPHeaderField("User-Agent", WebViewHelper.getUserAgent());
                            String locale = BoltBundle.activeBundle.localeTag;
                            if (!TextUtils.isEmpty(locale)) {
                                verifyReq.setHTTPHeaderField("Accept-Language", locale);
                            }

                            // Uri.Builder form-encodes the receipt so Base64 characters such as +
                            // and / survive in the POST body.
                            Uri.Builder body = new Uri.Builder();

                            String receipts = receipts();
                            if (receipts != null) {
                                byte[] data = StringUtils.stringDataUsingEncoding(receipts, "UTF-8");
                                // NO_WRAP keeps the encoded receipt on one line so no newlines get
                                // into the form field.
                                receipts = Base64.encodeToString(data, Base64.NO_WRAP);
                            }
                            body.appendQueryParameter("receipt", receipts);

                            String params = body.build().getEncodedQuery();
                            params += getDefaultParams();

                            verifyReq.setHTTPBody(StringUtils.stringDataUsingEncoding(params, "UTF-8"));

                            Log.log("Google Play - Store UpdateSubscription %s :\n%s",
                                    String.format(verifyEndpoint.toString(), "???"), params == null ? "???" : params);

                            AsynchronousDownloader verifyLoader = new AsynchronousDownloader();
                            verifyLoader.initWithRequest(verifyReq, new AsynchronousDownloadCompletionHandler() {
                                @Override
                                public void run(URLResponse response, byte[] data, final Exception error) {
                                    if (error != null) {
                                        Log.log("Google Play - Store UpdatedSubscription error: %s", error.getLocalizedMessage());

                                        if (completionHandler != null) {
                                            completionHandler.run(false);
                                        }
                                    } else if (data == null) {
                                        Log.log("Google Play - Store UpdatedSubscription error: No data");

                                        if (completionHandler != null) {
                                            completionHandler.run(false);
                                        }
                                    } else {
                                        String xmlString = StringUtils.stringWithData(data, "UTF-8");
                                        Log.log("Google Play - Store UpdatedSubscription: %s", xmlString);

                                        XMLDOMParser parser = (XMLDOMParser) (new XMLDOMParser()).initWithData(data);

                                        // The reply is read as a subscription element with state
                                        // and message attributes and optional issues/issue and
                                        // userinfo/category children.
                                        String statusString = parser.stringFromQuery("/subscription/@state");
                                        String subscriptionMessage = parser.stringFromQuery("/subscription/@message");
                                        // Presence of the issues element decides between null
                                        // (fall back to the subscription flag) and a possibly
                                        // empty list that limits access to the listed issues.
                                        String allowedIssuesPath = parser.stringFromQuery("/subscription/issues");
                                        ArrayList<String> allowedIssues = null;
                                        if (allowedIssuesPath != null) {
                                            allowedIssues = stringsFromXPath("/subscription/issues/issue", parser);
                                            if (allowedIssues == null) {
                                                allowedIssues = new ArrayList<>();
                                            }
                                        }
                                        String userInfoPath = parser.stringFromQuery("/subscription/userinfo");
                                        Dictionary activeUserInfo = (userInfoPath != null) ? parser.categoriesFromQuery("/subscription/userinfo/category") : null;

                                        if (statusString != null) {
                                            // Only these three states are applied; any other state
                                            // value changes nothing and leaves completionHandler
                                            // uncalled.
                                            if (Arrays.asList(new String[] { "active",
                                                                             "inactive",
                                                                             "suspended" }).
                                                    contains(statusString)) {
                                                // Message, user info and allowed issues are stored
                                                // and broadcast before the subscription flag
                                                // changes, and completionHandler runs last, after
                                                // all of them.
                                                setActiveSubscriptionMessage(subscriptionMessage);
                                                setActiveUserInfo(activeUserInfo);
                                                setAllowedIssues(allowedIssues);

                                                switch (statusString) {
                                                    case "active":
                                                        setSubscriptionActive(true);
                                                        break;
                                                    case "inactive":
                                                    case "suspended":
                                                        setSubscriptionActive(false);
                                                        break;
                                                }

                                                if (completionHandler != null) {
                                                    completionHandler.run(true);
                                                }
                                            }
                                        } else {
                                            Log.log("Google Play - Store UpdatedSubscription error: Could not parse response");

                                            if (completionHandler != null) {
                                                completionHandler.run(false);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });

                updatingStoreStatus = false;
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(true, purchases);
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            Log.log("Google Play - Store unavailable for purchase updates");
            storeAvailable = false;
            updatingStoreStatus = false;
        } else {
            Log.log("Google Play - failed to update purchases (%d)", responseCode);
        }
    }

    /**
     * Keeps only PURCHASED entries, identified by their first sku, acknowledges those not yet
     * acknowledged, and, when called from a purchase flow, refreshes status before announcing
     * them.
     */
    private void processPurchases(final boolean fromPurchase, List<Purchase> purchases) {
        StringBuilder productIds = new StringBuilder();
        final List<Purchase> validData = new ArrayList<>();
        for (Purchase purchase : purchases) {
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                    if (!verifyPurchase(purchase)) {
                        Log.log("Google Play - %s purchase is invalid", purchase.getSkus().get(0));
                        continue;
                    }

                    if (productIds.length() != 0) {
                        productIds.append(':');
                    }
                    // The colon-joined ids, e.g. "a:b", are used only for the final log line.
                    productIds.append(purchase.getSkus().get(0));

                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                        // Acknowledgement is asynchronous and its result is only logged; validData
                        // takes the purchase whether or not acknowledgement later succeeds.
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.log("Google Play - %s purchase was acknowledged", purchase.getSkus().get(0));
                                } else {
                                    Log.log("Google Play - Failed to acknowledge purchase %s", purchase.getSkus().get(0));
                                }
                            }
                        });
                    }
                    validData.add(purchase);
                    break;
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    Log.log("Google Play - %s purchase is in unspecified state", purchase.getSkus().get(0));
                    break;
                case Purchase.PurchaseState.PENDING:
                    Log.log("Google Play - %s purchase is in pending state", purchase.getSkus().get(0));
                    break;
            }
        }

        // Purchases found by queryPurchases pass false here, so only fresh billing-flow results
        // are broadcast, and only if updateStoreStatus reaches its completion handler; the success
        // value is ignored.
        if (fromPurchase && !validData.isEmpty()) {
            updateStoreStatus((success) -> {
                for (Purchase purchase: validData) {
                    // A sku listed in subscriptionSkus, e.g. "monthly", yields
                    // ChangeType.subscribe; any other, e.g. a single issue, yields
                    // ChangeType.purchase; the order id goes as the extra.
                    ChangeType type = subscriptionSkus.contains(purchase.getSkus().get(0)) ? ChangeType.subscribe : ChangeType.purchase;
                    broadcastAuthorisationUpdated(type, purchase.getSkus().get(0), purchase.getOrderId());
                }
            });
        }

        Log.log("Google Play - validated skus %s", productIds.toString());
    }

    private void queryPurchases() {
        // Only subscriptions are read here; in-app purchases are seen solely through purchase
        // history.
        Purchase.PurchasesResult response = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (response.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            processPurchases(false, response.getPurchasesList());
        } else if (response.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            Log.log("Google Play - Store unavailable for queryPurchases");
            storeAvailable = false;
            updatingStoreStatus = false;
        } else {
            Log.log("Google Play - failed to query purchases (%d)", response.getResponseCode());
        }
    }

    private void queryPurchaseHistory(final IRunnableWith<Boolean> completionHandler) {
        // SUBS history must succeed before INAPP is requested; a SUBS failure reports false
        // straight away with no access broadcast.
        queryPurchaseHistory(BillingClient.SkuType.SUBS, (Boolean success1) -> {
            if (success1) {
                queryPurchaseHistory(BillingClient.SkuType.INAPP, (Boolean success2) -> {
                    if (success2) {
                        Log.log("Google Play - updated purchase history: %s", purchaseHistory.keySet().toString());
                        completionHandler.run(true);
                    } else {
                        completionHandler.run(false);
                    }
                    // Sent after the INAPP answer whether or not it succeeded, so listeners
                    // re-check access even when verification will not follow.
                    broadcastAuthorisationUpdated(ChangeType.access, null);
                });
            } else {
                completionHandler.run(false);
            }
        });
    }

    private void queryPurchaseHistory(final String skuType, final IRunnableWith<Boolean> completionHandler) {
        billingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (purchaseHistoryRecordList != null) {
                        for (PurchaseHistoryRecord record : purchaseHistoryRecordList) {
                            // Only the first sku of each record is used as its key, so a record
                            // covering several skus is found only under the first.
                            purchaseHistory.put(record.getSkus().get(0), record);
                        }
                    }
                    completionHandler.run(true);
                } else {
                    Log.log("Google Play - failed to update %s purchase history (%d)", skuType, responseCode);

                    completionHandler.run(false);
                }
            }
        });
    }

    private boolean verifyPurchase(Purchase purchase) {
        return true;
    }

    private void queryProductSkus(final Set<String> skus) {
        // Runs on the updater thread; when the store is down, the query waits for a new billing
        // connection to finish setup.
        executeServiceRequest(() -> {
            List<String> skuList = new ArrayList<String>(skus);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            if (!skuList.isEmpty()) {
                // Requested as INAPP only; ids with no details returned are simply not cached and
                // can be queued again by a later queryProducts call, and failures are dropped
                // silently.
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        StringBuilder s = new StringBuilder("Google Play - Updated details for ");
                        for (SkuDetails sku : skuDetailsList) {
                            productCache.put(sku.getSku(), sku);
                            s.append(sku.getSku());
                            s.append("; ");
                        }
                        Log.log(s.toString());
                    }
                });
            }
        });
    }

    private void querySubscriptionSkus() {
        if (!subscriptionSkus.isEmpty()) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(subscriptionSkus).setType(BillingClient.SkuType.SUBS);
            // Each returned detail is cached in productCache for buy and the getters, and ids
            // listed in subscriptionSkus are also stored in availableSubscriptions for subscribe.
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        for (SkuDetails sku : skuDetailsList) {
                            String skuId = sku.getSku();
                            productCache.put(skuId, sku);
                            if (subscriptionSkus.contains(skuId)) {
                                Log.log("Google Play - Updated details for " + skuId);
                                availableSubscriptions.put(skuId, sku);
                            }
                        }
                    }
                }
            });
        }
    }

    private void startBillingClient(final Runnable runnable) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any non-OK setup result leaves storeAvailable unchanged and drops the runnable
                // without running it.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.log("Google Play - Store ready");
                    storeAvailable = true;
                    runnable.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.log("Google Play - Store unavailable");
                storeAvailable = false;
                updatingStoreStatus = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        // When connected the work runs at once on the calling thread; otherwise it runs only after
        // a fresh connection's setup succeeds.
        if (storeAvailable) {
            runnable.run();
        } else {
            startBillingClient(runnable);
        }
    }

    protected static void broadcastAuthorisationUpdated(ChangeType type, String identifier) {
        broadcastAuthorisationUpdated(type, identifier, null);
    }

    /**
     * Bundle keys are "provider", "type" and, when non-null, "identifier" and "extra", sent
     * through the local broadcast manager so only this app receives them.
     */
    protected static void broadcastAuthorisationUpdated(ChangeType type, String identifier, final Serializable extra) {
        final Bundle bundle = new Bundle();

        bundle.putString("provider", StoreName);
        bundle.putSerializable("type", type);
        if (identifier != null) {
            bundle.putString("identifier", identifier);
        }
        if (extra != null) {
            bundle.putSerializable("extra", extra);
        }

        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(App.getContext()),
                    AppBroadcastReceiver.Action.AuthorisationUpdated, bundle);
    }

    /**
     * Returns the trimmed text of each matched node, an empty list when the query matches an empty
     * array, and null when the parser returns no array.
     */
    static ArrayList<String> stringsFromXPath(String xpath, XMLDOMParser parser) {
        Node[] query = parser.nodesFromQuery(xpath);
        if (query != null) {
            ArrayList<String> strings = new ArrayList<>();
            for (Node n : query) {
                strings.add(n.getTextContent().trim());
            }
            return strings;
        }

        return null;
    }
}
