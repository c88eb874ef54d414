/*
 * Builds the subscription offer screen: a localised, theme-styled title, subtitle and markdown
 * notes, a sign-in button, a cancel button, then one option row per active store subscription.
 * Each row takes its colours and fonts from theme lookups keyed by the subscription id. Its text
 * comes from the auth store data and from named localised strings with pricing substitutions, and
 * its button starts the store purchase for that index. Every button finishes the activity, and
 * sign-in and cancel also record an analytics event.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivitySubscribeBinding;
import com.altero.pugpigbolt.databinding.ViewSubscribeOptionBinding;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.util.MarkdownLinkParser;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

public class SubscribeActivity extends AppCompatActivity {

    private ActivitySubscribeBinding binding = null;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_subscribe);
        BoltTheme theme = App.getTheme();

        binding.setTheme(theme);

        ThemeUtils.themeStatusBar(this.getWindow(), theme.getSubscribe_background_colour());

        binding.subscribeTitle.setText(StringUtils.getLocalisableString(R.string.subscribe_title));
        theme.subscribe_title_fontstyle.apply(binding.subscribeTitle, 18);

        binding.subscribeSubtitle.setText(StringUtils.getLocalisableString(R.string.subscribe_subtitle));
        theme.subscribe_subtitle_fontstyle.apply(binding.subscribeSubtitle, 14);

        binding.subscribeSigninbutton.setText(StringUtils.getLocalisableString(R.string.subscribe_sign_in));

        // Markdown links in the notes become spans, and LinkMovementMethod is what lets the
        // TextView respond to taps on them.
        Spanned androidNotes = MarkdownLinkParser.spannedStringFromMarkdownString(StringUtils.getLocalisableString(R.string.subscribe_notes_android));
        binding.subscribeNotes.setText(androidNotes);
        binding.subscribeNotes.setMovementMethod(LinkMovementMethod.getInstance());
        theme.subscribe_label_fontstyle.apply(binding.subscribeNotes, 14);

        binding.subscribeCancelbutton.setText(StringUtils.getLocalisableString(R.string.subscribe_cancel));

        // An empty notes string hides the view so it takes no space.
        if (TextUtils.isEmpty(androidNotes)) {
            binding.subscribeNotes.setVisibility(View.GONE);
        }

        // Sign-in is offered only when third-party login is enabled and the user is not yet
        // authorised by it.
        if (!App.getAuth().isThirdPartyEnabled() || App.getAuth().isAuthorisedByThirdParty()) {
            binding.subscribeSigninbutton.setVisibility(View.GONE);
        }

        binding.subscribeSigninbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen closes before the login screen is launched, with this activity still
                // passed as the context.
                finish();
                App.getAnalytics().trackLoginSelected(null, "Subscription");
                App.getAuth().launchLoginActivity(SubscribeActivity.this);
            }
        });

        binding.subscribeCancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling is reported as a subscription choice with a fixed cancelled
                // identifier.
                App.getAnalytics().trackSubscriptionChosen("com.altero.ppsubscriptioncancelled");
                finish();
            }
        });

        // The count is read again on each pass, and with zero active subscriptions no option rows
        // are added.
        for (int idx = 0; idx < App.getAuth().numberActiveStoreSubscriptions(); idx++)
        {
            // The row is inflated against the options container for its layout parameters but not
            // attached; the addView call at the end of the loop attaches it.
            ViewSubscribeOptionBinding optionBinding = DataBindingUtil.inflate(this.getLayoutInflater(), R.layout.view_subscribe_option, binding.subscribeOptions, false);
            String subscriptionId = App.getAuth().storeSubscriptionId(idx);

            optionBinding.setTheme(theme);

            optionBinding.subscribeOptionBackground.setBackgroundColor(theme.getSubscribe_subscribe_background_colour(subscriptionId));

            optionBinding.subscribeOptionTitle.setText(App.getAuth().storeSubscriptionTitle(idx));
            optionBinding.subscribeOptionTitle.setTextColor(theme.getSubscribe_subscribe_title_colour(subscriptionId));
            optionBinding.subscribeOptionTitle.setTypeface(theme.getSubscribe_subscribe_title_font(subscriptionId));
            theme.getSubscribe_subscribe_title_fontstyle(subscriptionId).apply(optionBinding.subscribeOptionTitle, 18);

            optionBinding.subscribeOptionDescription.setText(App.getAuth().storeSubscriptionDescription(idx));
            optionBinding.subscribeOptionDescription.setTextColor(theme.getSubscribe_subscribe_description_colour(subscriptionId));
            optionBinding.subscribeOptionDescription.setTypeface(theme.getSubscribe_subscribe_description_font(subscriptionId));
            theme.getSubscribe_subscribe_description_fontstyle(subscriptionId).apply(optionBinding.subscribeOptionDescription, 14);

            String key = App.getAuth().storeSubscriptionId(idx);
            // The string name is built from the id, so an id "monthly" looks up
            // "thereafter_for_monthly". key and subscriptionId hold the same value from
            // storeSubscriptionId.
            String thereafterText = StringUtils.getNamedLocalisableStringWithSubstitutions(String.format("thereafter_for_%s", key), App.getAuth().productPricingSubstitutions());

            // The small print is shown and styled only when that string resolves to non-empty
            // text; otherwise the row hides it.
            if (!TextUtils.isEmpty(thereafterText)) {
                optionBinding.subscribeOptionSmallprint.setText(thereafterText);
                optionBinding.subscribeOptionSmallprint.setVisibility(View.VISIBLE);
                optionBinding.subscribeOptionSmallprint.setTextColor(theme.getSubscribe_subscribe_small_print_colour(subscriptionId));
                optionBinding.subscribeOptionSmallprint.setTypeface(theme.getSubscribe_subscribe_small_print_font(subscriptionId));
                theme.getSubscribe_subscribe_small_print_fontstyle(subscriptionId).apply(optionBinding.subscribeOptionSmallprint, 12);
            } else {
                optionBinding.subscribeOptionSmallprint.setVisibility(View.GONE);
            }

            optionBinding.subscribeOptionButton.setTypeface(theme.getSubscribe_subscribe_button_font(subscriptionId));
            optionBinding.subscribeOptionButton.setTextColor(theme.getSubscribe_subscribe_button_tint_colour(subscriptionId));
            optionBinding.subscribeOptionButton.setBackgroundColor(theme.getSubscribe_subscribe_button_background_colour(subscriptionId));

            // The button label is the named string "subscribe_to_" plus the id, filled with the
            // same pricing substitutions.
            optionBinding.subscribeOptionButton.setText(StringUtils.getNamedLocalisableStringWithSubstitutions(String.format("subscribe_to_%s", key), App.getAuth().productPricingSubstitutions()));
            // The anonymous listener needs a final copy of the loop index, which it passes back to
            // storeSubscribe.
            final int optionIndex = idx;
            optionBinding.subscribeOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    App.getAuth().storeSubscribe(SubscribeActivity.this, optionIndex);
                    finish();
                }
            });

            // Inserting at idx keeps the rows in store order, ahead of any views already in the
            // container.
            binding.subscribeOptions.addView(optionBinding.getRoot(), idx);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics screen is set on every resume, not only on creation.
        App.getAnalytics().setScreen(this, "/Account/Subscribe", null, null);
    }
}
