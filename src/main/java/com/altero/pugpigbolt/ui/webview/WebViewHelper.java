package com.altero.pugpigbolt.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.AudioUtil;
import com.altero.pugpigbolt.util.FileUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Provides WebView utility methods.
 *
 * These helper methods are used internally to ensure that the WebView
 * inside the app is correctly configured with:
 *
 *  a) proper file caching and scaling settings
 *  b) proper JavaScript interfaces set up
 *  c) a user-agent string that contains Bolt Android branding
 *  d) helper methods to inspect the URL to determine if it may use the bridge
 */

public class WebViewHelper {

    private static String userAgent;  // Keep a static cache of this once retrieved once because it is unlikely to change.

    /**
     * Returns the cached foreground user agent, building it on first use.
     *
     * @return a browser like userAgent.
     */
    public static String getUserAgent() {

        if (userAgent == null) {
            userAgent = getUserAgent(false);
        }

        return userAgent;
    }

    /**
     * Builds the PugpigBolt user agent from the app version, device brand,
     * Android version, device type and device model.
     *
     * @return a browser like userAgent.
     */
    public static String getUserAgent(boolean isBackgroundDownloader) {

        Context currentContext = App.getContext();

        String brand = Build.BRAND;

        if (brand == null || brand.isEmpty()) {
            brand = Build.MANUFACTURER;
        }

        String version = "3.0.10";

        String androidVer = Build.VERSION.RELEASE;
        String modelType = currentContext.getString(R.string.device_type);

        String agent = String.format(Locale.US,
                "PugpigBolt%s %s (%s, Android %s) on %s (model %s)",
                (isBackgroundDownloader) ? "BackgroundDownloader" : "",
                version, brand, androidVer, modelType, Build.MODEL);

        return agent;
    }




    public static String getWebVersion(Context context){
      String webViewVersion = "n/a";
        try{
            if(context != null){
                WebView webView = new WebView(context);
                webViewVersion = webView.getSettings().getUserAgentString();
                webView.destroy();
            }
        }catch(Exception ex){
           //Do nothing
        }
        return webViewVersion;
    }



    /**
     * Configures caching, JavaScript, the user agent and other WebKit browser features,
     * installs the chrome client and optionally exposes the Pugpig bridge service.
     *
     * @param webView the webView to support.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void configureWebView(final Activity activity,
                                        final WebView webView,
                                        final String name,
                                        final boolean enableBridge) {
        String cachePath = App.getCacheFile("app_cache").getAbsolutePath();
        FileUtils.createDirectoryAtPath(cachePath, true);

        // Enable and Configure mobile capabilities
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // Never cache locally downloaded files.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgentString(getUserAgent());      // Applies pugpig bolt-specific user agent
        webSettings.setMediaPlaybackRequiresUserGesture(false); // Tells WebKit to auto-play mp3/video content
        webSettings.setAllowFileAccess(true);

        webSettings.setTextZoom(100);

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // Allow http content inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webSettings.setOffscreenPreRaster(true);
        }


        webView.setWebChromeClient(new WebViewHelperWebChromeClient(activity, webView, name));
        
        // Initialize the WebView option.
        webView.setBackgroundColor(Color.TRANSPARENT);

        if (enableBridge) {

            // Adds the Pugpig bridge service to expose the script with the window object.
            PugpigBridgeService pugpigBridgeService = new PugpigBridgeService() {

                /**
                 * Opens the audio player UI.
                 */
                @Override
                @JavascriptInterface
                public void openAudioPlayer() {
                    if (activity != null) {
                        AudioUtil.openAudioPlayer(activity);
                    }
                }
            };

            webView.addJavascriptInterface(pugpigBridgeService, "pugpigBridgeService");
        }


    }

    /**
     * Determines if the URL has safe host and schemes to perform pugpig bridge and javascript.
     * File based URLs, localhost URLs and URLs on the configured live domain are allowed.
     *
     * @param url a URL to check. If it cannot be parsed, it returns false.
     * @return  true if the url is safe for full javascript interaction and pugpig bridge methods.
     */
    public static boolean isBridgeSafeUrl(final String url) {
        Uri uri = Uri.parse(url);
        return (uri != null && (
                "file".equals(uri.getScheme()) ||
                "localhost".equals(uri.getHost()) ||
                App.getConfig().liveDomain.equals(uri.getHost())));
    }

    /**
     * Appends the query parameters configured for the given url, substituting the
     * "access_token" token with the active third party token (or an empty string).
     *
     * @param url an internal url source for a view article.
     * @return the url with the injected query parameters, or the url unchanged if none apply.
     */
    public static String injectConfigQueryParamsForUrl(String url) {
        HashMap<String, String> queryItems = App.getConfig().getInjectedQueryParamsForUrl(url);
        if (!queryItems.isEmpty()) {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            for (String key : queryItems.keySet()) {
                String injectedValue = StringUtils.stringWithSubstitutions(queryItems.get(key),
                        token -> {
                            if ("access_token".equals(token)) {
                                String userAccessToken = App.getAuth().activeThirdPartyToken();
                                token = userAccessToken != null ? userAccessToken : "";
                            }
                            return token;
                        });
                uriBuilder.appendQueryParameter(key, injectedValue);
            }
            url = uriBuilder.build().toString();
        }
        return url;
    }
}
