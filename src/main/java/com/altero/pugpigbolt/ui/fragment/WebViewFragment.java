/*
 * Shows one web tab: the factory stores a name, URL and scroll flag in the arguments, and
 * onCreateView configures the WebView through WebViewHelper and loads the URL with config query
 * params added. A progress view stays up until the first page finishes, after which the WebView is
 * shown. Links the helper client does not handle are opened through launchUrl and tracked as
 * external opens, and the screen is reported as /t/ plus the name on every start.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentWebviewBinding;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;

public class WebViewFragment extends Fragment
{
    private static final String NAME = "WEBTAB_NAME";
    private static final String URL = "WEBTAB_URL";
    private static final String SCROLLABLE = "WEBTAB_SCROLLABLE";

    private FragmentWebviewBinding binding;

    private Runnable onCreateViewListener;

    private String name = "";

    public static WebViewFragment create(final String name, final String url, final boolean scrollable, final Runnable onCreateViewListener)
    {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString(NAME, name);
        args.putString(URL, url);
        args.putBoolean(SCROLLABLE, scrollable);

        fragment.setArguments(args);
        fragment.setOnCreateViewListener(onCreateViewListener);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Unlike the timeline group, the listener runs before the layout is inflated.
        if (onCreateViewListener != null)
        {
            onCreateViewListener.run();
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_webview, container, false);
        binding.setTheme(App.getTheme());

        Bundle bundle = getArguments();
        if (bundle != null) {
            // name keys both the WebView configuration, as tab_ plus the name, and the analytics
            // screen name.
            this.name = bundle.getString(NAME);

            bundle.getBoolean(SCROLLABLE, true);
            String url = bundle.getString(URL);
            if (url != null)
            {
                // WebViewHelper decides whether this URL may use the bridge, and that flag is
                // passed into configuration.
                boolean bridgeSafe = WebViewHelper.isBridgeSafeUrl(url);
                WebViewHelper.configureWebView(getActivity(), binding.webview, "tab_" + this.name, bridgeSafe);

                binding.webview.setWebViewClient(new WebViewHelperClient()
                {
                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        // Only the first finished load swaps the progress view for the WebView;
                        // later loads find it visible and skip the swap.
                        if (binding.webview.getVisibility() != View.VISIBLE)
                        {
                            binding.webview.setVisibility(View.VISIBLE);
                            binding.webviewprogress.setVisibility(View.GONE);
                        }

                        super.onPageFinished(view, url);
                    }

                    @Override
                    public boolean onWebViewUrlLoading(WebView view, String urlString)
                    {
                        boolean ret = super.onWebViewUrlLoading(view, urlString);

                        // Links the base client declines are launched externally only once the
                        // view has an original URL, that is after a page has loaded; a successful
                        // launch is tracked and logged.
                        if (!ret && view.getOriginalUrl() != null) {
                            ret = WebViewHelperClient.launchUrl(getActivity(), view, urlString);
                            if (ret)
                            {
                                App.getAnalytics().trackExternalLinkOpened(urlString, "Tab", null, null);

                                App.getLog().i("Web tab external open %s", urlString);
                            }
                        }
                        return ret;
                    }
                });

                // Config query params are added to the URL before it is loaded.
                binding.webview.loadUrl(WebViewHelper.injectConfigQueryParamsForUrl(url));
            }
        }
        return binding.getRoot();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Reported on every start, e.g. /t/news for a tab named news.
        App.getAnalytics().setScreen(getActivity(), "/t/" + this.name, null, null);
    }

    public void scrollToTop()
    {
        // Scrolls the WebView content back to its origin.
        binding.webview.scrollTo(0, 0);
    }

    public void setOnCreateViewListener (Runnable listener) {
        onCreateViewListener = listener;
    }
}
