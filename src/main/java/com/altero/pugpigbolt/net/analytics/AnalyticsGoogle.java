/*
 * Sends events and screen views to Google Analytics through one Tracker built from the config's
 * "UA" tracking id. The constructor throws InvalidParameterException when that id is missing or
 * empty, so every finished instance has a tracker. Each event carries the type as its action, plus
 * the category and the event value as its label. A "BoltSubscriptionPurchase" event becomes an
 * ecommerce purchase hit built from internal dimensions. Other events and screen views get custom
 * dimensions through addDimensionsToEvent: a fixed table supplies slots 1 to 17 for built-in
 * dimension names, and "#N" suffixes supply slots 18 and up for custom-analytics keys.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.altero.pugpigbolt.App;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsGoogle implements Analytics
{
    private final Tracker tracker;

    public AnalyticsGoogle(final JSONObject analyticsCfg)
    {
        // optString returns "" for a missing key, so a null config or an absent "UA" both reach
        // the exception. allowIDFA defaults to false.
        String uaTrackingId = analyticsCfg != null ? analyticsCfg.optString("UA") : "";
        boolean allowIDFA = analyticsCfg != null && analyticsCfg.optBoolean("allowIDFA", false);

        if (TextUtils.isEmpty(uaTrackingId))
        {
            tracker = null;

            throw new InvalidParameterException("Google Analytics is enabled, but there is no tracking ID defined");
        }

        final Context context = App.getContext();

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        App.getLog().i("Google Analytics tracker id: %s", uaTrackingId);

        // Each instance creates its own tracker for this id.
        tracker = analytics.newTracker(uaTrackingId);

        // Store app version

        tracker.setAppVersion(AnalyticsDispatcher.getAppVersion(context));

        // Use advertising ID (IDFA) according to the configuration

        tracker.enableAdvertisingIdCollection(allowIDFA);

        if (allowIDFA)
        {
            // Log the advertising ID on a background thread

            new Thread(() -> {
                try
                {
                    // getAdvertisingIdInfo must not run on the main thread, hence the separate
                    // thread. Any failure is only logged.
                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    App.getLog().i("Advertising ID (IDFA): %s (limited ? %s)", advertisingIdInfo.getId(), advertisingIdInfo.isLimitAdTrackingEnabled());
                }
                catch (Exception e)
                {
                    App.getLog().i("Failed to get Advertising ID (IDFA): %s", e.getLocalizedMessage());
                }
            }).start();
        }
    }

    @Override
    public void setEnabled(boolean mustEnable)
    {

    }

    @Override
    public void sendEvent(final String type, final String category, final AnalyticsParam event, final Map<String, String> params)
    {
        HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
        hitBuilder.setAction(type);
        hitBuilder.setCategory(category);
        // The event and its value are used directly, so callers must pass a non-null event here.
        hitBuilder.setLabel(event.value);

        // Purchase hits take the product id from the event value and the name from the auth store.
        // The transaction id, affiliation and price come from params under the internal dimension
        // names. This branch adds no custom dimensions.
        if (type.equals("BoltSubscriptionPurchase"))
        {
            Product product = new Product();
            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE);

            String id = event.value;
            String productName = App.getAuth().storeSubscriptionTitle(id);

            String transId = params.get(Analytics.Dimension.internalTransactionId.toString());

            Double transPrice = null;
            String transAffiliation = params.get(Analytics.Dimension.internalStoreProvider.toString());

            if (params.get(Analytics.Dimension.internalPriceAmount.toString()) != null)
            {
                try
                {
                    // A value such as "4.99" sets both the product price and the transaction
                    // revenue. A value that does not parse, such as "4,99", leaves both unset.
                    transPrice = Double.valueOf(params.get(Analytics.Dimension.internalPriceAmount.toString()));
                }
                catch (NumberFormatException ignored)
                {
                }
            }

            product.setId(id).setName(productName).setQuantity(1).setCategory("Subscription");

            if (transPrice != null)
                product.setPrice(transPrice);

            if (transId != null)
                productAction.setTransactionId(transId);

            if (transAffiliation != null)
                productAction.setTransactionAffiliation(transAffiliation);

            if (transPrice != null)
                productAction.setTransactionRevenue(transPrice);

            hitBuilder.addProduct(product).setProductAction(productAction);
            hitBuilder.setAction(type);
        }
        else
        {
            addDimensionsToEvent(hitBuilder, params);
        }

        tracker.send(hitBuilder.build());
    }

    @Override
    public void setScreen(final Activity activity, final String screen, final Map<String, String> params)
    {
        // Setting the screen name on the tracker also sends it with later hits from this tracker,
        // not just this screen view.
        tracker.setScreenName(screen);

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        addDimensionsToEvent(builder, params);
        tracker.send(builder.build());
    }

    /**
     * Parses the text after the first '#' as the slot number. For example,
     * "…/custom_analytics/plan#20" gives 20. "#5" gives -1 because slots up to 17 belong to the
     * built-in table, and "#abc" or a key with no '#' also give -1.
     */
    private static int customDimensionIndex(final String dimensionName)
    {
        final String dimensionHashPrefix = "#";
        int dimensionIndex = dimensionName.indexOf(dimensionHashPrefix);

        if (dimensionIndex != -1)
        {
            String indexStr = dimensionName.substring(dimensionIndex + dimensionHashPrefix.length());

            try
            {
                int resultIndex = Integer.parseInt(indexStr);

                // GA has already 17 standard custom dimensions, make sure custom indices start from 18:
                if (resultIndex >= 18)
                    return resultIndex;
            }
            catch (NumberFormatException ignored)
            {
            }
        }

        // Return an invalid custom dimension index if not found

        return -1;
    }

    /**
     * Fixed GA custom-dimension slots for the built-in dimensions. They fill slots 1 to 17, which
     * customDimensionIndex never returns.
     */
    private final Map<Analytics.Dimension, Integer> googleDimensions = new HashMap<Analytics.Dimension, Integer>() {{
        put(Analytics.Dimension.pugpigFeed, 1);
        put(Analytics.Dimension.pugpigOrientation, 2);
        put(Analytics.Dimension.pugpigConnectivity, 3);
        put(Analytics.Dimension.pugpigSubscriberStatus, 4);
        put(Analytics.Dimension.pugpigEditionName, 5);
        put(Analytics.Dimension.pugpigEditionCost, 6);
        put(Analytics.Dimension.pugpigPageType, 7);
        put(Analytics.Dimension.pugpigPageNumber, 8);
        put(Analytics.Dimension.pugpigPageName, 9);
        put(Analytics.Dimension.pugpigSection, 10);
        put(Analytics.Dimension.pugpigAuthor, 11);
        put(Analytics.Dimension.pugpigURL, 12);
        put(Analytics.Dimension.pugpigError, 13);
        put(Analytics.Dimension.pugpigLayout, 14);
        put(Analytics.Dimension.pugpigOrigin, 15);
        put(Analytics.Dimension.pugpigWidgetData, 16);
        put(Analytics.Dimension.pugpigID, 17);
    }};

    /**
     * Keys starting with "pugpig" must match an enum constant's name exactly; other names throw
     * IllegalArgumentException, which is ignored. Custom-analytics keys use their "#N" slot.
     * Params must be non-null.
     */
    private void addDimensionsToEvent(final HitBuilders.HitBuilder event, final Map<String, String> params)
    {
        for (String key : params.keySet())
        {
            if (key.startsWith("pugpig"))
            {
                try
                {
                    Dimension dim = Dimension.valueOf(key);
                    Integer dimValue = googleDimensions.get(dim);
                    if (dimValue != null && dimValue < 18)
                        event.setCustomDimension(dimValue, params.get(key));
                }
                catch (IllegalArgumentException ignored)
                {
                }
            }
            else if (key.startsWith("http://schema.pugpig.com/custom_analytics/"))
            {
                int dimIndex = customDimensionIndex(key);
                if (dimIndex != -1)
                    event.setCustomDimension(dimIndex, params.get(key));
            }
        }

        // Custom-analytics user-info entries are set after the params, so for a shared slot the
        // user-info value is written last.
        Map<String, String> userInfo = App.getAuth().userInfo();

        if (userInfo != null)
        {
            // TODO: Not sure if custom dimension should be set to null in case when the item is not contained in userInfo
            // In that case we don't clear the dimension (set the value to null), we just keep the one set in tracker defaults

            for (String key : userInfo.keySet())
            {
                if (key.startsWith("http://schema.pugpig.com/custom_analytics/"))
                {
                    int dimIndex = customDimensionIndex(key);
                    if (dimIndex != -1)
                        event.setCustomDimension(dimIndex, userInfo.get(key));
                }
            }
        }
    }
}
