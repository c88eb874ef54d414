/*
 * Shows one settings page as web content by loading the intent's data URI into a themed WebView.
 * Web APIs are enabled only when isBridgeSafeUrl accepts that URL. The settings key and tab name
 * name the web view and build the analytics screen path. Navigations the helper client does not
 * keep are offered to an external launcher and logged with analytics when the launch succeeds.
 */
package com.altero.pugpigbolt.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivitySettingsContentBinding;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.Locale;

public class SettingsContentActivity extends GooglePlayServicesUpdateBaseActivity {

    private ActivitySettingsContentBinding binding = null;
    private String settingsKey;
    private String tabName;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings_content);

        binding.setTheme(App.getTheme());
        setSupportActionBar(binding.toolbar);
        ThemeUtils.themeStatusBar(this.getWindow(), App.getTheme().getSettings_toolbar_backgroundColour());
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(), App.getTheme().getSettings_toolbar_tintColour()));

        Uri url = getIntent().getData();
        settingsKey = getIntent().getStringExtra(SettingsFragment.SETTINGS_KEY);
        tabName = getIntent().getStringExtra(SettingsFragment.TAB_NAME);

        // An empty or missing key becomes "unknown", so the web view is named "settings_unknown",
        // and onResume's own UNKNOWN fallback never applies to this field.
        if (TextUtils.isEmpty(settingsKey))
            settingsKey = "unknown";

        // With no data URI the web view is left unconfigured and nothing is loaded, though the
        // rest of the screen is still set up.
        if (url != null) {
            String urlString = url.toString();

            boolean allowWebAPIs = WebViewHelper.isBridgeSafeUrl(urlString);
            WebViewHelper.configureWebView(this, binding.webview, "settings_" + settingsKey, allowWebAPIs);

            binding.webview.setWebViewClient(new WebViewHelperClient() {
                @Override
                public boolean onWebViewUrlLoading(WebView view, String url) {
                    // The base client's result stands unless it is false, and only then is an
                    // external launch tried.
                    boolean shouldLoad = super.onWebViewUrlLoading(view, url);

                    // Urls whose originalUrl is null are not launched externally
                    if (!shouldLoad && (view.getOriginalUrl() != null)) {
                        // The launch result becomes the return value, and analytics and the log
                        // record the link only when it succeeded.
                        shouldLoad = WebViewHelperClient.launchUrl(SettingsContentActivity.this, view, url);
                        if (shouldLoad) {
                            App.getAnalytics().trackExternalLinkOpened(url, "Settings", null, null);
                            App.getLog().i("Settings external open %s", url);
                        }
                    }
                    return shouldLoad;
                }
            });

            // The page loads with the config query parameters added by
            // injectConfigQueryParamsForUrl, while the bridge check above used the URL as given.
            binding.webview.loadUrl(WebViewHelper.injectConfigQueryParamsForUrl(urlString));
        }

        // Add mini audio player to view
        PugpigAudioPlayer.populateViewWithMiniPlayer(R.id.mini_audio_player, getSupportFragmentManager());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // For example, no tab name and no key give the path "/t/UNKNOWN/unknown", because the key
        // was already defaulted in onCreate. Locale.US keeps the formatting independent of the
        // device locale.
        final String tabLabel = (tabName != null && !tabName.isEmpty()) ? tabName : "UNKNOWN";
        final String settingsLabel = (settingsKey != null && !settingsKey.isEmpty()) ? settingsKey : "UNKNOWN";
        App.getAnalytics().setScreen(this, String.format(Locale.US,"/t/%s/%s", tabLabel, settingsLabel), null, null);
    }

    @Override public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
