/*
 * Shows the analytics consent screen, whose toggle starts from the current analytics state and
 * whose confirm button applies the choice, records it and closes. With EXTRA_REQUIRE_RESPONSE
 * true, back and up navigation are ignored, so confirm is the only way out. Any route that closes
 * the screen goes through finish, which stores the flag that hasShown reads.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivityAnalyticsConsentBinding;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;
import com.altero.pugpigbolt.util.MarkdownLinkParser;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

public class AnalyticsConsentActivity extends AppCompatActivity {

    public final static String EXTRA_REQUIRE_RESPONSE = "REQUIRE_RESPONSE";

    /**
     * The stored key differs from the constant's name; changing it would make hasShown false again
     * for existing installs.
     */
    private static final String HAS_SHOWN_ANALYTICS_CONSENT_SCREEN = "HAS_SHOWN_TRACKING_SCREEN";

    protected ActivityAnalyticsConsentBinding binding = null;
    private boolean requireResponse = false;

    public final static int REQUEST_CODE = 0x1101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // On a first launch the flag comes from the intent extras rather than saved state.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }

        if (savedInstanceState != null) {
            requireResponse = savedInstanceState.getBoolean(EXTRA_REQUIRE_RESPONSE, false);
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_analytics_consent);
        binding.setTheme(App.getTheme());

        ThemeUtils.themeStatusBar(getWindow(), App.getTheme().getAnalytics_consent_background_colour());
        ThemeUtils.themeSwitch(binding.trackingToggle, App.getTheme().getAnalytics_consent_toggle_onTint(), null);

        // Starting from the current state means confirming without touching the toggle keeps that
        // state.
        binding.trackingToggle.setChecked(App.getAnalytics().isEnabled());

        binding.trackingConfirm.setOnClickListener(view -> {
            AnalyticsDispatcher analytics = App.getAnalytics();
            if (binding.trackingToggle.isChecked()) {
                // Enabled before tracking so the opt-in event itself is recorded.
                analytics.setEnabled(true);
                analytics.trackAnalyticsTrackingToggled(true);
            } else {
                // Enable briefly so that the opt-out itself can still be tracked
                analytics.setEnabled(true);
                analytics.trackAnalyticsTrackingToggled(false);
                analytics.setEnabled(false);
            }
            // finish also stores the has-shown flag.
            finish();
        });

        binding.analyticsConsentTitle.setText(StringUtils.getLocalisableString(R.string.analytics_consent_title));
        // Markdown links in the body become spans, and LinkMovementMethod makes them tappable.
        binding.analyticsConsentBody.setText(MarkdownLinkParser.spannedStringFromMarkdownString(StringUtils.getLocalisableString(R.string.analytics_consent_body)));
        binding.analyticsConsentBody.setMovementMethod(LinkMovementMethod.getInstance());
        binding.trackingToggle.setText(StringUtils.getLocalisableString(R.string.analytics_consent_switch_label));
        binding.trackingConfirm.setText(StringUtils.getLocalisableString(R.string.analytics_consent_confirm));
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getAnalytics().setScreen(this, "/AnalyticsTracking", null, null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning false leaves the screen open until the user confirms.
        if (requireResponse) {
            return false;
        }

        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (requireResponse) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Runs for every close, including a back press when no response is required, so hasShown
        // turns true whichever way the screen is left.
        super.finish();

        final UserDefaults defaults = new UserDefaults();
        defaults.setBool(true, HAS_SHOWN_ANALYTICS_CONSENT_SCREEN);
        defaults.synchronize();
    }

    /**
     * True once finish has stored the flag in user defaults.
     */
    public static boolean hasShown() {
        UserDefaults defaults = new UserDefaults();
        return defaults.boolForKey(HAS_SHOWN_ANALYTICS_CONSENT_SCREEN);
    }
}
