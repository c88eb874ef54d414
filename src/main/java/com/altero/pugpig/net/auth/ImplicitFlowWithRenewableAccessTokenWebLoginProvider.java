/*
 * Completes a web login by reading the access token from the callback URL's query parameter named
 * redirectUrlTokenParameterName; the handler receives null when that parameter is absent.
 */
package com.altero.pugpig.net.auth;

import android.net.Uri;

import com.altero.pugpigbolt.domain.BoltConfig;

public class ImplicitFlowWithRenewableAccessTokenWebLoginProvider extends WebLoginProvider {

    public ImplicitFlowWithRenewableAccessTokenWebLoginProvider(BoltConfig.WebAuthConfig params) {
        super(params);
    }

    @Override
    protected void continueWithCallbackUrl(String url, CompletionHandler completionHandler) {
        Uri parsed = Uri.parse(url);

        String accessToken = parsed.getQueryParameter(redirectUrlTokenParameterName);

        completionHandler.run(accessToken, null);
    }
}
