package com.altero.pugpig.net.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpig.net.AsynchronousDownloadCompletionHandler;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Log;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpig.util.XMLDOMParser;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * The Pugpig account. A sign-in, with the subscriber's form data or through a LoginProvider, gets
 * a token; the token's subscription is then verified with the auth server. The requests, to the
 * URL templates given to initWithName, each with the default params ("&uuid=<device id>"), are
 * answered with HTTP 200 and XML; a request that fails keeps the last verified state.
 * - sign_in/?<form data> (GET) answers {@code <token>TOKEN</token>}; any other answer (such as
 *   an empty {@code <token/>} for a wrong password) is a failed sign-in.
 * - verify_subscription/?token=TOKEN (GET) answers
 *   {@code <subscription state="active|inactive|suspended" message="..."><issues><issue>ID</issue>
 *   </issues><userinfo><category ...>...</category></userinfo></subscription>}, as the Google Play
 *   verification does; issues, message and userinfo are optional. Another state (such as
 *   "invalid") means that the token is no longer accepted: it is renewed, and the account is
 *   signed out if that fails.
 * - renew_token/?token=TOKEN (GET) answers like sign_in; a LoginProvider that is a RenewProvider
 *   renews its own tokens instead.
 * - the receipt registration endpoint takes a POST of token=TOKEN&receipt=<Base64 receipts>, and
 *   answers an HTTP error when it does not link them.
 * A sign-in holds once its token verifies; a subscription that is neither active nor holds issues
 * fails it as expired. The token and the last verified state are kept in UserDefaults under the
 * provider's name.
 */
public class PugpigAuthorisation implements Authorisation {

    public interface PugpigAuthorisationLoginCompletionHandler {
        /**
         * Runs on the main thread, with null after a successful sign-in.
         */
        void run(AuthError error);
    }

    private static final String ProviderName = "pugpig";

    public LoginProvider loginProvider;
    public String registerReceiptEndpoint;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String name;
    private String signInUrl;
    private String renewTokenUrl;
    private String verifyUrl;
    private String defaultParams = "";

    private String token;
    private boolean subscriptionActive;
    private ArrayList<String> allowedIssues;
    private String subscriptionMessage;
    private Dictionary userInfo;

    /**
     * The URLs are format templates whose "%s" takes the form data or the token.
     */
    public void initWithName(String name, String signInUrl, String renewTokenUrl, String verifyUrl, String customIconTagsUrl, String registerReceiptUrl) {
        this.name = name;
        this.signInUrl = signInUrl;
        this.renewTokenUrl = renewTokenUrl;
        this.verifyUrl = verifyUrl;
        this.registerReceiptEndpoint = registerReceiptUrl;

        UserDefaults defaults = new UserDefaults();
        token = defaults.stringForKey(key("KGPPToken"));
        subscriptionActive = defaults.boolForKey(key("KGPPSubscriptionActive"));
        allowedIssues = defaults.stringsForKey(key("KGPPAllowedIssues"));
        subscriptionMessage = defaults.stringForKey(key("KGPPSubscriptionMessage"));
        userInfo = defaults.dictionaryForKey(key("KGPPUserInfo"));
    }

    @Override
    public void setDefaultParams(String params) {
        defaultParams = params;
    }

    public boolean hasLoggedIn() {
        return !TextUtils.isEmpty(token);
    }

    public String activeToken() {
        return token;
    }

    @Override
    public boolean hasPurchasedSubscription() {
        return subscriptionActive;
    }

    /**
     * Without a list of allowed issues an active subscription allows every product.
     */
    @Override
    public boolean hasPurchasedProductIdentifier(String productIdentifier) {
        return (allowedIssues == null) ? subscriptionActive : allowedIssues.contains(productIdentifier);
    }

    public String subscriptionMessage() {
        return subscriptionMessage;
    }

    public Dictionary userInfo() {
        return userInfo;
    }

    public void loginWithSubscriberData(Dictionary subscriberData, final PugpigAuthorisationLoginCompletionHandler completionHandler) {
        Uri.Builder query = new Uri.Builder();
        for (String key : subscriberData.allKeys()) {
            query.appendQueryParameter(key, (String) subscriberData.objectForKey(key));
        }
        get(String.format(signInUrl, query.build().getEncodedQuery()) + defaultParams, (response, data, error) -> {
            String newToken = (error == null && data != null) ? tokenFromAnswer(data) : null;
            if (newToken != null) {
                loginWithToken(newToken, completionHandler);
            } else {
                Log.log("Pugpig - sign in failed: %s", error != null ? error.getLocalizedMessage() : "no token");
                loginFailed(error != null ? networkError(error) : new AuthError(AuthError.SIGN_IN_FAILED), null, completionHandler);
            }
        });
    }

    public Intent loginIntent(Context ctx, final PugpigAuthorisationLoginCompletionHandler completionHandler) {
        return loginProvider.loginWithCompletionHandler(ctx, (accessToken, error) -> {
            if (!TextUtils.isEmpty(accessToken)) {
                loginWithToken(accessToken, completionHandler);
            } else {
                Log.log("Pugpig - web sign in failed: %s", error != null ? error.getLocalizedMessage() : "no token");
                AuthError authError = new AuthError(AuthError.SIGN_IN_FAILED);
                if (error instanceof IOException) {
                    authError = networkError(error);
                } else if (error != null) {
                    authError = new AuthError(AuthError.UNKNOWN, error);
                }
                loginFailed(authError, null, completionHandler);
            }
        });
    }

    public boolean isRedirectUrl(Uri url) {
        return loginProvider != null && loginProvider.isRedirectUrl(url);
    }

    public boolean handleAuthorisationRedirectUrl(Context ctx, Uri url) {
        return loginProvider != null && loginProvider.handleRedirectUrl(url);
    }

    public void logout() {
        setState(null, null);
    }

    /**
     * Verifies the signed-in account's subscription again; listeners hear of a change through an
     * AuthorisationUpdated broadcast of type login. A failed request leaves the last known state.
     */
    public void updateSubscriptionStateIfPossible() {
        if (hasLoggedIn()) {
            verify(token, true);
        }
    }

    /**
     * Posts the token and the store receipt to the receipt registration endpoint. The completion
     * runs on the main thread with the error, or null once the server took them.
     */
    public void linkTokenAndReceiptWithServer(String receipt, final IRunnableWith<Exception> completionHandler) {
        URLRequest request;
        try {
            request = new URLRequest(new URL(registerReceiptEndpoint));
        } catch (MalformedURLException e) {
            completionHandler.run(e);
            return;
        }
        Uri.Builder body = new Uri.Builder();
        body.appendQueryParameter("token", token);
        if (!TextUtils.isEmpty(receipt)) {
            body.appendQueryParameter("receipt", Base64.encodeToString(StringUtils.stringDataUsingEncoding(receipt, "UTF-8"), Base64.NO_WRAP));
        }
        request.setHTTPMethod("POST");
        request.setHTTPBody(StringUtils.stringDataUsingEncoding(body.build().getEncodedQuery(), "UTF-8"));
        new AsynchronousDownloader().initWithRequest(request, (response, data, error) -> mainHandler.post(() -> {
            Exception refused = error;
            // A server that did not take them answers with an HTTP error, and may say why.
            if (error == null && response.getStatusCode() >= 400) {
                Subscription answer = (data != null) ? Subscription.fromAnswer(data) : null;
                refused = new IOException((answer != null && !TextUtils.isEmpty(answer.message)) ? answer.message : "HTTP " + response.getStatusCode());
            }
            completionHandler.run(refused);
            // The linked receipt can change what the account allows.
            if (refused == null) {
                updateSubscriptionStateIfPossible();
            }
        }));
    }

    private void loginWithToken(final String newToken, final PugpigAuthorisationLoginCompletionHandler completionHandler) {
        get(String.format(verifyUrl, Uri.encode(newToken)) + defaultParams, (response, data, error) -> {
            Subscription subscription = (data != null) ? Subscription.fromAnswer(data) : null;
            if (error != null || subscription == null || !subscription.isVerified()) {
                loginFailed(error != null ? networkError(error) : new AuthError(AuthError.UNKNOWN), null, completionHandler);
            } else if (!subscription.allowsAccess()) {
                loginFailed(new AuthError(AuthError.SUBSCRIPTION_EXPIRED), subscription.message, completionHandler);
            } else {
                mainHandler.post(() -> {
                    setState(newToken, subscription);
                    completionHandler.run(null);
                });
            }
        });
    }

    /**
     * A failed sign-in leaves the account signed out. The server's message, if any, is kept for
     * Auth to show, until the next change.
     */
    private void loginFailed(final AuthError error, final String message, final PugpigAuthorisationLoginCompletionHandler completionHandler) {
        mainHandler.post(() -> {
            setState(null, null);
            subscriptionMessage = message;
            completionHandler.run(error);
        });
    }

    private void verify(final String verifiedToken, final boolean renewIfRejected) {
        get(String.format(verifyUrl, Uri.encode(verifiedToken)) + defaultParams, (response, data, error) -> {
            Subscription subscription = (error == null && data != null) ? Subscription.fromAnswer(data) : null;
            if (subscription == null) {
                Log.log("Pugpig - verify subscription failed: %s", error != null ? error.getLocalizedMessage() : "no answer");
            } else if (subscription.isVerified()) {
                updateState(verifiedToken, verifiedToken, subscription);
            } else if (renewIfRejected) {
                renew(verifiedToken);
            } else {
                updateState(verifiedToken, null, null);
            }
        });
    }

    private void renew(final String oldToken) {
        if (loginProvider instanceof RenewProvider) {
            ((RenewProvider) loginProvider).renewTokenWithCompletionHandler(oldToken, (newToken, errorMessage, error) -> {
                if (!TextUtils.isEmpty(newToken)) {
                    renewed(oldToken, newToken);
                } else if (!(error instanceof IOException)) {
                    Log.log("Pugpig - renew token refused: %s", error != null ? error.getLocalizedMessage() : errorMessage);
                    updateState(oldToken, null, null);
                }
            });
        } else {
            get(String.format(renewTokenUrl, Uri.encode(oldToken)) + defaultParams, (response, data, error) -> {
                if (error == null && data != null) {
                    String newToken = tokenFromAnswer(data);
                    if (newToken != null) {
                        renewed(oldToken, newToken);
                    } else {
                        Log.log("Pugpig - renew token refused");
                        updateState(oldToken, null, null);
                    }
                }
            });
        }
    }

    private void renewed(final String oldToken, final String newToken) {
        mainHandler.post(() -> {
            if (oldToken.equals(token)) {
                token = newToken;
                save();
                verify(newToken, false);
            }
        });
    }

    /**
     * Applies the answer for the token that was checked, unless the account changed meanwhile, and
     * tells the listeners when access or user info changed. A null new token signs out.
     */
    private void updateState(final String checkedToken, final String newToken, final Subscription subscription) {
        mainHandler.post(() -> {
            if (checkedToken.equals(token) && setState(newToken, subscription)) {
                Bundle bundle = new Bundle();
                bundle.putString("provider", ProviderName);
                bundle.putSerializable("type", ChangeType.login);
                AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(App.getContext()),
                        AppBroadcastReceiver.Action.AuthorisationUpdated, bundle);
            }
        });
    }

    /**
     * Returns whether the sign-in, access or user info changed.
     */
    private boolean setState(String newToken, Subscription subscription) {
        boolean active = (subscription != null) && subscription.isActive();
        ArrayList<String> issues = (subscription != null) ? subscription.issues : null;
        Dictionary info = (subscription != null) ? subscription.userInfo : null;
        boolean changed = !Objects.equals(newToken, token) || active != subscriptionActive || !Objects.equals(issues, allowedIssues)
                || !Objects.equals(info != null ? info.map : null, userInfo != null ? userInfo.map : null);

        token = newToken;
        subscriptionActive = active;
        allowedIssues = issues;
        subscriptionMessage = (subscription != null) ? subscription.message : null;
        userInfo = info;
        save();
        return changed;
    }

    private void save() {
        UserDefaults defaults = new UserDefaults();
        defaults.setObject(token, key("KGPPToken"));
        defaults.setBool(subscriptionActive, key("KGPPSubscriptionActive"));
        defaults.setObject(allowedIssues, key("KGPPAllowedIssues"));
        defaults.setObject(subscriptionMessage, key("KGPPSubscriptionMessage"));
        defaults.setObject(userInfo, key("KGPPUserInfo"));
        defaults.synchronize();
    }

    private String key(String prefix) {
        return prefix + name;
    }

    private static AuthError networkError(Exception error) {
        return new AuthError(App.getDevice().isConnected() ? AuthError.NETWORK_FAILURE : AuthError.NO_INTERNET_CONNECTION, error);
    }

    private static void get(String url, AsynchronousDownloadCompletionHandler completionHandler) {
        try {
            new AsynchronousDownloader().initWithRequest(new URLRequest(new URL(url)), completionHandler);
        } catch (MalformedURLException e) {
            completionHandler.run(null, null, e);
        }
    }

    private static String tokenFromAnswer(byte[] data) {
        XMLDOMParser parser = (XMLDOMParser) new XMLDOMParser().initWithData(data);
        String token = (parser != null) ? parser.stringFromQuery("/token") : null;
        return TextUtils.isEmpty(token) ? null : token.trim();
    }

    /**
     * A verify_subscription answer.
     */
    static class Subscription {
        final String state;
        final String message;
        final ArrayList<String> issues;
        final Dictionary userInfo;

        private Subscription(XMLDOMParser parser, String state) {
            this.state = state;
            message = parser.stringFromQuery("/subscription/@message");
            ArrayList<String> allowed = null;
            if (parser.stringFromQuery("/subscription/issues") != null) {
                allowed = GooglePlayAuthorisation.stringsFromXPath("/subscription/issues/issue", parser);
                if (allowed == null) {
                    allowed = new ArrayList<>();
                }
            }
            issues = allowed;
            userInfo = (parser.stringFromQuery("/subscription/userinfo") != null) ? parser.categoriesFromQuery("/subscription/userinfo/category") : null;
        }

        /**
         * Null when the answer is no subscription document.
         */
        static Subscription fromAnswer(byte[] data) {
            XMLDOMParser parser = (XMLDOMParser) new XMLDOMParser().initWithData(data);
            String state = (parser != null) ? parser.stringFromQuery("/subscription/@state") : null;
            return (state != null) ? new Subscription(parser, state) : null;
        }

        /**
         * False when the server no longer accepts the token.
         */
        boolean isVerified() {
            return Arrays.asList("active", "inactive", "suspended").contains(state);
        }

        boolean isActive() {
            return "active".equals(state);
        }

        /**
         * An inactive account can still hold single issues.
         */
        boolean allowsAccess() {
            return isActive() || (issues != null && !issues.isEmpty());
        }
    }
}
