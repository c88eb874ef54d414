/*
 * Stand-in for the Amazon Appstore SDK's in-app purchasing service (com.amazon.device.iap), which no
 * registry here serves: an Appstore on this device where nothing is paid. It sells the products of
 * stubs/server/data/store.json with their listing, holds no receipts, and ends every purchase unpaid
 * (FAILED). As the Appstore does, it answers each request later, on the main thread, to the
 * registered listener.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    private static PurchasingListener listener;
    /** The receipts the Appstore holds for this device's user: nothing here adds one, as nobody pays. */
    private static final List<Receipt> receipts = new ArrayList<>();

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getUserData() {
        answer(() -> listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL)));
    }

    /** The listing of each asked SKU that the store sells, as a subscription or a single product. */
    public static void getProductData(Set<String> skus) {
        Map<String, Product> products = new HashMap<>();
        try {
            JSONObject store = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/store.json")), StandardCharsets.UTF_8));
            List<String> sold = new ArrayList<>();
            JSONArray subscriptions = store.getJSONObject("subscriptions").names(), singles = store.getJSONArray("products");
            for (int i = 0; i < subscriptions.length(); i++) sold.add(subscriptions.getString(i));
            for (int i = 0; i < singles.length(); i++) sold.add(singles.getString(i));
            for (String sku : skus) {
                JSONObject item = store.getJSONObject("listing").optJSONObject(sku);
                if (item != null && sold.contains(sku)) {
                    products.put(sku, new Product(item.getString("title"), item.getString("description"), item.getString("price")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        answer(() -> listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products)));
    }

    /** Every receipt held, on one page. */
    public static void getPurchaseUpdates(boolean reset) {
        List<Receipt> held;
        synchronized (receipts) {
            held = new ArrayList<>(receipts);
        }
        answer(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, held, false)));
    }

    /** A purchase: nobody here pays, so it fails. */
    public static void purchase(String sku) {
        System.out.println("(Amazon Appstore stand-in) purchase of " + sku + ": unpaid");
        answer(() -> listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null)));
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        System.out.println("(Amazon Appstore stand-in) receipt " + receiptId + ": " + fulfillmentResult);
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
    }
}
