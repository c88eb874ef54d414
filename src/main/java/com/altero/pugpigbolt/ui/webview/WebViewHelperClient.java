package com.altero.pugpigbolt.ui.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.UriUtils;

import java.net.URL;

/**
 * Generic WebViewHelperClient methods. Both the old and new WebViewClient callbacks are
 * funnelled into onWebViewUrlLoading and onWebViewReceivedError, which subclasses can override.
 *
 */
public class WebViewHelperClient extends WebViewClient {

    public boolean onWebViewUrlLoading(WebView view, String url) {
        return false;
    }

    public void onWebViewReceivedError(WebView view, int errorCode, String description, String failingUrl) { }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return onWebViewUrlLoading(view, request.getUrl().toString());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        onWebViewReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (request != null && errorResponse != null && request.getUrl() != null) {
            onWebViewReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return onWebViewUrlLoading(view, url);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        onWebViewReceivedError(view, errorCode, description,failingUrl);
    }

    /**
     * Launches a URL string from a WebView using the 'external' handling policies from the app config.
     *
     * This method can be used to intercept URL requests within a WebView.
     *
     * @param activity the activity which called this method
     * @param view the webView which wants to launch the url
     * @param url a valid url string
     * @return true if the url was handled
     */
    public static boolean launchUrl(final Activity activity, final WebView view, String url) {
        // Break out immediately on null parameters
        if (activity == null || view == null || url == null) {
            return false;
        }

        url = WebViewHelper.injectConfigQueryParamsForUrl(url);

        boolean result = false;

        if (App.getConfig().isForcedExternalUrl(url)) {
            URL pageUrl = URLUtils.URLWithString(view.getUrl());
            URL urlToLaunch = URLUtils.URLWithString(url, pageUrl);
            if (urlToLaunch != null) {

                String finalURL = urlToLaunch.toExternalForm();

                if (finalURL.toLowerCase().startsWith(App.getNoxyBaseUrl().toLowerCase())) {
                    finalURL = App.getURLRewriter().sourceURL(finalURL);
                }

                Uri launchUri = Uri.parse(finalURL);
                result = UriUtils.launchUri(activity, launchUri, true);
            }
        }

        // If it was not launched externally, hand the link to the app's deep link handling.
        if (!result) {
            Uri launchUri = Uri.parse(App.getURLRewriter().sourceURL(url));
            result = App.handleDeepLink(activity, launchUri, false);

        }
        return result;
    }
}
