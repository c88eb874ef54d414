package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zzd;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's Google Play Store billing service (com.android.vending's in-app billing
 * service, which Play Billing 4.0 binds), which can't run here. AppRunner installs it on the
 * Robolectric device, as a phone with the Play Store has it. It answers as a store where nothing is
 * paid: the products of stubs/server/data/store.json are for sale with their listing, nobody owns
 * any, and every purchase flow ends unpaid (USER_CANCELED). Only a test may set it to paid, by
 * recording a purchase that the test built (StoreTesting.own, among the tests).
 * The billing library's service interface (zzd) is the in-app billing AIDL; its methods, in order:
 * consume, isBillingSupported, isBillingSupportedExtraParams, acknowledge, consumeExtraParams,
 * getBuyIntent, getBuyIntentExtraParams, getPurchaseHistory, getPurchases, getPurchasesExtraParams,
 * getSkuDetails, getSkuDetailsExtraParams, and one more flow intent.
 */
public final class PlayBillingStandIn implements zzd {
    public static final String PACKAGE = "com.android.vending";
    private static final int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8, FEATURE_NOT_SUPPORTED = -2;

    /** The purchases the store holds: [type, purchase JSON, signature]; only a test adds one (StoreTesting.own). */
    static final List<String[]> owned = new ArrayList<>();
    /** The SKUs for which a purchase flow was started, in order. */
    public static final List<String> flows = new ArrayList<>();

    private final Binder binder = new Binder();
    private final JSONObject store;

    private PlayBillingStandIn() {
        try {
            store = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/store.json")), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        binder.attachInterface(this, "com.android.vending.billing.IInAppBillingService");
    }

    /** Puts the Play Store's billing service on the device, holding no purchases. */
    static void install(Application app) {
        synchronized (owned) {
            owned.clear();
            flows.clear();
        }
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(PACKAGE);
        ComponentName component = new ComponentName(PACKAGE, PACKAGE + ".billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(bind.getAction()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind.setComponent(component), component, new PlayBillingStandIn().binder);
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public int zza(int api, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }

    @Override
    public int zzb(int api, String packageName, String type) {
        return OK;
    }

    @Override
    public int zzc(int api, String packageName, String type, Bundle extras) {
        return OK;
    }

    @Override
    public Bundle zzd(int api, String packageName, String purchaseToken, Bundle extras) {
        synchronized (owned) {
            for (String[] purchase : owned) {
                try {
                    JSONObject json = new JSONObject(purchase[1]);
                    if (purchaseToken.equals(json.optString("purchaseToken"))) {
                        purchase[1] = json.put("acknowledged", true).toString();
                        return response(OK);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return response(ITEM_NOT_OWNED);
    }

    @Override
    public Bundle zze(int api, String packageName, String purchaseToken, Bundle extras) {
        return response(ITEM_NOT_OWNED);
    }

    @Override
    public Bundle zzf(int api, String packageName, String sku, String type, String developerPayload) {
        return buy(sku, type);
    }

    @Override
    public Bundle zzg(int api, String packageName, String sku, String type, String developerPayload, Bundle extras) {
        return buy(sku, type);
    }

    @Override
    public Bundle zzh(int api, String packageName, String type, String continuationToken, Bundle extras) {
        return purchases(type);
    }

    @Override
    public Bundle zzi(int api, String packageName, String type, String continuationToken) {
        return purchases(type);
    }

    @Override
    public Bundle zzj(int api, String packageName, String type, String continuationToken, Bundle extras) {
        return purchases(type);
    }

    @Override
    public Bundle zzk(int api, String packageName, String type, Bundle skus) {
        return details(type, skus.getStringArrayList("ITEM_ID_LIST"));
    }

    @Override
    public Bundle zzl(int api, String packageName, String type, Bundle skus, Bundle extras) {
        return details(type, skus.getStringArrayList("ITEM_ID_LIST"));
    }

    @Override
    public Bundle zzm(int api, String packageName, String sku, String type, Bundle extras) {
        return response(FEATURE_NOT_SUPPORTED);
    }

    /** A purchase flow: nobody here pays, so it ends as when the buyer leaves without paying. */
    private Bundle buy(String sku, String type) {
        synchronized (owned) {
            flows.add(sku);
        }
        System.out.println("(Play billing stand-in) purchase flow for " + sku + " (" + type + "): unpaid");
        Bundle bundle = response(USER_CANCELED);
        bundle.putString("DEBUG_MESSAGE", "No payment can be made here.");
        return bundle;
    }

    private Bundle purchases(String type) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        synchronized (owned) {
            for (String[] purchase : owned) {
                if (purchase[0].equals(type)) {
                    try {
                        skus.add(new JSONObject(purchase[1]).optString("productId"));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    data.add(purchase[1]);
                    signatures.add(purchase[2]);
                }
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /** The listing of each asked SKU that the store sells as this type. */
    private Bundle details(String type, List<String> skus) {
        ArrayList<String> list = new ArrayList<>();
        JSONObject listing = store.optJSONObject("listing");
        for (String sku : skus) {
            JSONObject item = listing.optJSONObject(sku);
            if (item == null || !(type.equals("subs") ? store.optJSONObject("subscriptions").has(sku) : sells(sku))) continue;
            try {
                JSONObject json = new JSONObject()
                        .put("productId", sku).put("type", type)
                        .put("title", item.optString("title")).put("description", item.optString("description"))
                        .put("price", item.optString("price")).put("price_amount_micros", item.optLong("micros"))
                        .put("price_currency_code", store.optString("currency"))
                        .put("skuDetailsToken", "token-" + sku);
                if (item.has("period")) json.put("subscriptionPeriod", item.optString("period"));
                list.add(json.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", list);
        return bundle;
    }

    private boolean sells(String sku) {
        for (int i = 0; i < store.optJSONArray("products").length(); i++) {
            if (sku.equals(store.optJSONArray("products").optString(i))) return true;
        }
        return false;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
