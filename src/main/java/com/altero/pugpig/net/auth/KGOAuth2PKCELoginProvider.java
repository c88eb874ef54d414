/*
 * Runs an OAuth 2.0 PKCE login inside the inherited web login flow, then exchanges the returned
 * code for tokens and renews them later with the stored refresh token. The login method creates a
 * fresh random code verifier, puts its SHA-256 challenge into requestUri and hands over to the
 * superclass. The callback method sends that same verifier to the token endpoint, so a callback
 * must follow the login call that set it. The callback and renewal methods both POST form bodies
 * built from the configured default parameters, return the access token, and save any new refresh
 * token in the store from getSharedPreferences.
 */
package com.altero.pugpig.net.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.altero.pugpig.net.AsynchronousDownloadCompletionHandler;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Log;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.util.JSONUtils;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configured using BoltConfig.PKCEAuthConfig parameters:
 * "tokenExchangeEndpoint" -> server endpoint for exchanging the code for a token & refresh token
 * "tokenExchangePostParams"-> POST params needed by the implementation
 */
public class KGOAuth2PKCELoginProvider extends WebLoginProvider implements RenewProvider {
    /**
     * Token endpoint that receives both the authorization_code and the refresh_token POSTs.
     */
    private final URL tokenExchangeURL;
    /**
     * Extra form fields written at the start of every token request body by
     * formBuilderWithDefaults.
     */
    private final Map<String, String> tokenExchangeQueryParams;
    /**
     * Set by each login call and read by the next token exchange; a second login overwrites it, so
     * only the latest login's callback can succeed.
     */
    private String codeVerifier = null;
    /**
     * Created lazily by getSharedPreferences; use that method, not this field.
     */
    private SharedPreferences _sharedPreferences;
    /**
     * One generator per provider, used for every code verifier.
     */
    private final SecureRandom secureRandom;

    public KGOAuth2PKCELoginProvider(final BoltConfig.PKCEAuthConfig parameters) {
        super(parameters);
        this.tokenExchangeURL = parameters.tokenExchangeEndpoint;
        this.tokenExchangeQueryParams = parameters.tokenExchangePostParams;
        this.secureRandom = new SecureRandom();
    }

    /**
     * The refresh_token is kept in EncryptedSharedPreferences and migrated there from the
     * regular SharedPreferences. If the encrypted store can't be created, the regular
     * SharedPreferences are used instead.
     */
    private SharedPreferences getSharedPreferences() {
        // The store is opened and the migration runs at most once per provider, because the result
        // is cached in the field.
        if (_sharedPreferences == null) {
            try {
                _sharedPreferences = EncryptedSharedPreferences.create(
                        "oidc_store",
                        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                        App.getContext(),
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
                // The plain-store token is copied only when the encrypted store has none, so a
                // token already in the encrypted store is never overwritten by an older plain one.
                if (_sharedPreferences.getString("refresh_token", null) == null) {
                    final String refreshToken = App.getSharedPreferences().getString("refresh_token", null);
                    if (refreshToken != null)
                        _sharedPreferences.edit().putString("refresh_token", refreshToken).commit();
                }
                // Runs whether or not anything was copied, so after the first successful open the
                // plain store no longer holds a refresh_token.
                App.getSharedPreferences().edit().remove("refresh_token").commit();
            } catch (GeneralSecurityException | IOException ex) {
                App.trackNonFatalException(ex);
                // In this fallback the plain store is left as it is, so an existing refresh_token
                // there stays readable.
                _sharedPreferences = App.getSharedPreferences();
            }
        }
        return _sharedPreferences;
    }

    @Override
    public Intent loginWithCompletionHandler(final Context context,
                                             final LoginProvider.CompletionHandler completion) {
        // 32 random bytes encoded as unpadded URL-safe Base64 give a 43-character verifier; its
        // 32-byte SHA-256 digest also encodes to 43 characters as the challenge.
        byte[] codeDigest;
        {
            // Create a code verifier and its SHA-256 digest
            byte codeVerifierBuffer[] = new byte[32];
            secureRandom.nextBytes(codeVerifierBuffer);
            codeVerifier = Base64.encodeToString(codeVerifierBuffer, Base64.NO_PADDING + Base64.NO_WRAP + Base64.URL_SAFE);
            codeDigest = DataUtils.SHA256Digest(codeVerifier.getBytes());
        }
        String codeChallenge = Base64.encodeToString(codeDigest, Base64.NO_PADDING + Base64.NO_WRAP + Base64.URL_SAFE);

        Uri.Builder uriBuilder = requestUri.buildUpon();
        // Replace any existing code_challenge with the newly generated one
        uriBuilder.clearQuery();
        // getQueryParameterNames returns each name once and getQueryParameter gives its first
        // value, so a name repeated in the query is rebuilt with only its first value.
        for (final String queryParam : requestUri.getQueryParameterNames())
            if (!queryParam.equals("code_challenge")) {
                uriBuilder.appendQueryParameter(queryParam, requestUri.getQueryParameter(queryParam));
            }
        uriBuilder.appendQueryParameter("code_challenge", codeChallenge);
        // requestUri is the inherited field, so the superclass login below opens the page with the
        // new challenge.
        requestUri = uriBuilder.build();

        return super.loginWithCompletionHandler(context, completion);
    }

    @Override
    protected void continueWithCallbackUrl(final String callbackUrl,
                                           final LoginProvider.CompletionHandler completion) {
        // getQueryParameter returns null when the callback has no code parameter.
        String authCode = Uri.parse(callbackUrl).getQueryParameter("code");

        final URLRequest request = new URLRequest(tokenExchangeURL);
        request.setHTTPMethod("POST");
        final Uri.Builder formBuilder = formBuilderWithDefaults();
        formBuilder.appendQueryParameter("grant_type", "authorization_code");
        formBuilder.appendQueryParameter("code", authCode);
        formBuilder.appendQueryParameter("code_verifier", codeVerifier);
        // The body is the encoded query string, defaults first, for example
        // "k=v&grant_type=authorization_code&code=...&code_verifier=...".
        request.setHTTPBody(StringUtils.stringDataUsingEncoding(formBuilder.build().getEncodedQuery(), "UTF-8"));

        new AsynchronousDownloader().initWithRequest(request, new AsynchronousDownloadCompletionHandler() {
            @Override
            public void run(final URLResponse response, final byte[] data, final Exception exception) {
                if (exception != null) {
                    Log.log("PKCE login error: %s", exception.getLocalizedMessage());
                    completion.run(null, exception);
                    return;
                }
                if (data == null) {
                    Log.log("PKCE login error: empty response");
                    completion.run(null, new Exception("No data"));
                    return;
                }
                final String accessToken;
                try {
                    final JSONObject responseJSON = new JSONObject(new String(data));
                    // getString throws JSONException when access_token is missing, so the
                    // completion gets that error and no refresh token is saved.
                    accessToken = responseJSON.getString("access_token");
                    // Store the refresh token if the response includes one
                    final String refreshToken = JSONUtils.string(responseJSON, "refresh_token", null);
                    if (refreshToken != null) {
                        // commit writes synchronously on the download callback thread, so the
                        // token is stored before the completion runs.
                        getSharedPreferences().edit().putString("refresh_token", refreshToken).commit();
                    }
                } catch (JSONException parseEx) {
                    completion.run(null, parseEx);
                    return;
                }

                completion.run(accessToken, null);
            }
        });
    }

    @Override
    public void renewTokenWithCompletionHandler(final String accessToken, final RenewProvider.CompletionHandler completion) {
        final String refreshToken = getSharedPreferences().getString("refresh_token", null);
        // A missing or empty token ends at once with a message and no exception, and nothing is
        // sent to the network.
        if (refreshToken == null || refreshToken.length() == 0) {
            completion.run(null, "No refresh_token", null);
            return;
        }

        final URLRequest request = new URLRequest(tokenExchangeURL);
        request.setHTTPMethod("POST");
        final Uri.Builder formBuilder = formBuilderWithDefaults();
        formBuilder.appendQueryParameter("grant_type", "refresh_token");
        formBuilder.appendQueryParameter("refresh_token", refreshToken);
        request.setHTTPBody(StringUtils.stringDataUsingEncoding(formBuilder.build().getEncodedQuery(), "UTF-8"));

        new AsynchronousDownloader().initWithRequest(request, new AsynchronousDownloadCompletionHandler() {
            @Override
            public void run(URLResponse response, byte[] data, Exception exception) {
                if (exception != null) {
                    Log.log("PKCE renew error: %s", exception.getLocalizedMessage());
                    completion.run(null, null, exception);
                    return;
                }
                if (data == null) {
                    Log.log("PKCE renew error: empty response");
                    completion.run(null, null, new Exception("No data"));
                    return;
                }
                final String accessToken;
                try {
                    final JSONObject responseJSON = new JSONObject(new String(data));
                    // As in the login exchange, a response without access_token reports the
                    // JSONException and keeps the old refresh token.
                    accessToken = responseJSON.getString("access_token");
                    // Store the refresh token if the response includes one
                    final String refreshToken = JSONUtils.string(responseJSON, "refresh_token", null);
                    // If the server does not rotate the refresh token, the stored one is kept and
                    // reused on the next renewal.
                    if (refreshToken != null) {
                        getSharedPreferences().edit().putString("refresh_token", refreshToken).commit();
                    }
                } catch (JSONException parseEx) {
                    completion.run(null, null, parseEx);
                    return;
                }

                completion.run(accessToken, null, null);
            }

        });
    }

    /**
     * Returns a new builder each call, so appended grant fields never build up across requests;
     * field order follows the map's iteration order.
     */
    private Uri.Builder formBuilderWithDefaults() {
        final Uri.Builder formBuilder = new Uri.Builder();
        for (Map.Entry<String, String> param : tokenExchangeQueryParams.entrySet())
            formBuilder.appendQueryParameter(param.getKey(), param.getValue());
        return formBuilder;
    }

}
