/*
 * Builds a paywall for one story from a data-bound layout, offering sign-in, subscribe,
 * single-purchase and cancel actions. onCreateView sets the fixed labels and click handlers, then
 * four bind methods read the current Auth state to decide which optional buttons and which
 * subscription message appear. onResume runs the same four binds again, so the view picks up any
 * change in sign-in or store state made while the fragment was paused. Every action that leaves
 * the paywall goes through closeActivity, which either finishes a plain host activity or defers to
 * a PaywallActivity's own close.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentPaywallBinding;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.ui.PaywallActivity;
import com.altero.pugpigbolt.ui.SubscribeActivity;
import com.altero.pugpigbolt.util.StringUtils;

public class PaywallFragment extends Fragment
{
    private FragmentPaywallBinding binding;
    /**
     * Null when the no-argument constructor was used; the purchase button then stays hidden and
     * analytics calls receive a null story.
     */
    private Story story;

    /**
     * The framework re-creates fragments through this constructor, and story is held only in a
     * field, so a re-created instance has no story.
     */
    public PaywallFragment()
    {
    }

    public PaywallFragment(Story story)
    {
        this.story = story;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_paywall, container, false);
        binding.setTheme(App.getTheme());

        binding.paywallIntroduction.setText(StringUtils.getLocalisableString(R.string.paywall_introduction));
        // Left blank here; bindPurchaseOptions fills it in only when a store price is found.
        binding.paywallPurchaseButton.setText("");
        binding.paywallSubscribeButton.setText(StringUtils.getLocalisableString(R.string.paywall_subscribe));
        binding.paywallSignInButton.setText(StringUtils.getLocalisableString(R.string.paywall_sign_in));
        binding.paywallCancelButton.setText(StringUtils.getLocalisableString(R.string.paywall_cancel));

        // Decided once per view creation and captured by the sign-in handler below.
        boolean isPaywallActivity = getActivity() instanceof PaywallActivity;

        if (!isPaywallActivity)
        {
            // The mask color is applied only outside a PaywallActivity; tapping the background
            // still closes in both cases.
            binding.paywallBackground.setBackgroundColor(getResources().getColor(R.color.fullscreen_mask_color));
        }

        // A background tap closes the paywall without the dismissal event that the cancel button
        // reports.
        binding.paywallBackground.setOnClickListener(view -> closeActivity());

        binding.paywallSignInButton.setOnClickListener(view -> {
            // Inside a PaywallActivity the paywall is closed first, and login is then launched
            // from whatever activity the fragment still reports.
            if (isPaywallActivity)
            {
                closeActivity();
            }

            if (getActivity() != null)
            {
                App.getAnalytics().trackLoginSelected(story, "Paywall");

                App.getAuth().launchLoginActivity(getActivity());
            }
        });

        binding.paywallCancelButton.setOnClickListener(view -> {
            App.getAnalytics().trackPaywallDismissed(story);

            closeActivity();
        });

        bindSubscriptionMessage();
        bindSigninButton();
        bindPurchaseOptions();
        bindSubscriptionOptions();

        return binding.getRoot();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        bindSubscriptionMessage();
        bindSigninButton();
        bindPurchaseOptions();
        bindSubscriptionOptions();
    }

    /**
     * A null or empty message hides the view and clears its text, so a message from an earlier
     * bind does not linger after a resume.
     */
    private void bindSubscriptionMessage()
    {
        String subscriptionMessage = null;

        if (App.getAuth() != null)
        {
            subscriptionMessage = App.getAuth().subscriptionMessage();
        }

        if (!TextUtils.isEmpty(subscriptionMessage))
        {
            binding.paywallMessage.setText(subscriptionMessage);
            binding.paywallMessage.setVisibility(View.VISIBLE);
        }
        else
        {
            binding.paywallMessage.setText(null);
            binding.paywallMessage.setVisibility(View.GONE);
        }
    }

    private void bindSigninButton()
    {
        // Shown only while third-party auth is enabled and not yet granted; after a sign-in, the
        // resume pass hides it.
        boolean show = (App.getAuth() != null && App.getAuth().isThirdPartyEnabled() && !App.getAuth().isAuthorisedByThirdParty());
        binding.paywallSignInButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void bindSubscriptionOptions()
    {
        Auth auth = App.getAuth();
        boolean subscriptionsAvailable = false;

        // The subscribe button needs an enabled store, at least one active store subscription, and
        // a non-empty "paywall_action" string built with the pricing substitutions. If any of
        // these fails, the button is hidden even though onCreateView gave it a label, and no click
        // handler is attached.
        if ((auth != null && App.getAuth().isStoreEnabled()) &&
            (App.getAuth().numberActiveStoreSubscriptions() > 0))
        {
            String subscriptionsAction = StringUtils.getNamedLocalisableStringWithSubstitutions("paywall_action", App.getAuth().productPricingSubstitutions());
            binding.paywallSubscribeButton.setText(subscriptionsAction);
            subscriptionsAvailable = !TextUtils.isEmpty(subscriptionsAction);
            if (subscriptionsAvailable)
            {
                final boolean isPaywallActivity = getActivity() instanceof PaywallActivity;
                binding.paywallSubscribeButton.setOnClickListener(view -> {
                    App.getAnalytics().trackSubscriptionClicked();

                    // The subscribe screen is started from the current activity before the paywall
                    // itself is closed.
                    getActivity().startActivity(new Intent(getActivity(), SubscribeActivity.class));

                    if (isPaywallActivity)
                    {
                        closeActivity();
                    }
                });
            }
        }

        binding.paywallSubscribeButton.setVisibility(subscriptionsAvailable ? View.VISIBLE : View.GONE);
    }

    private void bindPurchaseOptions()
    {
        String purchasePrice = null;
        String productId = null;

        // The checks short-circuit left to right and the assignments happen inside them.
        // purchasePrice therefore stays null when there is no story, no store, or no product id
        // for the story's feed, and that null hides the button at the end.
        if (this.story != null &&
            (App.getAuth() != null && App.getAuth().isStoreEnabled()) &&
            !TextUtils.isEmpty(productId = App.getAuth().storeProductId(this.story.getFeedId())) &&
            !TextUtils.isEmpty(purchasePrice = App.getAuth().storePrice(productId)))
        {
            binding.paywallPurchaseButton.setText(StringUtils.getLocalisableString(R.string.paywall_purchase, purchasePrice));

            boolean isPaywallActivity = getActivity() instanceof PaywallActivity;

            final String callbackProductId = productId;
            binding.paywallPurchaseButton.setOnClickListener(view -> {
                App.getAnalytics().trackSinglePurchaseSelected(callbackProductId, story);

                // The feed is looked up by the story's feed id at click time, not at bind time.
                FeedReference feed = App.getFeedByFeedId(story.getFeedId());

                App.getAuth().storePurchase(getActivity(), feed);

                if (isPaywallActivity)
                {
                    closeActivity();
                }
            });
        }

        // Visibility follows only the story and the price. A handler set in an earlier pass stays
        // attached but is unreachable while the button is hidden.
        binding.paywallPurchaseButton.setVisibility((this.story != null && (!TextUtils.isEmpty(purchasePrice))) ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing once the fragment is detached and getActivity returns null.
     */
    private void closeActivity()
    {
        Activity activity = getActivity();

        if (activity != null)
        {
            if (!(activity instanceof PaywallActivity))
            {
                activity.finish();
            }
            else
            {
                ((PaywallActivity)activity).closeActivity();
            }
        }
    }

}
