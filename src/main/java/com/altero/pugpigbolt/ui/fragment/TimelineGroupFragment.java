/*
 * Shows a group of timeline feeds as swipeable pages under a tab bar, choosing the feeds from one
 * of three launch arguments: a named group, a dynamic feed string resolved against the configured
 * timelines URL, or a single feed id. onCreateView reads the arguments and either configures at
 * once or, when the app has no feeds yet, shows a retry error and waits for a FeedsUpdated
 * broadcast before configuring. Configuration builds the pager, themes the toolbar from the first
 * feed, adds one tab per page and then restores the last selected feed id from shared preferences.
 * Tab taps and page changes keep each other in step, and taps, swipes and page changes report
 * analytics, while tabs selected by code skip the tap event.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.FragmentTimelinegroupBinding;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.adapter.TimelinePagerAdapter;
import com.altero.pugpigbolt.ui.util.TimelineLoadingMaskHelper;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.ui.views.ViewPager;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TimelineGroupFragment extends Fragment
{
    /**
     * Bundle keys for the launch arguments; each factory below sets exactly one of them.
     */
    private static final String GROUP = "TIMELINE_GROUP";
    private static final String DYNAMIC = "TIMELINE_DYNAMIC";
    private static final String DYNAMIC_FEED_ID = "TIMELINE_FEEDID";

    /**
     * group falls back to an empty string when absent, so it can still form the shared-preferences
     * key and analytics screen names; dynamic and dynamicFeedId stay null when absent.
     */
    private String group;
    private String dynamic;
    private String dynamicFeedId;

    private FragmentTimelinegroupBinding binding;
    private TimelineLoadingMaskHelper loadingMaskHelper;
    private AppBroadcastReceiver feedsUpdatedReceiver = null;

    /**
     * Feeds shown as pages, in pager order; swipe and page listeners index into the list passed to
     * the pager, so it must match the adapter's order.
     */
    private ArrayList<FeedReference> activeFeeds = new ArrayList<>();
    /**
     * Theme of the feed whose page is current; set by updateActionBarForFeed and read by
     * updateTab, so no tab may be styled before the first feed has been applied.
     */
    private FeedReference.FeedTheme feedTheme;

    /**
     * Held in a field rather than the arguments, so it only takes effect when set before
     * onCreateView runs.
     */
    private Runnable onCreateViewListener;

    /**
     * Fragment for a named feed group; the group name also keys the saved tab selection and
     * appears in screen names.
     */
    public static TimelineGroupFragment create(final String group, final Runnable onCreateViewListener)
    {
        TimelineGroupFragment fragment = new TimelineGroupFragment();

        Bundle args = new Bundle();
        args.putString(GROUP, group);
        fragment.setArguments(args);

        fragment.setOnCreateViewListener(onCreateViewListener);

        return fragment;
    }

    /**
     * Fragment whose feeds are parsed from dynamicUrl by FeedReference.feedFromString against the
     * configured timelines URL.
     */
    public static TimelineGroupFragment createDynamic(final String dynamicUrl, final Runnable onCreateViewListener)
    {
        TimelineGroupFragment fragment = new TimelineGroupFragment();

        Bundle args = new Bundle();
        args.putString(DYNAMIC, dynamicUrl);
        fragment.setArguments(args);

        fragment.setOnCreateViewListener(onCreateViewListener);

        return fragment;
    }

    /**
     * Fragment showing the single feed with the given id.
     */
    public static TimelineGroupFragment createForFeedId(String dynamicFeedId, final Runnable onCreateViewListener)
    {
        TimelineGroupFragment fragment = new TimelineGroupFragment();

        Bundle args = new Bundle();
        args.putString(DYNAMIC_FEED_ID, dynamicFeedId);
        fragment.setArguments(args);

        fragment.setOnCreateViewListener(onCreateViewListener);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_timelinegroup, container, false);
        binding.setTheme(App.getTheme());

        // The listener runs after inflation but before the arguments are read and before any feed
        // setup.
        if (onCreateViewListener != null)
        {
            onCreateViewListener.run();
        }

        Bundle args = getArguments();
        // A missing bundle and a missing group key both give an empty group.
        group = args != null ? args.getString(GROUP) : "";
        if (group == null) group = "";

        dynamic = args != null ? args.getString(DYNAMIC) : null;
        dynamicFeedId = args != null ? args.getString(DYNAMIC_FEED_ID) : null;

        // The mask animates until the feeds are configured or an error is shown; both of those
        // paths call stopAnimating.
        loadingMaskHelper = new TimelineLoadingMaskHelper(binding.loadingIndicator, App.getTheme().getTimeline_backgroundColour());
        loadingMaskHelper.startAnimating();

        // With no feeds loaded yet, register for FeedsUpdated and show a retry error meanwhile;
        // the handler unregisters the receiver on first delivery, so configuration runs once per
        // registration.
        if (!App.hasFeeds())
        {
            HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> handlers = new HashMap<>();
            handlers.put(AppBroadcastReceiver.Action.FeedsUpdated, new IRunnableWith<Bundle>() {
                @Override
                public void run(Bundle data) {
                    if (feedsUpdatedReceiver != null) {
                        feedsUpdatedReceiver.unregister();
                    }

                    configureTimelineGroup();
                }
            });

            this.feedsUpdatedReceiver = AppBroadcastReceiver.register(App.getContext(), handlers);

            // The message appears only when the device is offline, otherwise showError hides it;
            // retry starts a fetch only when connected, and its result comes back through the
            // receiver above.
            this.showError(
                StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_title),
                !App.getDevice().isConnected() ? StringUtils.getLocalisableString(R.string.not_online_message) : null,
                StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_retry),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        if (App.getDevice().isConnected())
                        {
                            App.fetchFeedsAsync();
                        }
                    }
                }
            );
        }
        else
        {
            configureTimelineGroup();
        }

        return binding.getRoot();
    }

    private void configureTimelineGroup()
    {
        // Source precedence: a dynamic string wins over a feed id, which wins over the group name.
        if (dynamic != null)
        {
            activeFeeds = FeedReference.feedFromString(App.getConfig().timeLinesURL, dynamic);
        }
        else if (dynamicFeedId != null){
            activeFeeds = new ArrayList<>();
            activeFeeds.add(App.getFeedByFeedId(dynamicFeedId));
        }
        else
        {
            activeFeeds = App.getActiveFeeds(group);
        }

        // Order matters: the pager must exist before the tabs read its adapter,
        // updateActionBarForFeed must set feedTheme before configureTabBar styles tabs through
        // updateTab, and restoring state last needs both.
        if (!activeFeeds.isEmpty())
        {
            loadingMaskHelper.stopAnimating();
            binding.timelinegroupError.setVisibility(View.GONE);

            configureTimelinePager(activeFeeds, group);

            updateActionBarForFeed(activeFeeds.get(0));

            configureTabBar();

            restorePersistentState();
        }
        else
        {
            // The group has feeds but none are active: show the subscription message if there is one.
            if (!App.getFeeds(group).isEmpty())
            {
                // With third-party auth enabled, its subscription message replaces the default
                // no-timelines text unless it is empty; when the group has no feeds at all,
                // neither branch shows anything and the mask keeps animating.
                String subscriptionMessage = "";

                if (App.getAuth().isThirdPartyEnabled()) {
                    subscriptionMessage = App.getAuth().subscriptionMessage();
                }

                // Title and retry are null, so showError hides both and only the message shows.
                showError(null, !TextUtils.isEmpty(subscriptionMessage) ? subscriptionMessage : StringUtils.getLocalisableString(R.string.timeline_loading_error_notimelines), null, null);
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        // The receiver is still registered here if no feeds update arrived while the view existed.
        if (feedsUpdatedReceiver != null)
        {
            feedsUpdatedReceiver.unregister();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // loadingMaskHelper and binding are only assigned in onCreateView, hence the null checks.
        if (loadingMaskHelper != null)
        {
            loadingMaskHelper.resume();
        }
        if (binding != null)
        {
            final int index = binding.tabbar.getSelectedTabPosition();
            if (index != TabLayout.Tab.INVALID_POSITION)
            {
                final TabLayout.Tab selectedTab = binding.tabbar.getTabAt(index);
                if (selectedTab != null)
                {
                    // Posted so the indicator scroll runs once the tab bar has laid out; an offset
                    // of 0 places it exactly on the selected tab.
                    binding.tabbar.post(new Runnable() {
                        @Override
                        public void run() {
                            binding.tabbar.setScrollPosition(selectedTab.getPosition(), 0, true);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (loadingMaskHelper != null)
        {
            loadingMaskHelper.pause();
        }

        // Saving on pause as well as in onSaveInstanceState keeps the stored feed id current even
        // when no instance state is saved.
        savePersistentState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        savePersistentState();
    }

    /**
     * Delegates to the page the adapter reports as active; does nothing until the adapter and an
     * active page exist.
     */
    public void scrollToTop()
    {
        TimelinePagerAdapter pagerAdapter = (TimelinePagerAdapter) binding.viewpager.getAdapter();
        if (pagerAdapter != null && pagerAdapter.activeFragment != null)
        {
            pagerAdapter.activeFragment.scrollToTop();
        }
    }

    /**
     * Returns false, not true, while no page is active yet.
     */
    public boolean isScrolledToTop()
    {
        TimelinePagerAdapter pagerAdapter = (TimelinePagerAdapter) binding.viewpager.getAdapter();
        return (pagerAdapter != null && pagerAdapter.activeFragment != null
                && pagerAdapter.activeFragment.getScrollYPosition() == 0);
    }

    /**
     * Out-of-range indexes, negatives included, are ignored: with 3 pages, 3 does nothing and 2
     * animates to the last page.
     */
    public void goToPage(int newDestinationTab)
    {
        PagerAdapter pagerAdapter = binding.viewpager.getAdapter();
        if (pagerAdapter != null)
        {
            if (pagerAdapter.getCount() > newDestinationTab
                    && newDestinationTab >= 0)
            {
                binding.viewpager.setCurrentItem(newDestinationTab, true);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private final static String STATE_SELECTED_FEED_ID = "TGF_SELECTED_FEEDID";

    /**
     * Key is the prefix, an underscore and the group, e.g. TGF_SELECTED_FEEDID_news for group
     * news; being static, it lets callers preselect a feed that restorePersistentState will pick
     * up.
     */
    public static void setActiveFeedForGroup(final String group, final String feedId)
    {
        App.getSharedPreferences().edit().putString(STATE_SELECTED_FEED_ID + "_" + group, feedId).apply();
    }

    private void savePersistentState()
    {
        // With no selected tab an empty feed id is stored.
        int position = binding.tabbar.getSelectedTabPosition();
        String feedId = position != TabLayout.Tab.INVALID_POSITION
                ? ((TimelinePagerAdapter) binding.viewpager.getAdapter()).getFeedId(position) : "";

        setActiveFeedForGroup(group, feedId);
    }

    private void restorePersistentState()
    {
        // Null when nothing was stored for this group.
        String feedId = App.getSharedPreferences().getString(STATE_SELECTED_FEED_ID + "_" + group, null);

        // getTabAt returns null for an index outside the tab range, in which case no tab is
        // restored and the current selection stays.
        int index = ((TimelinePagerAdapter) binding.viewpager.getAdapter()).indexOfFeedId(feedId);

        final TabLayout.Tab selectedTab = binding.tabbar.getTabAt(index);
        if (selectedTab != null)
        {
            // Restoring selects the tab without firing the tap analytics event.
            selectTabWithoutAnalyticsEvent(selectedTab);

            binding.tabbar.post(new Runnable() {
                @Override
                public void run() {
                    binding.tabbar.setScrollPosition(selectedTab.getPosition(), 0, true);
                }
            });
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private void showError(final String errorTitle, final String errorDescription, final String errorRetryTitle, final View.OnClickListener retryClickListener)
    {
        // Error colours come from the app theme, not from the current feed theme.
        final LoadingErrorViewHelper errorHelper = new LoadingErrorViewHelper(binding.timelinegroupError);

        errorHelper.title.setTextColor(App.getTheme().getTimeline_error_intro_text_colour());
        errorHelper.message.setTextColor(App.getTheme().getTimeline_error_description_text_colour());
        errorHelper.retryButton.setTextColor(App.getTheme().getTimeline_error_retry_button_tint_colour());
        errorHelper.retryButton.setBackgroundColor(App.getTheme().getTimeline_error_retry_button_background_colour());

        // Empty or null parts become INVISIBLE rather than GONE, so they still take up their space
        // in the layout.
        if (!TextUtils.isEmpty(errorTitle)) {
            errorHelper.title.setText(errorTitle);
        }
        else {
            errorHelper.title.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(errorDescription)) {
            errorHelper.message.setText(errorDescription);
        }
        else {
            errorHelper.message.setVisibility(View.INVISIBLE);
        }

        // The retry button is shown only when both a title and a listener are given.
        if (!TextUtils.isEmpty(errorRetryTitle) && retryClickListener != null)
        {
            errorHelper.retryButton.setText(errorRetryTitle);
            errorHelper.retryButton.setOnClickListener(retryClickListener);
        }
        else {
            errorHelper.retryButton.setVisibility(View.INVISIBLE);
        }

        errorHelper.fadeIn();
        // Showing an error also ends the loading animation.
        loadingMaskHelper.stopAnimating();
    }

    ///////////////////////////////////////////////////////////////////////////

    private void configureTimelinePager(final ArrayList<FeedReference> feeds, final String timelineGroup)
    {
        // The adapter's pages are child fragments, so they are managed under this fragment's child
        // manager.
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager(), feeds, timelineGroup);

        // Keeps one page on each side of the current one alive.
        binding.viewpager.setOffscreenPageLimit(1);
        binding.viewpager.setAdapter(adapter);
        // Swipe callbacks look feeds up by index in the same list the adapter was built from, and
        // report both screen names plus the identifier of the feed being left.
        binding.viewpager.setSwipeListener(new ViewPager.SwipeListener() {
            @Override
            public void onPageSwipeLeft(int prev, int next) {
                FeedReference from = feeds.get(prev);
                FeedReference to = feeds.get(next);

                String fromScreenName = TimelineFragment.getAnalyticsScreenName(group, from.identifier);
                String toScreenName = TimelineFragment.getAnalyticsScreenName(group, to.identifier);
                App.getAnalytics().trackSwipeForward(fromScreenName, toScreenName, from.identifier, null, null);
            }

            @Override
            public void onPageSwipeRight(int prev, int next) {
                FeedReference from = feeds.get(prev);
                FeedReference to = feeds.get(next);

                String fromScreenName = TimelineFragment.getAnalyticsScreenName(group, from.identifier);
                String toScreenName = TimelineFragment.getAnalyticsScreenName(group, to.identifier);
                App.getAnalytics().trackSwipeBackward(fromScreenName, toScreenName, from.identifier, null, null);
            }
        });
        // A single feed disables swiping; configureTabBar also hides the tab bar in that case.
        if (feeds.size() == 1) {
            binding.viewpager.setScrollingEnabled(false);
        }

        binding.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position)
            {
                // A page change rethemes the action bar from the new feed and, when the tab bar is
                // behind, selects the matching tab without analytics so a swipe is not also
                // counted as a picker tap.
                updateActionBarForFeed(feeds.get(position));

                if (binding.tabbar.getSelectedTabPosition() != position)
                {
                    selectTabWithoutAnalyticsEvent(binding.tabbar.getTabAt(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Handles tab changes while attached: a tap moves the pager and records the tap, an unselect
     * restyles the old tab, and re-tapping the selected tab scrolls its timeline to the top.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener()
    {
        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            // Read before selectTab moves the pager, so the feed being left can still be reported.
            int oldIndex = binding.viewpager.getCurrentItem();
            selectTab(tab);

            TimelinePagerAdapter pagerAdapter = (TimelinePagerAdapter) binding.viewpager.getAdapter();
            String newFeedId = pagerAdapter.getFeedId(tab.getPosition());
            // Screen names follow /t/group/feedId, e.g. /t/news/sport for feed sport in group
            // news.
            String newScreenName = String.format(Locale.US, "/t/%s/%s", group, newFeedId);
            String oldFeedId = pagerAdapter.getFeedId(oldIndex);
            String oldScreenName = String.format(Locale.US, "/t/%s/%s", group, oldFeedId);

            App.getAnalytics().trackTimelinePickerTapped(newScreenName, newFeedId, oldScreenName, oldFeedId);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {
            updateTab(tab, false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {
            scrollToTop();
        }
    };

    /**
     * Builds one tab per adapter page with a single-line, end-ellipsized title; hidden pages still
     * get a tab, collapsed with GONE, so tab and page indexes stay aligned.
     */
    private void configureTabBar()
    {
        TimelinePagerAdapter pagerAdapter = (TimelinePagerAdapter) binding.viewpager.getAdapter();
        int count = pagerAdapter.getCount();

        for (int i = 0; i < count; ++i)
        {
            TabLayout.Tab tab = binding.tabbar.newTab();
            TextView textView = new TextView(App.getContext());

            textView.setText(pagerAdapter.getPageTitle(i));
            textView.setMaxLines(1);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);

            tab.setCustomView(textView);

            // Styling reads feedTheme, which updateActionBarForFeed must already have set.
            updateTab(tab, tab.isSelected());

            if (pagerAdapter.isHidden(i))
            {
                tab.view.setVisibility(View.GONE);
            }

            binding.tabbar.addTab(tab);
        }

        // The tab bar shows only for more than one feed; the action bar then gets elevation 0,
        // otherwise the toolbar_elevation dimension.
        if (activeFeeds.size() > 1)
        {
            binding.tabbar.setVisibility(View.VISIBLE);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);
        }
        else
        {
            binding.tabbar.setVisibility(View.GONE);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        }

        // Removing first keeps the listener from being added twice when the bar is configured
        // again.
        binding.tabbar.removeOnTabSelectedListener(onTabSelectedListener);
        binding.tabbar.addOnTabSelectedListener(onTabSelectedListener);
    }

    /**
     * Detaches the listener while selecting, so onTabSelected and its analytics do not fire; the
     * previous tab is restyled here because onTabUnselected is detached too.
     */
    private void selectTabWithoutAnalyticsEvent(TabLayout.Tab tab)
    {
        binding.tabbar.removeOnTabSelectedListener(onTabSelectedListener);
        int oldIndex = binding.tabbar.getSelectedTabPosition();
        if (oldIndex != TabLayout.Tab.INVALID_POSITION)
        {
            updateTab(binding.tabbar.getTabAt(oldIndex), false);
        }
        tab.select();
        selectTab(tab);
        binding.tabbar.addOnTabSelectedListener(onTabSelectedListener);
    }

    /**
     * Shared by tab taps and selection by code: styles the tab as selected and moves the pager to
     * its page.
     */
    private void selectTab(TabLayout.Tab tab)
    {
        updateTab(tab, true);

        binding.viewpager.setCurrentItem(tab.getPosition());
    }

    private void updateTab(TabLayout.Tab tab, boolean selected)
    {
        // Icons are tinted only when present; tabs built in configureTabBar carry a text view and
        // no icon.
        Drawable icon = tab.getIcon();
        if (icon != null)
        {
            icon.clearColorFilter();

            if (selected) {
                icon.setColorFilter(App.getTheme().getTimeline_tabbar_selectedTintColour(), PorterDuff.Mode.SRC_ATOP);
            }
            else {
                icon.setColorFilter(App.getTheme().getTimeline_tabbar_tintColour(), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Font colour comes from the current feed theme, while typeface and font style come from
        // the app theme.
        TextView textView = tab.getCustomView() != null ? ((TextView) tab.getCustomView()) : null;
        if (textView != null)
        {
            if (selected)
            {
                textView.setTextColor(feedTheme.getTimelinepicker_selected_font_colour());
                textView.setTypeface(App.getTheme().getTimelinepicker_selected_font());
                App.getTheme().timelinepicker_selected_fontstyle.apply(textView, 0);
            }
            else
            {
                textView.setTextColor(feedTheme.getTimelinepicker_font_colour());
                textView.setTypeface(App.getTheme().getTimelinepicker_font());
                App.getTheme().timelinepicker_fontstyle.apply(textView, 0);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private void updateActionBarForFeed(FeedReference feed)
    {
        // Stores the feed theme that later tab styling uses, then recolours the picker and the
        // status bar from it.
        this.feedTheme = feed.getTheme();

        // update timeline picker
        binding.tabbar.setSelectedTabIndicatorColor(feedTheme.getTimelinepicker_tintColour());
        binding.tabbar.setTabTextColors(feedTheme.getTimelinepicker_font_colour(), feedTheme.getTimelinepicker_selected_font_colour());
        binding.tabbar.setBackgroundColor(feedTheme.getTimelinePickerBackgroundColour());

        Activity activity = getActivity();
        int statusBarColor = feedTheme.getToolbarBackgroundColour();
        ThemeUtils.themeStatusBar(activity.getWindow(), statusBarColor);

        // update activity
        if (activity instanceof TabContainerActivity)
        {
            // Only a TabContainerActivity gets the toolbar tint, title and logo; a feed without a
            // logo URL passes null.
            final TabContainerActivity container = (TabContainerActivity) activity;
            container.updateToolbarAppearance(null, null,
                    feedTheme.getToolbarTintColour(), statusBarColor);

            URL logoImageURL = feed.getTheme().toolbarLogoImageUrl;
            String logoURL = logoImageURL != null ? logoImageURL.toExternalForm() : null;

            container.applyDynamicActionBar(feed.title, logoURL);
        }
    }

    /**
     * Called by the factories; a listener set after onCreateView has no effect on the current
     * view.
     */
    public void setOnCreateViewListener (Runnable listener) {
        onCreateViewListener = listener;
    }
}
