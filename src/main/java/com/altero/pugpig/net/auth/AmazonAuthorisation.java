/*
 * Registers itself as the Amazon purchasing listener and asks for user data when built and again
 * on each ApplicationForegrounded broadcast. A successful user-data answer marks the store
 * available and starts a full read of the purchase history, which arrives in pages; receipts from
 * it and from completed purchases are merged into one map that answers every access query. Product
 * details are fetched only for identifiers not yet cached, and buy or subscribe proceeds only for
 * a cached product. Purchase-history reads and completed purchases each end in an
 * AuthorisationUpdated broadcast.
 */
package com.altero.pugpig.net.auth;

import android.app.Activity;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpig.util.Log;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Amazon Appstore store, through its in-app purchasing service. The subscription is held while
 * a subscription receipt (of one of the parent SKU's child, term SKUs) is not cancelled, and opens
 * every product; a single product is entitled while its receipt is not cancelled. Each change is
 * broadcast with provider "amazon", as Auth reads it.
 */
public class AmazonAuthorisation implements Authorisation, PurchasingListener {

    public static final String StoreName = "amazon";
    private final String parentSku;
    /**
     * Set only by onUserDataResponse, so it stays false until the first successful user-data
     * answer.
     */
    private boolean storeAvailable = false;

    /**
     * Filled only from successful product-data answers and never emptied, so a SKU cached once is
     * not queried again.
     */
    private final Map<String, Product> productCache = new ConcurrentHashMap<>();
    /**
     * Keyed by receipt id, so a receipt that comes again replaces its older copy instead of being
     * counted twice.
     */
    private final Map<String, Receipt> receipts = new HashMap<>();

    public AmazonAuthorisation(String parentSku) {
        this.parentSku = parentSku;

        HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> handlers = new HashMap<>();
        // Each foregrounding asks for user data again, which in turn rereads the whole purchase
        // history from the start.
        handlers.put(AppBroadcastReceiver.Action.ApplicationForegrounded, (Bundle bundle) -> PurchasingService.getUserData());
        AppBroadcastReceiver.register(App.getContext(), handlers);

        // The listener is registered before the first request so that the answer has somewhere to
        // arrive.
        PurchasingService.registerListener(App.getContext(), this);
        PurchasingService.getUserData();
    }

    public boolean isStoreAvailable() {
        return storeAvailable;
    }

    @Override
    public boolean hasPurchasedSubscription() {
        // One uncancelled subscription receipt is enough; with no receipts yet the answer is
        // false.
        for (Receipt receipt : receipts.values()) {
            if (receipt.getProductType() == ProductType.SUBSCRIPTION && !receipt.isCanceled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasPurchasedProductIdentifier(String productIdentifier) {
        // A held subscription answers true before the entitlement list is built by scanning every
        // receipt.
        return hasPurchasedSubscription() || entitlements().contains(productIdentifier);
    }

    public ArrayList<String> entitlements() {
        ArrayList<String> entitlements = new ArrayList<>();
        for (Receipt receipt : receipts.values()) {
            // Consumable receipts are skipped; a SKU with two uncancelled receipts is listed
            // twice.
            if (receipt.getProductType() == ProductType.ENTITLED && !receipt.isCanceled()) {
                entitlements.add(receipt.getSku());
            }
        }
        return entitlements;
    }

    @Override
    public void setDefaultParams(String params) {
        // no request goes to a server of the publisher's: the Appstore answers every one
    }

    public void updateProducts(Set<String> productIdentifiers) {
        Set<String> query = new HashSet<>();
        // Only uncached identifiers are asked for: with {a, b} where a is cached, the query is
        // {b}; with all cached, no request is sent.
        for (String identifier : productIdentifiers) {
            if (!productCache.containsKey(identifier)) {
                query.add(identifier);
            }
        }

        if (!query.isEmpty()) {
            PurchasingService.getProductData(query);
        }
    }

    public String title(String productIdentifier) {
        // Null until a product-data answer has included this SKU.
        Product product = productCache.get(productIdentifier);
        return (product != null) ? product.getTitle() : null;
    }

    public String description(String productIdentifier) {
        Product product = productCache.get(productIdentifier);
        return (product != null) ? product.getDescription() : null;
    }

    public String price(String productIdentifier) {
        Product product = productCache.get(productIdentifier);
        return (product != null) ? product.getPrice() : null;
    }

    public void buy(String productIdentifier) {
        // A product not cached yet is only logged, and no purchase answer follows.
        if (!productCache.containsKey(productIdentifier)) {
            Log.log("Amazon - failed to buy %s : not an available product", productIdentifier);
        } else {
            PurchasingService.purchase(productIdentifier);
        }
    }

    public void subscribe(Activity parent, String subscriptionSku) {
        // The SKU must be a cached term SKU; the parent SKU appears only in the log.
        if (!productCache.containsKey(subscriptionSku)) {
            Log.log("Amazon - failed to subscribe to %s (%s) : not an available subscription", subscriptionSku, parentSku);
        } else {
            PurchasingService.purchase(subscriptionSku);
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            Log.log("Amazon - Store ready");
            storeAvailable = true;
            // true reads the history from its start, so receipts that were cancelled meanwhile
            // come again.
            PurchasingService.getPurchaseUpdates(true);
        } else {
            Log.log("Amazon - Store unavailable (%s)", response.getRequestStatus());
            // Receipts read before are kept, so access queries keep answering from them.
            storeAvailable = false;
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            // SKUs missing from the product data stay uncached, so the next updateProducts asks
            // for them again.
            productCache.putAll(response.getProductData());
            Log.log("Amazon - Updated details for %s", response.getProductData().keySet());
        } else {
            Log.log("Amazon - failed to update product details (%s)", response.getRequestStatus());
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            // a receipt that is cancelled later comes again under its id, with its cancel date
            for (Receipt receipt : response.getReceipts()) {
                receipts.put(receipt.getReceiptId(), receipt);
            }
            // Later pages are read with false to continue where the last page stopped; only the
            // last page broadcasts, with no identifier.
            if (response.hasMore()) {
                PurchasingService.getPurchaseUpdates(false);
            } else {
                Log.log("Amazon - updated purchases: subscription %s, entitlements %s", hasPurchasedSubscription(), entitlements());
                broadcastAuthorisationUpdated(ChangeType.access, null);
            }
        } else {
            // A failed read leaves the receipts and storeAvailable as they were and broadcasts
            // nothing.
            Log.log("Amazon - failed to update purchases (%s)", response.getRequestStatus());
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            Receipt receipt = response.getReceipt();
            // The receipt is stored before the broadcast so that listeners querying access already
            // see it.
            receipts.put(receipt.getReceiptId(), receipt);
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            // Only a subscription receipt gives subscribe; entitled and consumable receipts both
            // give purchase.
            ChangeType type = receipt.getProductType() == ProductType.SUBSCRIPTION ? ChangeType.subscribe : ChangeType.purchase;
            broadcastAuthorisationUpdated(type, receipt.getSku());
        } else {
            Log.log("Amazon - purchase not completed (%s)", response.getRequestStatus());
        }
    }

    private static void broadcastAuthorisationUpdated(ChangeType type, String identifier) {
        final Bundle bundle = new Bundle();

        bundle.putString("provider", StoreName);
        bundle.putSerializable("type", type);
        // The identifier is left out for the access broadcast sent after the purchase history is
        // read.
        if (identifier != null) {
            bundle.putString("identifier", identifier);
        }

        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(App.getContext()),
                AppBroadcastReceiver.Action.AuthorisationUpdated, bundle);
    }
}
