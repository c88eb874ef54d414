/*
 * Hosts the app's bottom-tab screen: it builds one navigation item per configured tab and swaps a
 * matching fragment into the content view when an item is chosen. Setup waits until the app
 * reports it is ready, either straight away or through a local broadcast. The chosen tab's name is
 * kept in shared preferences, so the same tab is restored next time. Each tab fragment gets a
 * callback that sets the toolbar's visibility, colours and action icons for that tab. A flag that
 * follows the save-state lifecycle decides how fragment transactions are committed.
 */
package com.altero.pugpigbolt.ui;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.ActivityTabcontainerBinding;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.fragment.StorefrontGroupFragment;
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment;
import com.altero.pugpigbolt.ui.fragment.WebViewFragment;
import com.altero.pugpigbolt.ui.util.ActionBarHelper;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.ui.util.MenuUtils;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TabContainerActivity extends GooglePlayServicesUpdateBaseActivity
		implements BottomNavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemReselectedListener {
	/**
	 * The same key is read as an intent extra in onCreate and used as the shared-preferences key
	 * for the saved tab name, so an intent can pick the tab that restorePersistentState later
	 * selects.
	 */
	public static final String STATE_SELECTED_TAB_NAME = "TCSA_SELECTED_TAB_NAME"; //!< persistent state selected tab name
	public static final String STATE_SELECTED_FEED_ID  = "TCSA_SELECTED_FEED_ID";  //!< persistent state selected feed id
	public static final String STATE_DYNAMIC_TIMELINE = "TIMELINE_DYNAMIC"; //!< Intent extra holding the dynamic timeline which we should display
    public static final String DYNAMIC_TIMELINE_ID = "TIMELINE_DYNAMIC_ID"; //!< Intent extra holding the feed id of the dynamic timeline which we should display

	private ActivityTabcontainerBinding binding;
	/**
	 * True once onCreate has cleared fragments and after every onPostResume, false after
	 * onSaveInstanceState; selectNavigationItem uses it to choose between commit and
	 * commitAllowingStateLoss.
	 */
	private boolean canPerformLosslessCommit;

	/**
	 * Options menu handed over in onCreateOptionsMenu; it stays null until then, so toolbar icon
	 * work is skipped before the menu exists.
	 */
	private Menu menu;
    /**
     * Tint from the last updateToolbarAppearance call, applied to toolbar icons added later by
     * refreshMenuItems; it is 0 until that call first runs.
     */
    private int toolbarTintColour;
    /**
     * Toolbar icons of the current tab, kept so the menu can be rebuilt whether the menu or the
     * tab's callback comes first.
     */
    private ArrayList<BoltConfig.CustomTab.ToolbarIcon> toolbarIcons;
	/**
	 * Set only while waiting for the app-ready broadcast; onDestroy unregisters it.
	 */
	private AppBroadcastReceiver localBroadcastReceiver;
	/**
	 * URL of the most recently requested dynamic logo, used to discard bitmaps that arrive late
	 * for an older request.
	 */
	private String logoUpdateId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the intent names a tab, remember it as the selected tab, and if it also names
		// a feed id set it as the active feed on the TimelineGroupFragment for that tab
		Bundle intentExtras = this.getIntent().getExtras();
		// Writing the tab name to preferences here, before setup, means restorePersistentState
		// later selects this tab instead of the one saved last time.
		if (intentExtras != null) {
			String selectedTabName = intentExtras.getString(STATE_SELECTED_TAB_NAME);
			if (selectedTabName != null) {
				setSelectedTabName(selectedTabName);
				String selectedFeedId = intentExtras.getString(STATE_SELECTED_FEED_ID);
				if (selectedFeedId != null) {
					TimelineGroupFragment.setActiveFeedForGroup(selectedTabName, selectedFeedId);
				}
			}
		}

        binding = DataBindingUtil.setContentView(this, R.layout.activity_tabcontainer);

        binding.setTheme(App.getTheme());
		setSupportActionBar(binding.toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		setActionBarLogo(App.getTheme().getTimeline_toolbarImage());

        // Clear out any other fragments we might have open before performing initial navigation
        clearFragments();

        // Home is now ready so allow committing to fragment manager
        this.canPerformLosslessCommit = true;

		// Stays empty when the app is already ready, and then no receiver is registered.
		HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> receiverActions = new HashMap<>();
		if (App.isReady()) {
			this.setupWhenAppIsReady();
		} else {
			receiverActions.put(AppBroadcastReceiver.Action.AppIsReady, new IRunnableWith<Bundle>() {
				@Override
				public void run(Bundle metadata) {
					setupWhenAppIsReady();
				}
			});
		}

        // Register for local app broadcasts if any actions are awaited
		if(receiverActions.size() > 0) {
			this.localBroadcastReceiver = AppBroadcastReceiver.register(this, receiverActions);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeping the menu lets refreshMenuItems rebuild it later, and the rebuild here applies
		// any icons a tab set before the menu existed.
		this.menu = menu;
		refreshMenuItems();
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("ConstantConditions")
	private void setActionBarLogo(Drawable logo){
		ActionBarHelper.setLogoForActionBarView(this, binding.toolbarCustomView, logo);
	}

	/**
	 * Called from outside this class to set a per-screen logo or title. The logo loads
	 * asynchronously, so logoUpdateId records the latest request. For example, if logo A is
	 * requested and then logo B, A's callback finds logoUpdateId equal to B and is ignored.
	 * Passing null also sets logoUpdateId to null, so any pending callback is dropped.
	 */
	public void applyDynamicActionBar(final String title, final String toolbarLogoImageUrl){
		logoUpdateId = toolbarLogoImageUrl;

		if (toolbarLogoImageUrl != null) {
			BoltBundle.activeBundle.getBitmapDrawable(toolbarLogoImageUrl, (bitmapDrawable)->{
				if(toolbarLogoImageUrl.equals(logoUpdateId)) {
					setActionBarLogo(bitmapDrawable);
				}
			});
		} else {
			// Revert to default if there was no dynamic logo for this screen
			if(App.getTheme().getTimeline_toolbarImage()==null) {
				// With no theme logo to fall back on, the text title is shown in place of the
				// image.
				setActionBarLogo(null);
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setTitle(title);
			} else {
				setActionBarLogo(App.getTheme().getTimeline_toolbarImage());
			}
		}
	}

	/**
	 * Order matters: the tabs must be added before restorePersistentState can find an item by
	 * name. The listeners are attached last, so selecting the restored item does not trigger
	 * onNavigationItemSelected or its tab-tap analytics.
	 */
	private void setupWhenAppIsReady(){
		configureNavigationBar();
		restorePersistentState();
		PugpigAudioPlayer.populateViewWithMiniPlayer(R.id.mini_audio_player, getSupportFragmentManager());

		binding.navigationbar.setOnNavigationItemSelectedListener(this);
		binding.navigationbar.setOnNavigationItemReselectedListener(this);
	}

	@Override
	protected void onPostResume() {
		// Fragment transactions are safe to commit normally again after resume, so the flag is set
		// back to true.
		super.onPostResume();

		// After onResume we will allow fragment transactions to be committed without state loss
		this.canPerformLosslessCommit = true;
	}

	@Override
	protected void onDestroy() {
		// Null when the app was already ready at creation, because no receiver was registered
		// then.
		if (this.localBroadcastReceiver != null) {
			this.localBroadcastReceiver.unregister();
			this.localBroadcastReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the selected tab before the flag drops, so rotation or process death restores the
		// same tab.
		this.savePersistentState();

		// Once state has been saved, further fragment transactions are committed with the state loss variant
		this.canPerformLosslessCommit = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Also saved on pause, so the tab is kept when the activity is left without a saved-state
		// call.
		this.savePersistentState();
	}

	private void savePersistentState(){
		// An id of 0 is treated as no selection and stored as an empty name. On restore that name
		// matches no tab, so the first item is chosen.
		int tabId = binding.navigationbar.getSelectedItemId();
		// Item ids are R.id.menu_base plus the tab's config index, so subtracting menu_base gives
		// the index back; for example, menu_base + 2 maps to tabs.get(2).
		String selectedTabName = tabId != 0 ? App.getConfig().tabs.get(tabId - R.id.menu_base).name : "";
		setSelectedTabName(selectedTabName);
	}

	/**
	 * Static so that code outside this activity can choose the tab before the activity starts;
	 * apply() writes asynchronously.
	 */
	public static void setSelectedTabName(final String newSelectedTabName){
		App.getSharedPreferences().edit().putString(STATE_SELECTED_TAB_NAME, newSelectedTabName).apply();
	}

	private void restorePersistentState(){
		// A missing preference gives null, which findTabByName never matches, so the first-item
		// fallback is used.
		final String selectedTabName = App.getSharedPreferences().getString(STATE_SELECTED_TAB_NAME, null);
		MenuItem selectedItem = this.findTabByName(selectedTabName);
		final boolean haveNoItem = selectedItem == null;
		final boolean haveNavBarItems = binding.navigationbar.getMenu().size() > 0;
		// The navigation bar can be empty when no configured tab has a supported type; nothing is
		// selected then.
		if(haveNoItem && haveNavBarItems){
			selectedItem = binding.navigationbar.getMenu().getItem(0);
		}
		if(selectedItem!=null) {
			// The item is marked in the bar and its fragment is shown directly, because no
			// listener is attached yet at this point.
			binding.navigationbar.setSelectedItemId(selectedItem.getItemId());
			this.selectNavigationItem(selectedItem);
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// The up arrow shown for dynamic timelines acts the same as the back button.
		this.onBackPressed();
		return true;
	}

	private void configureNavigationBar(){
		BottomNavigationView navigationBar = binding.navigationbar;
		if (navigationBar != null) {
			BoltTheme theme = App.getTheme();
			navigationBar.setBackgroundColor(theme.getTimeline_tabbar_backgroundColour());

			// A ColorStateList uses the first state set that matches, so the checked state has to
			// come before the empty set, which matches everything. In the other order every item
			// would get the unselected tint.
			int[][] states = new int[][]{
					new int[]{android.R.attr.state_checked},
					new int[]{}
			};
			int[] colours = new int[]{
					theme.getTimeline_tabbar_selectedTintColour(),
					theme.getTimeline_tabbar_tintColour()
			};
			ColorStateList colorStateTextList = new ColorStateList(states, colours);
			navigationBar.setItemTextColor(colorStateTextList);
			ColorStateList colorStateIconList = new ColorStateList(states, colours);
			navigationBar.setItemIconTintList(colorStateIconList);

			Menu menu = navigationBar.getMenu();
			// Clearing first keeps items from being duplicated if the bar is configured again.
			menu.clear();

			// Tabs beyond the bar's maximum item count are left out. Each item id keeps its config
			// index, even when an earlier tab with an unsupported type adds no item.
			int tabsSize = Math.min(navigationBar.getMaxItemCount(), App.getConfig().tabs.size());
			for (int i = 0; i < tabsSize; i++) {
				BoltConfig.CustomTab tab = App.getConfig().tabs.get(i);
				switch (tab.type) {
					case timeline:
					case saved_timeline:
					case webview:
					case settings:
					case storefront:
						// The label is looked up under "menu_" plus the tab name, and the icon
						// comes from the theme's icon map under the same name.
						String label = StringUtils.getNamedLocalisableString("menu_" + tab.name);
						MenuUtils.addMenuItem(menu, R.id.menu_base + i, label, theme.getIcon(theme.menu_iconImages.get(tab.name)));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Turns each item id back into a config tab and compares names. A null name never matches,
	 * because equals is called on the tab's name.
	 */
	private MenuItem findTabByName(final String name){
		Menu menu = binding.navigationbar.getMenu();
		for(int i = 0; i< menu.size(); i++){
			MenuItem menuItem = menu.getItem(i);
			if(menuItem!=null){
				int tabIndex = menuItem.getItemId() - R.id.menu_base;
				BoltConfig.CustomTab tab = App.getConfig().tabs.get(tabIndex);
				if(tab.name.equals(name)){
					return menuItem;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// Analytics is recorded only for taps; restores and reselections go other ways and are not
		// tracked here.
		int tabIndex = item.getItemId() - R.id.menu_base;
		BoltConfig.CustomTab tab = App.getConfig().tabs.get(tabIndex);
		App.getAnalytics().trackTabBarTapped(tab.name);

		// Returning false when no fragment was created tells the bottom navigation view not to
		// show the item as selected.
		return selectNavigationItem(item);
	}

	private boolean selectNavigationItem(MenuItem item){

		// See if we have been given a dynamic timeline to show
		String dynamicTimelineJson = null;
        String dynamicTimelineFeedId = null;

		// The intent extras are checked on every selection, so a dynamic timeline launched through
		// the intent replaces whichever tab is chosen.
		if (getIntent() != null && getIntent().getExtras() != null) {
			// Grab the dynamic timeline args from the intent
			dynamicTimelineJson = getIntent().getExtras().getString(STATE_DYNAMIC_TIMELINE);
            dynamicTimelineFeedId = getIntent().getExtras().getString(DYNAMIC_TIMELINE_ID);
		}

		Fragment fragment = null;
		// A JSON timeline takes precedence over a feed id when both extras are present. Either one
		// hides the navigation bar and turns on the up arrow through the fragment's callback.
		if (dynamicTimelineJson != null) {
			// If we were given dynamic timeline from the intent then show it
			fragment = TimelineGroupFragment.createDynamic(dynamicTimelineJson, new Runnable() {
				@Override
				public void run() {
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					getSupportActionBar().setHomeButtonEnabled(true);
				}
			});
			findViewById(R.id.navigationbar).setVisibility(View.GONE);
        } else if (dynamicTimelineFeedId != null) {
            fragment = TimelineGroupFragment.createForFeedId(dynamicTimelineFeedId, new Runnable() {
                @Override
                public void run() {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                }
            });
            findViewById(R.id.navigationbar).setVisibility(View.GONE);
		} else {
			// If there is no dynamic timeline - just perform normal navigation based on the selected item
			int navBarIndex        = item.getItemId() - R.id.menu_base;
			// Each fragment receives a callback that applies this tab's toolbar visibility,
			// appearance and action icons.
			final BoltConfig.CustomTab tab = App.getConfig().tabs.get(navBarIndex);

			switch (tab.type) {
				case timeline:
					fragment = TimelineGroupFragment.create(tab.name, new Runnable() {
						@Override
						public void run() {
							setToolbarHidden(tab.toolbarHidden);
							setMenuItems(tab.toolbarIcons);
						}
					});
					break;
				case saved_timeline:
					fragment = SavedTimelineFragment.create(tab.name, new Runnable() {
						@Override
						public void run() {
							setToolbarHidden(tab.toolbarHidden);
							updateToolbarAppearance(StringUtils.getLocalisableString(R.string.screen_title_saved),
									App.getTheme().getSaved_toolbar_titleFont(),
									App.getTheme().getSaved_toolbar_tintColour(),
									App.getTheme().getSaved_toolbar_backgroundColour());
							setMenuItems(tab.toolbarIcons);
						}
					});
					break;
				case webview:{
					// The web address is a localisable value named after the tab, such as
					// custom_tab_<name>_url.
					String tabUrlParam = "custom_tab_" + tab.name + "_url";
					String webviewUrl = BoltBundle.activeBundle.getNamedLocalisableUrl(tabUrlParam);
					// optBoolean returns true when the tab's parameters have no
					// "disable_scrolling" entry, so scrolling is disabled unless it is turned off
					// explicitly.
					fragment = WebViewFragment.create(tab.name, webviewUrl, tab.parameters.optBoolean("disable_scrolling", true), new Runnable() {
						@Override
						public void run() {
							setToolbarHidden(tab.toolbarHidden);
							updateToolbarAppearance(null,
									App.getTheme().getCustom_web_toolbar_titleFont(),
									App.getTheme().getCustom_web_toolbar_tintColour(),
									App.getTheme().getCustom_web_toolbar_backgroundColour());
							setMenuItems(tab.toolbarIcons);
						}
					});
					break;
				}

				case settings:
					fragment = SettingsFragment.create(tab.name, new Runnable() {
						@Override
						public void run() {
							setToolbarHidden(tab.toolbarHidden);
							updateToolbarAppearance(StringUtils.getLocalisableString(R.string.screen_title_settings),
									App.getTheme().getSettings_toolbar_titleFont(),
									App.getTheme().getSettings_toolbar_tintColour(),
									App.getTheme().getSettings_toolbar_backgroundColour());
							setMenuItems(tab.toolbarIcons);
						}
					});
					break;
				case storefront:
					fragment = StorefrontGroupFragment.create(tab.name, tab.parameters, new Runnable() {
						@Override
						public void run() {
							setToolbarHidden(tab.toolbarHidden);
							setMenuItems(tab.toolbarIcons);
						}
					});
					break;
				default:
					break;
			}

		}

		// With no fragment, for example an unsupported tab type, the current content stays in
		// place.
		if (fragment != null) {
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.contentview, fragment);

			// After onSaveInstanceState a plain commit would throw, so the state-loss variant is
			// used until the next onPostResume.
			if (this.canPerformLosslessCommit) {
				fragmentTransaction.commit();
			} else {
				fragmentTransaction.commitAllowingStateLoss();
			}
		}

		// Set the navigation menu icon drawables
		HashMap<String, String> menu_selectedIconImages = App.getTheme().selected_menu_iconImages;
		// Icons are switched per selection only when the theme defines selected icons. Otherwise
		// the icons set in configureNavigationBar stay as they are.
		if (!menu_selectedIconImages.isEmpty()) {
			HashMap<String, String> menu_iconImages = App.getTheme().menu_iconImages;
			Menu menu = binding.navigationbar.getMenu();

			for (int menuItemIndex = 0; menuItemIndex < menu.size(); ++menuItemIndex) {
				BoltConfig.CustomTab customTab = App.getConfig().tabs.get(menuItemIndex);
				MenuItem  menuItem  = menu.getItem(menuItemIndex);

				// The chosen item gets its selected icon and falls back to the normal icon if
				// there isn't one; every other item gets its normal icon.
				Drawable menuDrawable = menuItem.getItemId() == item.getItemId() ? App.getTheme().getIcon(menu_selectedIconImages.get(customTab.name)) : null;
				if (menuDrawable == null) {
					menuDrawable = App.getTheme().getIcon(menu_iconImages.get(customTab.name));
				}

				menuItem.setIcon(menuDrawable);
			}
		}

		return fragment != null;
	}

	// Handle re-selection of items in the bottom navigation bar
	@Override
	public void onNavigationItemReselected(@NonNull MenuItem item) {
		// We should handle the navigation reselected manually
		int navBarIndex        = item.getItemId() - R.id.menu_base;
		// Tapping an active tab again moves it back toward its start instead of recreating the
		// fragment. The instanceof checks skip this if the content view holds a different fragment
		// type, such as a dynamic timeline.
		final BoltConfig.CustomTab tab = App.getConfig().tabs.get(navBarIndex);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentview);

		switch (tab.type) {
			case timeline:
				if (fragment instanceof TimelineGroupFragment) {
					TimelineGroupFragment tabFeedGroupFragment = (TimelineGroupFragment) fragment;
					// A timeline already at the top goes to its first page, so a second tap resets
					// it fully; otherwise the tap only scrolls to the top.
					if (tabFeedGroupFragment.isScrolledToTop()) {
						tabFeedGroupFragment.goToPage(0);
					} else {
						tabFeedGroupFragment.scrollToTop();
					}
				}
				break;
			case webview: {
				if (fragment instanceof WebViewFragment) {
                    WebViewFragment webViewFragment = (WebViewFragment) fragment;
					// Web view tabs have no pages, so a reselection only scrolls back to the top.
					webViewFragment.scrollToTop();
				}
			}
				break;
			case storefront:
				if (fragment instanceof StorefrontGroupFragment) {
					StorefrontGroupFragment storefrontGroupFragment = (StorefrontGroupFragment) fragment;
					if (storefrontGroupFragment.isScrolledToTop()) {
						storefrontGroupFragment.goToPage(0);
					} else {
						storefrontGroupFragment.scrollToTop();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The frame is hidden along with the action bar, so a hidden toolbar takes up no space.
	 */
	private void setToolbarHidden(final boolean hidden){
		if(hidden){
			binding.toolbarFrame.setVisibility(View.GONE);
			getSupportActionBar().hide();
		} else {
			binding.toolbarFrame.setVisibility(View.VISIBLE);
			getSupportActionBar().show();
		}
	}

	public void updateToolbarAppearance(String title, Typeface titleFont, int toolbarTintColour, int toolbarBackgroundColour) {
		// The status bar uses the toolbar's background colour.
		ThemeUtils.themeStatusBar(getWindow(), toolbarBackgroundColour);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null){
			// A null title means show the logo view: the title is set to an empty styled string
			// and hidden, and the custom view becomes visible. A non-null title hides the logo
			// view.
			final boolean showTitle = title!=null;
			actionBar.setTitle(BoltTheme.styledStringWithFont(showTitle ? title : "", titleFont != null ? titleFont : Typeface.DEFAULT));
			actionBar.setDisplayShowTitleEnabled(showTitle);
			binding.toolbarCustomView.setVisibility(showTitle ? View.GONE : View.VISIBLE);
		}

		// The tint is stored before retinting, so icons added later by refreshMenuItems match the
		// ones already shown.
		this.toolbarTintColour = toolbarTintColour;
		if(menu != null){
			for (int i = 0; i < menu.size(); ++i) {
				MenuItem item = menu.getItem(i);
				// Icons already in the menu are retinted in place, because the new colour does not
				// reach them otherwise.
				item.setIcon(App.getTheme().getTintedDrawable(item.getIcon(), this.toolbarTintColour));
			}
		}

		binding.toolbar.setTitleTextColor(toolbarTintColour);
		binding.toolbar.setBackgroundColor(toolbarBackgroundColour);
	}

	// Store the toolbar icons for the current tab and rebuild the options menu
    private void setMenuItems(final ArrayList<BoltConfig.CustomTab.ToolbarIcon> toolbarIcons){
    	// The list is kept even when the menu does not exist yet; onCreateOptionsMenu then
    	// rebuilds from it.
    	this.toolbarIcons = toolbarIcons;
		refreshMenuItems();
	}

	private void refreshMenuItems(){
    	// The menu is cleared first, so changing tabs replaces the previous tab's icons. A null
    	// icon list just leaves the menu empty.
    	if(this.menu != null) {
    		menu.clear();
    		if(toolbarIcons != null){
				BoltTheme theme = App.getTheme();

				for (BoltConfig.CustomTab.ToolbarIcon toolbarIcon : toolbarIcons) {
					// The item id is the hash code of the icon's name, so rebuilding for the same
					// icon names gives the same ids.
					int nameHash                   = toolbarIcon.name.hashCode();
					// The title, the icon and the action URL are all looked up by the icon's name,
					// using toolbar_button_<name> keys.
					String menuTitle                = StringUtils.getNamedLocalisableString(String.format("toolbar_button_%s_title", toolbarIcon.name));
					Drawable unTintedDrawable = theme.getIcon(theme.toolbar_buttonIcons.get(toolbarIcon.name));
					Drawable menuDrawable    = theme.getTintedDrawable(unTintedDrawable, this.toolbarTintColour);
					MenuItem menuItem              = MenuUtils.addMenuItem(this.menu, nameHash, menuTitle, menuDrawable);

					switch (toolbarIcon.type) {
						case url: {
							String actionUrl = StringUtils.getNamedLocalisableString(String.format("toolbar_button_%s_action_url", toolbarIcon.name));
							// An empty or missing URL gives no Uri and so no click handler; the
							// icon is still shown but does nothing here.
							final Uri actionUri = !TextUtils.isEmpty(actionUrl) ? Uri.parse(actionUrl) : null;

							if (actionUri != null) {
								menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										App.handleDeepLink(TabContainerActivity.this, actionUri, false);
										App.getAnalytics().trackToolbarIconTapped(actionUri.toString());
										// Returning true marks the click as handled, so it is not
										// passed on to onOptionsItemSelected.
										return true;
									}
								});
							}
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}
}
