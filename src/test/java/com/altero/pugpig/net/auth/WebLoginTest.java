/*
 * Drives web sign-in end to end against a local server. The app opens its sign-in page outside
 * itself, the test posts that page's form as a browser would, and the redirect target is handed
 * back to the app as its callback. A shared helper runs this for the PKCE and implicit variants
 * with a short token lifetime, then checks that the next verification renews the token. A further
 * test fakes a current Google Play subscription by reflection and checks that linking posts it to
 * the server and that the server's refusal is shown. The server's state is reset after each test.
 */
package com.altero.pugpig.net.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.StringUtils;
import com.android.billingclient.api.PurchaseHistoryRecord;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

/**
 * Sign-in on the stand-in's web login page (stubs/server/variants/weblogin-*.json), which ends at the
 * app's callback URL boltsample://auth/callback. The test plays the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {
    private static final String STAND_IN = "https://localhost:8443";
    /**
     * Token lifetime set on the server, in seconds; the wait below is TOKEN_SECONDS * 1000 + 1000
     * = 9000 ms, one second past expiry.
     */
    private static final int TOKEN_SECONDS = 8;

    @After
    public void resetStandIn() throws IOException {
        // Resetting after each test keeps token lifetimes and linked accounts from one test out of
        // the next.
        standIn("/_stub/reset");
    }

    /**
     * Performs a GET and returns the whole body; the \A delimiter makes the Scanner yield it as
     * one token, and an empty body makes next() throw NoSuchElementException.
     */
    private static String standIn(String path) throws IOException {
        try (InputStream in = new URL(STAND_IN + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Passes the launcher's gates and opens Settings. */
    private static AppRunner toSettings(AppRunner runner) {
        runner.passGates();
        return runner.tap(StringUtils.getNamedLocalisableString("menu_settings"));
    }

    /**
     * The browser's part: the sign-in page that the app opened posts its form with the test account,
     * and the sign-in service redirects to the app's callback URL.
     */
    private static Uri signInOnTheWeb(AppRunner runner) throws IOException {
        // The last intent the app sent outside holds the sign-in page; every query parameter of
        // that page is copied into the form unchanged before the credentials are added.
        Uri page = runner.outside.get(runner.outside.size() - 1).getData();
        Uri.Builder form = new Uri.Builder();
        for (String name : page.getQueryParameterNames()) {
            form.appendQueryParameter(name, page.getQueryParameter(name));
        }
        form.appendQueryParameter("email", "reader@example.com").appendQueryParameter("password", "sample-pass");
        // The form goes to the authorize path on the same scheme and authority as the page.
        HttpURLConnection post = (HttpURLConnection) new URL(page.getScheme() + "://" + page.getEncodedAuthority() + "/auth/weblogin/authorize").openConnection();
        // Redirects are not followed, so the 302's Location, the app's callback, can be read
        // instead of fetched.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        // Writing a body with doOutput set makes the request a POST; the body is the encoded query
        // of the built URI.
        post.getOutputStream().write(form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
        assertEquals(302, post.getResponseCode());
        return Uri.parse(post.getHeaderField("Location"));
    }

    private void signInThroughTheCallbackAndRenew(String variant) throws Exception {
        // The lifetime is shortened before the app starts, so the token issued at sign-in already
        // has it.
        standIn("/_stub/state?token_ttl=" + TOKEN_SECONDS);
        AppRunner runner = toSettings(AppRunner.withVariant(variant).start(null));
        runner.tap(StringUtils.getLocalisableString(R.string.settings_sign_in));
        // view hands the callback back to the app as an incoming link, and sign-in completes from
        // it.
        runner.view(signInOnTheWeb(runner));
        assertTrue(App.getAuth().isAuthorisedByThirdParty() && App.getAuth().hasAccess());

        // the token expires; the next verification (each return to the foreground) renews it
        String token = App.getAuth().activeThirdPartyToken();
        // One second past the lifetime makes sure the token has expired before verifying.
        Thread.sleep(TOKEN_SECONDS * 1000 + 1000);
        App.getAuth().verifySubscriptions();
        // Settling lets the renewal and verification answers arrive before the checks.
        runner.settle();
        assertTrue(App.getAuth().isAuthorisedByThirdParty() && App.getAuth().hasAccess());
        // A different token shows that the expired one was renewed rather than reused.
        assertNotEquals(token, App.getAuth().activeThirdPartyToken());
    }

    @Test
    public void pkceSignInCompletesThroughTheCallbackAndRenewsItsToken() throws Exception {
        signInThroughTheCallbackAndRenew("weblogin-pkce");
    }

    @Test
    public void implicitSignInCompletesThroughTheCallbackAndRenewsItsToken() throws Exception {
        signInThroughTheCallbackAndRenew("weblogin-implicit");
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Google Play, whose billing service can't be had here, set by the test to hold a current
     * purchase of the sample_monthly subscription.
     */
    @SuppressWarnings("unchecked")
    private static void payGooglePlay() throws Exception {
        GooglePlayAuthorisation store = (GooglePlayAuthorisation) field(App.getAuth(), "googlePlayAuthorisation");
        // Both flags are set by reflection, so the store counts as available and subscribed
        // without any billing connection.
        for (String flag : new String[] {"storeAvailable", "subscriptionActive"}) {
            Field field = GooglePlayAuthorisation.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(store, true);
        }
        JSONObject purchase = new JSONObject().put("productId", "sample_monthly").put("purchaseToken", "test-purchase")
                .put("purchaseTime", System.currentTimeMillis()).put("quantity", 1);
        ((Map<String, PurchaseHistoryRecord>) field(store, "purchaseHistory")).put("sample_monthly", new PurchaseHistoryRecord(purchase.toString(), "test-signature"));
    }

    @Test
    public void linkingASubscriptionPostsTheTokenAndTheReceipt() throws Exception {
        AppRunner runner = AppRunner.withVariant("weblogin-pkce").start(null);
        // The store is faked before Settings opens, so the link action finds the purchase.
        payGooglePlay();
        toSettings(runner);
        // Linking opens the same web sign-in; after the callback the app posts the token and the
        // receipt.
        runner.tap(StringUtils.getLocalisableString(R.string.settings_link_subscription));
        runner.view(signInOnTheWeb(runner));

        // The server's state lists the active skus linked to each account.
        JSONObject linked = new JSONObject(standIn("/_stub/state")).getJSONObject("linked");
        assertEquals("[\"sample_monthly\"]", linked.getJSONObject("reader@example.com").getJSONArray("active").toString());
        assertEquals(StringUtils.getLocalisableString(R.string.link_subscription_success), alertText(androidx.appcompat.R.id.alertTitle));

        // a receipt that holds no current purchase: the server refuses it, and says why
        ((Map<?, ?>) field(field(App.getAuth(), "googlePlayAuthorisation"), "purchaseHistory")).clear();
        // Called directly, with no web step, so the request goes out with the emptied receipt.
        App.getAuth().linkSubscription(runner.top());
        runner.settle();
        // The server's reason is shown as the dialog's message, not its title.
        assertEquals("The receipt holds no current purchase.", alertText(android.R.id.message));
    }

    private static String alertText(int id) {
        Dialog alert = ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(id)).getText().toString();
    }
}
