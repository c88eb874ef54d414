/*
 * Hosts a storefront web page in a WebView and exposes a JavaScript bridge through which the page
 * fetches its configuration and filtered feed lists. create packs the tab name, filter map, filter
 * name and params into the arguments, and onCreate unpacks them into the fields that the bridge
 * reads. onCreateView configures the WebView, installs the bridge and a URL-loading client, and
 * loads the storefront HTML URL after rewriting it with noxyURL. onPause and onResume forward to
 * the WebView, and onResume also reports the analytics screen name.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.JSONUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorefrontFragment extends Fragment
{
    private static final String TAB_NAME = "TAB_NAME";
    private static final String FILTER = "FILTER";
    private static final String FILTER_NAME = "FILTER_NAME";
    private static final String PARAMS = "PARAMS";

    private String tabName;
    /**
     * Filled in onCreate from the arguments bundle; timelinesInfo copies it into the "filter"
     * object sent to the page.
     */
    private final Map<String,String> filterMap = new HashMap<>();
    private String filterName;
    private JSONObject params;

    protected WebView webView = null;

    /**
     * Both filterMap and params must be non-null, because the map is iterated and
     * params.toString() is called unconditionally.
     */
    public static StorefrontFragment create(final String tabName, final String filterName, final Map<String, String> filterMap, final JSONObject params)
    {
        StorefrontFragment result = new StorefrontFragment();

        Bundle args = new Bundle();
        args.putString(StorefrontFragment.TAB_NAME, tabName);

        // Each filter entry becomes a string entry in a nested Bundle, which onCreate walks key by
        // key to rebuild filterMap.
        Bundle filterBundle = new Bundle();
        for (String filter : filterMap.keySet())
        {
            filterBundle.putString(filter, filterMap.get(filter));
        }

        args.putBundle(StorefrontFragment.FILTER, filterBundle);
        args.putString(StorefrontFragment.FILTER_NAME, filterName);
        // params travels as JSON text and is parsed back with JSONUtils.parse in onCreate.
        args.putString(StorefrontFragment.PARAMS, params.toString());

        result.setArguments(args);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Bundle args = getArguments();

        if (args != null)
        {
            tabName = args.getString(StorefrontFragment.TAB_NAME);

            Bundle filters = args.getBundle(StorefrontFragment.FILTER);
            if (filters != null)
            {
                for (String key : filters.keySet())
                {
                    this.filterMap.put(key, filters.getString(key));
                }
            }

            filterName = args.getString(StorefrontFragment.FILTER_NAME);

            params = JSONUtils.parse(args.getString(StorefrontFragment.PARAMS));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_storefront, container, false);

        webView = layout.findViewById(R.id.storefront_webview);

        WebViewHelper.configureWebView(getActivity(), webView, "Storefront", false);

        // The page calls StorefrontBridge's @JavascriptInterface methods under the name
        // "pugpigBridgeService".
        webView.addJavascriptInterface(new StorefrontBridge(), "pugpigBridgeService");

        webView.setWebViewClient(new WebViewHelperClient()
        {
            @Override
            public boolean onWebViewUrlLoading(WebView webView, String url)
            {
                // The parent client gets the first chance at the URL; only when it returns false
                // does launchUrl try to open it.
                boolean result = super.onWebViewUrlLoading(webView, url);

                if (!result)
                {
                    result = WebViewHelperClient.launchUrl(StorefrontFragment.this.getActivity(), webView, url);
                }

                return result;
            }
        });

        final String url = App.getURLRewriter().noxyURL(App.getBoltStorefrontHtmlUrl());

        webView.loadUrl(url);

        return layout;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (webView != null)
        {
            webView.onPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Tab "Home" with filter "Sport" reports "/t/Home/Sport". An empty tab with no filter
        // reports just "/t".
        String screenName = TextUtils.isEmpty(tabName) ? "/t" : "/t" + String.format(Locale.US, "/%s", tabName);

        if (!TextUtils.isEmpty(filterName))
        {
            screenName = screenName + String.format(Locale.US, "/%s", filterName);
        }

        App.getAnalytics().setScreen(getActivity(), screenName, null, null);

        if (webView != null)
        {
            webView.onResume();
        }
    }

    public void scrollToTop()
    {
        // Requires onCreateView to have run, since webView is used here directly.
        webView.scrollTo(0, 0);
    }

    public int getScrollYPosition()
    {
        // Returns -1 when the WebView has not been created yet.
        int scrollY = -1;
        if (webView != null)
        {
            scrollY = webView.getScrollY();
        }
        return scrollY;
    }

    protected class StorefrontBridge extends PugpigBridgeService
    {
        @JavascriptInterface
        public String timelinesInfo()
        {
            // The work is done on a clone so that params is unchanged between calls. On the copy,
            // "baseurl", "css" and "filter" are overwritten, and all other keys from params pass
            // through unchanged.
            JSONObject result = JSONUtils.clone(params);

            JSONUtils.put(result, "baseurl", App.getURLRewriter().noxyURL(App.getConfig().timeLinesURL.toExternalForm()));

            // Each CSS entry is resolved against the config base URL and then rewritten. Empty
            // entries are dropped, so ["a.css", ""] becomes a single rewritten URL.
            JSONArray cssUrls = result.optJSONArray("css");
            if (cssUrls != null)
            {
                JSONArray cssUrlsTransformed = new JSONArray();

                for (int index = 0; index < cssUrls.length(); index++)
                {
                    String cssUrl = cssUrls.optString(index);
                    if (!TextUtils.isEmpty(cssUrl))
                    {
                        URL url = URLUtils.URLWithString(cssUrl, App.getConfig().configBaseUrl);

                        cssUrlsTransformed.put(App.getURLRewriter().noxyURL(url.toExternalForm()));
                    }
                }

                JSONUtils.put(result, "css", cssUrlsTransformed);
            }

            JSONObject filter = new JSONObject();
            for (String key : filterMap.keySet())
            {
                JSONUtils.put(filter, key, filterMap.get(key));
            }

            JSONUtils.put(result, "filter", filter);

            return result.toString();
        }

        @JavascriptInterface
        public String timelines(String filters)
        {
            // The page passes its filters as JSON text. Each value is read with optString, so
            // non-string values become their string form.
            JSONObject filtersJson = JSONUtils.parse(filters);

            Map<String,String> filtersMap = new HashMap<>();

            Iterator<String> iter = filtersJson.keys();
            while (iter.hasNext())
            {
                String key = iter.next();
                String value = filtersJson.optString(key, "");

                filtersMap.put(key, value);
            }

            // Only authorised feeds are considered. The raw entry of each feed that matches the
            // filters is added in list order, and the result is returned to the page as a JSON
            // array string.
            ArrayList<FeedReference> timelines = App.getAuthorisedFeeds();

            JSONArray entries = new JSONArray();

            for (FeedReference timeline : timelines)
            {
                if (timeline.matchesFilter(filtersMap))
                {
                    entries.put(timeline.rawEntry);
                }
            }

            return entries.toString();
        }
    }

}
