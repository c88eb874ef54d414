/*
 * Exercises GooglePlayAuthorisation's server verification of store purchases, acting on the
 * instance that Auth holds, which it reaches through reflection. pay builds a Play purchase as
 * JSON and records it with StoreTesting as owned. It then delivers the purchase through
 * onPurchasesUpdated with an OK result, the entry point a finished purchase flow uses.
 * Verification ends after the server answers, so each test polls with StoreTesting.until before
 * checking store authorisation, the subscription message, allowed issues and which stories stay
 * locked.
 */
package com.altero.pugpig.net.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.StoreTesting;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.net.Auth;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * Verification of store purchases against the stand-in server. The store stand-in answers unpaid;
 * here, as the one exception, the test records a purchase that it built as paid and hands it to
 * GooglePlayAuthorisation as Play does at the end of a purchase flow.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayAuthorisationTest {
    /**
     * Milliseconds in one day; 40 * DAY puts a purchase 3,456,000,000 ms in the past.
     */
    private static final long DAY = 86_400_000L;

    /**
     * Reads Auth's private googlePlayAuthorisation field, so the tests drive the same object the
     * app uses rather than a new one.
     */
    private static GooglePlayAuthorisation googlePlay() throws Exception {
        Field field = Auth.class.getDeclaredField("googlePlayAuthorisation");
        field.setAccessible(true);
        return (GooglePlayAuthorisation) field.get(App.getAuth());
    }

    /** A purchase the store holds as paid, handed to the app as the end of a purchase flow. */
    private static void pay(String type, String sku, long purchaseTime) throws Exception {
        // The order id and token are built from the sku, so each sku gets its own token, e.g.
        // sample_monthly gives token-sample_monthly.
        String json = new JSONObject().put("orderId", "GPA.test-" + sku).put("packageName", App.getContext().getPackageName())
                .put("productId", sku).put("purchaseTime", purchaseTime).put("purchaseState", 0)
                .put("purchaseToken", "token-" + sku).put("acknowledged", false).toString();
        // Recorded as owned before the callback, so the store's record and the purchase delivered
        // below carry the same JSON and signature.
        StoreTesting.own(type, json, "test-signature");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // The Purchase is built from that same JSON and signature and passed as a one-element list
        // with an OK result.
        googlePlay().onPurchasesUpdated(ok, Collections.singletonList(new Purchase(json, "test-signature")));
    }

    @Test
    public void paidSubscriptionVerifiedByTheServerUnlocksStories() throws Exception {
        // The paywall text must be present before paying, so that its later absence shows the
        // unlock.
        AppRunner runner = StoreTesting.open("https://localhost:8443/articles/latest/inside-the-newsroom.html");
        assertNotNull(AppRunner.find(runner.top().getWindow().getDecorView(), "This story is for subscribers."));

        // A purchase time of now keeps the subscription inside its period.
        pay("subs", "sample_monthly", System.currentTimeMillis());
        // Polled because store authorisation is set only after the server's verify answer arrives.
        assertTrue(StoreTesting.until(runner, () -> App.getAuth().isAuthorisedByStore()));
        // A story in another feed shows that the unlock is not limited to the open article.
        assertFalse(new Story(StoreTesting.story("members", "letter-from-the-editor")).isLocked());
        // The open page updates after the authorisation changes, so its paywall text is polled for
        // until it is gone.
        assertTrue(StoreTesting.until(runner, () -> AppRunner.find(runner.top().getWindow().getDecorView(), "This story is for subscribers.") == null));
    }

    @Test
    public void endedSubscriptionIsInactiveWithTheServersMessageAndASinglePurchaseOpensOnlyItsFeed() throws Exception {
        AppRunner runner = StoreTesting.open(null);
        GooglePlayAuthorisation googlePlay = googlePlay();
        // A subscription bought 40 days back is only recorded as owned, never delivered through
        // onPurchasesUpdated, so it reaches verification only from the store's record.
        StoreTesting.own("subs", new JSONObject().put("productId", "sample_monthly").put("purchaseState", 0)
                .put("purchaseTime", System.currentTimeMillis() - 40 * DAY).put("purchaseToken", "token-old").toString(), "test-signature");
        // This single edition bought now is what sets off verification.
        pay("inapp", "sample_edition_2024_05", System.currentTimeMillis());

        // The message comes from the server's answer, and the test waits for it.
        assertTrue(StoreTesting.until(runner, () -> "Your Google Play subscription has ended.".equals(googlePlay.subscriptionMessage())));
        assertFalse(googlePlay.hasPurchasedSubscription());
        // Only the single purchase's sku is allowed; the ended subscription adds none.
        assertEquals(Collections.singletonList("sample_edition_2024_05"), googlePlay.allowedIssues());
        assertNull(googlePlay.userInfo());
        // The bought edition's feed opens while the next edition's feed stays locked.
        assertFalse(new Story(StoreTesting.story("edition-2024-05", "long-read")).isLocked());
        assertTrue(new Story(StoreTesting.story("edition-2024-06", "allotments")).isLocked());
    }
}
