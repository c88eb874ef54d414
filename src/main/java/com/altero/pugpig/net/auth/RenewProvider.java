package com.altero.pugpig.net.auth;

/**
 * A login provider that can give a new access token for one that is no longer accepted.
 */
public interface RenewProvider {

    interface CompletionHandler {
        /**
         * Gets the new access token, or null with the reason as a message or an exception.
         */
        void run(String accessToken, String errorMessage, Exception error);
    }

    void renewTokenWithCompletionHandler(String accessToken, CompletionHandler completion);
}
