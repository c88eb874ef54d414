/*
 * Meters access to locked stories: each distinct locked story a reader opens uses one slot of a
 * fixed allowance, and once the allowance is used up, locked stories not already opened are
 * reported as locked. Opened story ids and their view counts are kept in a dictionary persisted in
 * user defaults and reread on every call, so the meter survives restarts. read records a view and
 * notifies listeners when the number of distinct stories grows, while isLocked only consults the
 * dictionary. The banner fragment registers a listener while its view exists, so its
 * remaining-views text follows reads.
 */
package com.altero.pugpigbolt.net.paywall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentMeteredPaywallBannerBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.SubscribeActivity;
import com.altero.pugpigbolt.ui.fragment.PaywallFragment;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;

public class MeteredPaywallManager implements PaywallManager {

    /**
     * Key under which the story-id to view-count dictionary is persisted; changing it starts every
     * reader's meter from zero.
     */
    private static final String UserDefaultsMeterUnlockedPageViewsKey = "com.altero.bolt.meteredpaywallmanager.unlockedpageviews";
    private static final UserDefaults userDefaults = new UserDefaults();

    private final BoltConfig.Paywall.MeteredPaywallParameters parameters;
    /**
     * Mutated directly by BannerFragment, which adds a listener in onCreateView and removes it in
     * onDestroyView.
     */
    protected ArrayList<OnUnlockedCountChangedListener> onUnlockedCountChangedListeners;

    @Override
    public synchronized void read(Story story) {

        // Stories that are not marked locked never use up the meter.
        if (!story.isLocked()) {
            return;
        }

        final String articleId = story.getId();

        final Dictionary unlockedPages = unlockedPages();

        // A non-null value means this story already took a slot; values come back as strings
        // because the dictionary is reread as string key-value pairs.
        final String existingValue = (String)unlockedPages.objectForKey(articleId);
        final int originalUnlockedCount = unlockedPages.count();

        // A new story with the meter full is not recorded, so isLocked will report it as locked;
        // e.g. with totalMeter 3 and three ids stored, a fourth story returns here.
        if (existingValue == null && originalUnlockedCount >= parameters.totalMeter) {
            return;
        }

        // A repeat read only raises the stored count, so the meter counts distinct stories, not
        // views.
        final int unlockedViewCount = existingValue != null ? Integer.valueOf(existingValue) : 0;
        unlockedPages.setObject(unlockedViewCount + 1, articleId);
        // Persisted and synchronized at once because every later call rereads the dictionary from
        // user defaults.
        userDefaults.setObject(unlockedPages, UserDefaultsMeterUnlockedPageViewsKey);
        userDefaults.synchronize();

        // Only a newly added story changes the count; e.g. totalMeter 5 and count going from 2 to
        // 3 sends (2, 5) to each listener, while a repeat read leaves 3 and notifies nobody.
        final boolean hasChanged = originalUnlockedCount != unlockedPages.count();
        if (hasChanged) {
            for (OnUnlockedCountChangedListener listener : onUnlockedCountChangedListeners) {
                listener.onChange(parameters.totalMeter - unlockedPages.count(), parameters.totalMeter);
            }
        }
    }

    @Override
    public synchronized boolean isLocked(Story story) {

        if (!story.isLocked()) {
            return false;
        }

        final String articleId = story.getId();
        final Dictionary unlockedPages = unlockedPages();
        final @Nullable String unlockedViewCount = (String)unlockedPages.objectForKey(articleId);

        // Locked only when the story holds no slot and the meter is full; e.g. totalMeter 3 with
        // three ids stored keeps those three readable and locks any other.
        return unlockedViewCount == null && unlockedPages.count() >= parameters.totalMeter;
    }

    @Override
    public @Nullable Fragment getFragment(Story story) {
        return new PaywallFragment(story);
    }

    @Override
    public @Nullable Fragment getBannerFragment(Story story) {
        // The banner depends only on the story being marked locked, not on how many views remain.
        if (story.isLocked()) {
            return BannerFragment.create(story);
        }
        return null;
    }

    /**
     * Banner showing remaining and total free views, whose body and call-to-action both open the
     * subscribe screen.
     */
    public static class BannerFragment extends Fragment {

        private static final String STORY = "com.altero.pugpigbolt.net.paywall.MeteredPaywallManager.BannerFragment.STORY";

        private FragmentMeteredPaywallBannerBinding binding;
        Story story;
        /**
         * Held in a field so the same instance can later be removed from the manager's listener
         * list.
         */
        final OnUnlockedCountChangedListener updateMessage = (remaining, total) -> updateDescription(remaining, total);

        public static Fragment create(Story story) {

            BannerFragment fragment = new BannerFragment();

            Bundle args = new Bundle();
            // The story travels in the arguments as its string form and is rebuilt with the Story
            // string constructor in onCreateView.
            args.putString(STORY, story.toString());
            fragment.setArguments(args);

            return  fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_metered_paywall_banner, container, false);
            binding.setTheme(App.getTheme());

            // The cast requires the app's paywall manager to be this metered one; any other type
            // throws ClassCastException.
            final MeteredPaywallManager meter = (MeteredPaywallManager) App.getPaywallManager();
            meter.onUnlockedCountChangedListeners.add(updateMessage);
            // Shows the current count straight away; later changes arrive through updateMessage.
            updateDescription(meter.getRemainingViews(), meter.getTotalMeter());

            binding.getRoot().setOnClickListener(this::onLaunchSubscriptionModal);
            binding.cta.setText(StringUtils.getLocalisableString(R.string.metered_paywall_banner_cta));
            binding.cta.setOnClickListener(this::onLaunchSubscriptionModal);

            final String jsonValue = getArguments() != null ? getArguments().getString(STORY) : null;
            // Without a story string, story stays null and onLaunchSubscriptionModal ignores taps.
            if (!TextUtils.isEmpty(jsonValue)) {
                story = new Story(jsonValue);
            }

            return binding.getRoot();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Restores the taps that were disabled when the subscribe screen was launched.
            binding.getRoot().setClickable(true);
            binding.cta.setClickable(true);
        }

        private void updateDescription(final int remaining, final int total) {
            binding.description.setText(StringUtils.getLocalisableString(R.string.metered_paywall_banner_description, remaining, total));
        }

        private void onLaunchSubscriptionModal(final View view) {
            Context context = getContext();
            if (story == null || context == null) {
                return;
            }

            // Readers authorised through a third party, or with the store disabled, get no
            // subscribe screen.
            if (App.getAuth().isAuthorisedByThirdParty()) {
                return;
            }

            if (!App.getAuth().isStoreEnabled()) {
                return;
            }

            // Blocks repeated taps from starting several subscribe screens until onResume
            // re-enables them.
            binding.getRoot().setClickable(false);
            binding.cta.setClickable(false);

            Intent intent = new Intent(getActivity(), SubscribeActivity.class);
            context.startActivity(intent);

            App.getAnalytics().trackMeterDisplayTapped(story);
        }

        /**
         * Unregisters updateMessage so the manager stops writing into this fragment's released
         * binding.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ((MeteredPaywallManager)App.getPaywallManager()).onUnlockedCountChangedListeners.remove(updateMessage);
        }
    }

    public MeteredPaywallManager(BoltConfig.Paywall config) {
        // The config's parameters must be the metered type, or this cast throws.
        parameters = (BoltConfig.Paywall.MeteredPaywallParameters) config.parameters;
        onUnlockedCountChangedListeners = new ArrayList<>();
    }

    private static Dictionary unlockedPages() {
        // Returns a fresh copy from storage each time, or an empty dictionary when nothing has
        // been saved yet.
        @Nullable Dictionary unlockedPages = userDefaults.stringKeyValueDictionaryForKey(UserDefaultsMeterUnlockedPageViewsKey);
        if (unlockedPages == null) {
            unlockedPages = new Dictionary();
        }
        return unlockedPages;
    }

    protected int getRemainingViews() {
        return parameters.totalMeter - unlockedPages().count();
    }

    protected int getTotalMeter() {
        return parameters.totalMeter;
    }

    private interface OnUnlockedCountChangedListener {
        void onChange(int remaining, int total);
    }
}
