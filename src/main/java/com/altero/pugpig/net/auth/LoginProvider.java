package com.altero.pugpig.net.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Signs the user in somewhere else (a web page) and hands back an access token for the Pugpig
 * account.
 */
public interface LoginProvider {

    interface CompletionHandler {
        /**
         * Gets the access token, or null with the error (or with no error when the provider gave
         * no token).
         */
        void run(String accessToken, Exception error);
    }

    /**
     * Returns the intent that starts the sign-in; the completion runs once the sign-in comes back.
     */
    Intent loginWithCompletionHandler(Context context, CompletionHandler completion);

    boolean isRedirectUrl(Uri url);

    /**
     * Finishes the sign-in started last with the URL it was redirected to. False when the URL is
     * not this provider's callback or no sign-in is waiting for it.
     */
    boolean handleRedirectUrl(Uri url);
}
