package com.altero.pugpig.net.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.altero.pugpigbolt.domain.BoltConfig;

/**
 * Signs in on the provider's web page (the config's sign_in_url, which carries whatever the page
 * needs to know, such as where to redirect). The page ends by redirecting to the configured
 * callback, callback_scheme://callback_host/callback_path?..., which reaches the app as a deep
 * link; the subclass then reads the token from that URL.
 */
public abstract class WebLoginProvider implements LoginProvider {

    protected Uri requestUri;
    protected final String redirectUrlTokenParameterName;
    private final Uri callbackUri;
    private CompletionHandler pendingCompletion;

    public WebLoginProvider(BoltConfig.WebAuthConfig params) {
        requestUri = Uri.parse(params.signInURL.toExternalForm());
        redirectUrlTokenParameterName = params.callbackParamName;
        callbackUri = new Uri.Builder().scheme(params.callbackScheme).authority(params.callbackHost).path(params.callbackPath).build();
    }

    @Override
    public Intent loginWithCompletionHandler(Context context, CompletionHandler completion) {
        // Only the latest sign-in is finished by the callback.
        pendingCompletion = completion;
        return new Intent(Intent.ACTION_VIEW, requestUri);
    }

    /**
     * An empty callback host or path in the config matches any.
     */
    @Override
    public boolean isRedirectUrl(Uri url) {
        return callbackUri.getScheme().equalsIgnoreCase(url.getScheme())
                && (TextUtils.isEmpty(callbackUri.getHost()) || callbackUri.getHost().equalsIgnoreCase(url.getHost()))
                && (TextUtils.isEmpty(callbackUri.getPath()) || callbackUri.getPath().equals(url.getPath()));
    }

    @Override
    public boolean handleRedirectUrl(Uri url) {
        if (pendingCompletion == null || !isRedirectUrl(url)) {
            return false;
        }
        final CompletionHandler completion = pendingCompletion;
        pendingCompletion = null;
        continueWithCallbackUrl(url.toString(), completion);
        return true;
    }

    protected abstract void continueWithCallbackUrl(String callbackUrl, CompletionHandler completionHandler);
}
