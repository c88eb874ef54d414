/*
 * Builds a tabbed pager of storefront pages from a JSON params object, one page per filter group
 * that at least one authorised feed matches. onCreateView parses the params from the arguments or
 * the saved state. If feeds are already loaded it configures the pager, then the tab bar, then
 * restores the last chosen filter. Otherwise it shows a retry error and waits for a FeedsUpdated
 * broadcast to do that setup. Tab selections and page swipes are kept in step and restyled from
 * the storefront theme, and the chosen filter is stored in shared preferences per timeline group.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.FragmentStorefrontgroupBinding;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.adapter.StorefrontPagerAdapter;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.util.BitmapUtils;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * StorefrontGroup is a tabbed container that shows key-filtered subsets of an underlying group, one storefront per tab.
 * The filter group is identified by its key, and the underlying group provides the parameters for the contained Storefronts.
 *
 * Usage:
 *
 * "layout": {
 *   "storefront_group": {
 *      "groups": ["phone","tablet","all"],
 *      "group_by": "device",
 *      "key": "devices"
 *   }
 * }
 *
 */
public class StorefrontGroupFragment extends Fragment {
	/**
	 * Bundle keys shared by create, onCreateView and onSaveInstanceState; the last one is the
	 * prefix of the shared preferences key for the chosen filter.
	 */
	private static final String TIMELINE_GROUP = "TIMELINE_GROUP";
	private static final String PARAMS = "PARAMS";
	private static final String STATE_SELECTED_FILTER = "SELECTED_FILTER";
	/**
	 * Filter groups actually shown, in tab order; tab index, page index and the index into this
	 * list always match, and updateTab and onPageSelected rely on that.
	 */
	private final ArrayList<String> visibleFilterGroups = new ArrayList<>();
	private FragmentStorefrontgroupBinding binding;
	private String timelineGroup;
	private JSONObject params;
	/**
	 * Candidate groups from the "groups" array, before the feed check in configureStorefrontPager
	 * removes any that no feed matches.
	 */
	private ArrayList<String> filterGroups;
	private String filterGroupKey;
	private String key;
	private BoltTheme.Storefront theme;
	/**
	 * Registered only while feeds are missing; it unregisters itself once feeds arrive.
	 */
	private AppBroadcastReceiver feedsUpdatedReceiver = null;
	private Runnable onCreateViewListener;
	/**
	 * Creates an instance of StorefrontGroupFragment
	 *
	 * @param timelineGroup an optional grouping for multiple storefronts
	 * @param params the member of the storefronts array from the contents
	 * @param onCreateViewListener run whenever the fragment's view is created
	 * @return an instance of StorefrontGroupFragment
	 */
	public static StorefrontGroupFragment create(final String timelineGroup, final JSONObject params, final Runnable onCreateViewListener) {
		StorefrontGroupFragment fragment = new StorefrontGroupFragment();
		Bundle args = new Bundle();
		args.putString(TIMELINE_GROUP, timelineGroup);
		// Bundles hold no JSONObject, so params travels as a string, and params must not be null
		// here.
		args.putString(PARAMS, params.toString());
		fragment.setArguments(args);
		// The listener is not stored in the Bundle, so a fragment recreated by the system has none
		// unless it is set again.
		fragment.setOnCreateViewListener(onCreateViewListener);
		return fragment;
	}
	/*********************  VIEW LIFECYCLE ****************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_storefrontgroup, container, false);
		if (onCreateViewListener!=null) {
			onCreateViewListener.run();
		}
		// Saved state wins over the creation arguments because onSaveInstanceState writes the same
		// two keys.
		Bundle args = (savedInstanceState != null) ? savedInstanceState : getArguments();
		timelineGroup = (args != null) ? args.getString(TIMELINE_GROUP) : "";
		params = JSONUtils.parse((args!=null) ? args.getString(PARAMS) : null);
		// key picks the storefront theme and also forms the resource names in titleForGroup.
		key = params.optString("key");
		// A missing "group_by" leaves this null, and filterForGroup then filters only on the
		// timeline group.
		filterGroupKey = JSONUtils.string(params, "group_by", null);
		filterGroups = JSONUtils.getStringArrayList(params.optJSONArray("groups"));
		// With no theme for this key, every theming step below is skipped and the defaults stay.
		theme = App.getTheme().storefront.get(key);
		if (theme!=null) {
			binding.container.setBackgroundColor(theme.background_colour);
		}
		// If we don't have feed data yet, we'll show a loading error using the stock Catalog text, wait for the feeds
		// to be updated, and re-trigger loading feeds info on retry if we're online
		if (!App.hasFeeds()) {
			HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> actions = new HashMap<>();
			actions.put(AppBroadcastReceiver.Action.FeedsUpdated, new IRunnableWith<Bundle>() {
				@Override
				public void run(Bundle data) {
					// The receiver is dropped before configuring, so later FeedsUpdated broadcasts
					// do not build a second set of tabs.
					if (feedsUpdatedReceiver != null) {
						feedsUpdatedReceiver.unregister();
					}
					configureStorefrontGroup();
				}
			});
			// Registered on the application context, so it has to be removed by hand here or in
			// onDestroyView.
			feedsUpdatedReceiver = AppBroadcastReceiver.register(App.getContext(), actions);
			// When online, the description is null and the message line is hidden. The "not
			// online" text only appears when offline.
			showError(StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_title),
				App.getDevice().isConnected() ? null : StringUtils.getLocalisableString(R.string.not_online_message),
				StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_retry),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry only starts a fetch. The result comes back through the
						// FeedsUpdated receiver registered above, not through this click.
						if (App.getDevice().isConnected()) {
							App.fetchFeedsAsync();
						}
					}
				});
		} else {
			configureStorefrontGroup();
		}
		return binding.getRoot();
	}
	private void configureStorefrontGroup() {
		// Order matters: the tab bar reads the adapter the pager step installs, and restoring the
		// filter needs the tabs to exist.
		if (App.hasFeeds()) {
			binding.storefrontgroupError.setVisibility(View.GONE);
			binding.loadingMask.setVisibility(View.GONE);
			configureStorefrontPager();
			configureTabBar();
			restorePersistentState();
		}
	}
	@Override
	public void onDestroyView() {
		// Stops a later feeds broadcast from configuring a binding whose view has been destroyed.
		if (feedsUpdatedReceiver != null) {
			feedsUpdatedReceiver.unregister();
		}
		super.onDestroyView();
	}
	@Override
	public void onResume() {
		super.onResume();
		int tabIndex = binding.tabbar.getSelectedTabPosition();
		if (tabIndex != TabLayout.Tab.INVALID_POSITION) {
			final TabLayout.Tab activeTab = binding.tabbar.getTabAt(tabIndex);
			if (activeTab != null) {
				// Posted so the tab strip scrolls after layout, when tab widths are known.
				binding.tabbar.post(() -> binding.tabbar.setScrollPosition(activeTab.getPosition(), 0, true));
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// The chosen filter is stored on every pause, so it survives even when no instance state
		// is saved.
		savePersistentState();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreateView reads these back from the saved state when the fragment is recreated
		outState.putString(TIMELINE_GROUP, timelineGroup);
		if (params != null) {
			outState.putString(PARAMS, params.toString());
		}
		savePersistentState();
	}
	/*********************  PUBLIC API  ****************************/
	public void setOnCreateViewListener(Runnable onCreateViewListener) {
		this.onCreateViewListener = onCreateViewListener;
	}
	public void scrollToTop() {
		// The adapter tracks the page on screen. Before the pager is configured there is no
		// adapter, and this does nothing.
		StorefrontPagerAdapter adapter = (StorefrontPagerAdapter)binding.viewpager.getAdapter();
		if (adapter!=null) {
			StorefrontFragment currentStorefront = adapter.activeFragment;
			if (currentStorefront!=null) {
				currentStorefront.scrollToTop();
			}
		}
	}
	public boolean isScrolledToTop() {
		StorefrontPagerAdapter adapter = (StorefrontPagerAdapter)binding.viewpager.getAdapter();
		// Reports false while the pager is unconfigured or has no active page.
		return adapter != null && adapter.activeFragment != null && adapter.activeFragment.getScrollYPosition() == 0;
	}
	/**
	 * Scrolls to the given page
	 * @param pageIndex a numeric page index.  If it's out of range the function has no effect
	 */
	public void goToPage(final int pageIndex) {
		PagerAdapter adapter = binding.viewpager.getAdapter();
		if (adapter!=null) {
			int pageCount = adapter.getCount();
			// Example: with 3 pages, indexes 0 to 2 scroll and indexes 3 or -1 are ignored.
			if (pageCount>pageIndex && pageIndex >= 0) {
				binding.viewpager.setCurrentItem(pageIndex, true);
			}
		}
	}
 	public static void setActiveFilterForGroup(final String groupKey, final String filterName) {
		// The key is the prefix, an underscore and the group key, so each timeline group remembers
		// its own filter.
		App.getSharedPreferences().edit().putString(STATE_SELECTED_FILTER +"_"+ groupKey, filterName).apply();
	}
	/*********************  PRIVATE METHODS  ****************************/
	private void savePersistentState() {
		int currentTab = binding.tabbar.getSelectedTabPosition();
		// With no selected tab (for example before feeds arrive) the adapter is never touched and
		// an empty name is stored.
		String currentGroup = (currentTab!= TabLayout.Tab.INVALID_POSITION) ? ((StorefrontPagerAdapter)binding.viewpager.getAdapter()).getFilterGroup(currentTab) : "";
		setActiveFilterForGroup(timelineGroup, currentGroup);
	}
	private void restorePersistentState() {
		String activeFilter = App.getSharedPreferences().getString(STATE_SELECTED_FILTER +"_"+ timelineGroup, null);
		// The stored name maps back to a tab index. An unknown name gives an index that getTabAt
		// turns into null, so the default tab stays.
		int selectedIndex = ((StorefrontPagerAdapter)binding.viewpager.getAdapter()).indexOfFilterGroup(activeFilter);
		final TabLayout.Tab selectedTab = binding.tabbar.getTabAt(selectedIndex);
		if (selectedTab !=null) {
			// A restore is not a user tap, so no analytics event is sent.
			selectTabWithoutAnalyticsEvent(selectedTab);
			binding.tabbar.post(() -> binding.tabbar.setScrollPosition(selectedTab.getPosition(), 0, true));
		}
	}
	private void showError(final String message,
	                       final String description,
	                       final String retryText,
	                       final View.OnClickListener retryOnClickListener) {
		LoadingErrorViewHelper helper = new LoadingErrorViewHelper(binding.storefrontgroupError);
		helper.title.setTextColor(App.getTheme().getTimeline_error_intro_text_colour());
		helper.message.setTextColor(App.getTheme().getTimeline_error_description_text_colour());
		helper.retryButton.setTextColor(App.getTheme().getTimeline_error_retry_button_tint_colour());
		helper.retryButton.setBackgroundColor(App.getTheme().getTimeline_error_retry_button_background_colour());
		helper.title.setText(message);
		// INVISIBLE rather than GONE keeps the error layout's spacing when a line is empty.
		helper.title.setVisibility(TextUtils.isEmpty(message) ? View.INVISIBLE : View.VISIBLE);
		helper.message.setText(description);
		helper.message.setVisibility(TextUtils.isEmpty(description) ? View.INVISIBLE : View.VISIBLE);
		// The retry button only shows when both its label and its listener are given.
		if (!TextUtils.isEmpty(retryText) && retryOnClickListener!=null) {
			helper.retryButton.setText(retryText);
			helper.retryButton.setOnClickListener(retryOnClickListener);
			helper.retryButton.setVisibility(View.VISIBLE);
		} else {
			helper.retryButton.setVisibility(View.INVISIBLE);
		}
		helper.fadeIn();
		binding.loadingMask.setVisibility(View.GONE);
	}
	private void configureStorefrontPager() {
		// filter out the groups that won't be visible to users with insufficient permissions.  If there aren't any,
		// fall back to a single "ALL" group
		ArrayList<FeedReference> availableFeeds = App.getAuthorisedFeeds();
		// The fragment instance, and so this list, outlives its view, so a recreated view would
		// otherwise add the groups again.
		visibleFilterGroups.clear();
		for (String group : filterGroups) {
			Map<String, String>  filter = filterForGroup(group);
			for(FeedReference ref : availableFeeds) {
				// One matching feed is enough. The break stops a group with several matching feeds
				// from being added more than once. Example: groups phone and tablet with only
				// phone feeds authorised leave just the phone tab.
				if (ref.matchesFilter(filter)) {
					visibleFilterGroups.add(group);
					break;
				}
			}
		}
		if (visibleFilterGroups.isEmpty()) {
			// The fallback page still gets a filter built from the name "ALL" through
			// filterForGroup.
			visibleFilterGroups.add("ALL");
		}
		// construct tab views
		StorefrontPagerAdapter adapter = new StorefrontPagerAdapter(getChildFragmentManager(), this, visibleFilterGroups);
		binding.viewpager.setOffscreenPageLimit(1);
		binding.viewpager.setAdapter(adapter);
		if (visibleFilterGroups.size() == 1) {
			// A single page cannot be swiped, which matches the hidden tab bar below.
			binding.viewpager.setScrollingEnabled(false);
		}
		binding.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				applyStorefrontTheme(visibleFilterGroups.get(position));
				// A swipe moves the tab silently. The check stops selectTab's setCurrentItem from
				// looping back here.
				if (binding.tabbar.getSelectedTabPosition() != position) {
					selectTabWithoutAnalyticsEvent(binding.tabbar.getTabAt(position));
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) { }
		});
	}
	private void configureTabBar() {
		StorefrontPagerAdapter adapter = (StorefrontPagerAdapter)binding.viewpager.getAdapter();
		// There is one tab per adapter page, so tab positions line up with visibleFilterGroups.
		int tabCount = adapter.getCount();
		// tabs are drawn using text and tint colours derived from the theme
		for (int tabIndex = 0 ; tabIndex < tabCount ; tabIndex++) {
			TabLayout.Tab tab = this.binding.tabbar.newTab();
			// We need to inject custom views so we can apply fonts.
			TextView tabView = new TextView(App.getContext());
			tabView.setText(adapter.getPageTitle(tabIndex));
			tabView.setMaxLines(1);
			tabView.setSingleLine(true);
			tabView.setEllipsize(TextUtils.TruncateAt.END);
			tabView.setGravity(Gravity.CENTER);
			tab.setCustomView(tabView);
			this.binding.tabbar.addTab(tab);
			// Runs after addTab so the tab has a valid position for updateTab's lookup.
			updateTab(tab, false);
		}
		// The tab view appearance are defined by the theme, we therefore have to do all of this
		// dynamic as the theme may well change at runtime.
		if (tabCount > 1) {
			// Starts with the first group's colours, and restorePersistentState may switch to the
			// stored tab next.
			applyStorefrontTheme(visibleFilterGroups.get(0));
			binding.tabbar.setVisibility(View.VISIBLE);
			((AppCompatActivity)getActivity()).getSupportActionBar().setElevation(0);
		} else {
			applyStorefrontTheme(null);
			binding.tabbar.setVisibility(View.GONE);
			float toolbarElevation = getResources().getDimension(R.dimen.toolbar_elevation);
			((AppCompatActivity)getActivity()).getSupportActionBar().setElevation(toolbarElevation);
		}
		// Removing first keeps the listener from being added twice if the tab bar is configured
		// again.
		this.binding.tabbar.removeOnTabSelectedListener(onTabSelectedListener);
		this.binding.tabbar.addOnTabSelectedListener(onTabSelectedListener);
	}
	private void applyStorefrontTheme(final String key) {
		if (theme!=null) {
			// Storefront-wide toolbar values act as defaults, and a matching filter group style
			// overrides them.
			int titleColour = theme.toolbar_tint_colour;
			int backgroundColour = theme.toolbar_background_colour;
			String logoImage = theme.toolbar_logo_image;
			// We need to track the previous colours to animate them properly from the correct starting point.
			BoltTheme.Storefront.FilterGroup filterGroupStyle = theme.filtergroups.get(key);
			if (filterGroupStyle != null) {
				AnimatorSet tabIconSet = new AnimatorSet();
				// Colours animate from the last applied values. Both start at 0, so the first
				// change fades in from transparent.
				tabIconSet.play(ObjectAnimator.ofArgb(binding.tabbar, "selectedTabIndicatorColor", previousTabTintColour, filterGroupStyle.tint_colour))
					.with(ObjectAnimator.ofArgb(binding.tabbar, "backgroundColor", previousTabBackground, filterGroupStyle.background_colour));
				tabIconSet.start();
				previousTabTintColour = filterGroupStyle.tint_colour;
				previousTabBackground = filterGroupStyle.background_colour;
				titleColour = filterGroupStyle.toolbar_tint_colour;
				backgroundColour = filterGroupStyle.toolbar_background_colour;
				logoImage = filterGroupStyle.toolbar_logo_image;
			}
			FragmentActivity activity = getActivity();
			// Toolbar colours and logo only reach a TabContainerActivity host, and other hosts
			// keep their toolbar.
			if (activity instanceof TabContainerActivity) {
				TabContainerActivity tabContainer = (TabContainerActivity)activity;
				tabContainer.updateToolbarAppearance(null, null, titleColour, backgroundColour);
				// An empty logo source set passes null, so the action bar shows no logo.
				tabContainer.applyDynamicActionBar("", TextUtils.isEmpty(logoImage) ? null : BitmapUtils.sourceImageFromSourceSet(logoImage).url);
			}
		}
	}
	private void selectTabWithoutAnalyticsEvent(TabLayout.Tab tab) {
		// The listener is removed so a selection made in code sends no analytics. Because
		// onTabUnselected is then skipped, the old tab is restyled by hand.
		binding.tabbar.removeOnTabSelectedListener(onTabSelectedListener);
		int previousTab = binding.tabbar.getSelectedTabPosition();
		if (previousTab!=TabLayout.Tab.INVALID_POSITION) {
			updateTab(binding.tabbar.getTabAt(previousTab), false);
		}
		tab.select();
		// Called directly because the removed listener would otherwise have done this styling and
		// page change.
		selectTab(tab);
		binding.tabbar.addOnTabSelectedListener(onTabSelectedListener);
	}
	private void selectTab(TabLayout.Tab tab) {
		updateTab(tab, true);
		// Changing the page fires onPageSelected, which applies the group theme.
		binding.viewpager.setCurrentItem(tab.getPosition());
	}
	private final TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			selectTab(tab);
			// The analytics title is the tab label's text, or null when the tab has no custom
			// view.
			String title = null;
			TextView label = (TextView)tab.getCustomView();
			if (label!=null) {
				title = (String)label.getText();
			}
			App.getAnalytics().trackStorefrontFilterTapped(title);
		}
		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
			updateTab(tab, false);
		}
		@Override
		public void onTabReselected(TabLayout.Tab tab) {
			// Tapping the current tab again scrolls its storefront to the top.
			scrollToTop();
		}
	};
	/**
	 * Last tab indicator and background colours applied, used as the start values of the next
	 * animation.
	 */
	private int previousTabTintColour = 0;
	private int previousTabBackground = 0;
	private void updateTab(TabLayout.Tab tab, boolean selected) {
		// Tabs not yet added to the bar have no position, so they cannot be mapped to a group and
		// are left as they are.
		if (theme!=null && tab.getPosition()!= TabLayout.Tab.INVALID_POSITION) {
			final String group = visibleFilterGroups.get(tab.getPosition());
			BoltTheme.Storefront.FilterGroup filterGroupStyle = theme.filtergroups.get(group);
			if (filterGroupStyle!=null) {
				Drawable icon = tab.getIcon();
				if (icon!=null) {
					icon.clearColorFilter();
					// The old filter is cleared first so that only the current selected or
					// unselected colour applies.
					icon.setColorFilter(selected ? filterGroupStyle.selected_font_colour : filterGroupStyle.font_colour, PorterDuff.Mode.SRC_ATOP);
				}
				final TextView label = (TextView)tab.getCustomView();
				if (label!=null) {
					label.setTypeface(selected ? theme.filterpicker_selected_font : theme.filterpicker_font);
					label.setTextColor(selected ? filterGroupStyle.selected_font_colour : filterGroupStyle.font_colour);
				}
			}
		}
	}
	/*********************  STOREFRONT FACTORY   ****************************/
	private Map<String, String> filterForGroup(final String filterGroup) {
		// Example: timeline group "news", group_by "device" and group "phone" give
		// {timeline_groups: news, device: phone}.
		Map<String, String>  filter = new HashMap<>();
		if (timelineGroup!=null) {
			filter.put("timeline_groups", timelineGroup);
		}
		if (filterGroupKey!=null) {
			filter.put(filterGroupKey, filterGroup);
		}
		return filter;
	}
	public StorefrontFragment fragmentForGroup(final String filterGroup) {
		// Each page gets the shared params plus its own filter, the same filter used for the
		// visibility check.
		return StorefrontFragment.create(timelineGroup, filterGroup, filterForGroup(filterGroup), params);
	}
	public String titleForGroup(final String filterGroup) {
		// Example: key "devices" and group "phone" look up the named string
		// storefront_devices_filter_phone.
		return StringUtils.getNamedLocalisableString("storefront_" + key + "_filter_" + filterGroup);
	}
}
