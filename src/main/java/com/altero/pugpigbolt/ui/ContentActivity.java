/*
 * Shows an article in a swipeable pager and keeps the toolbar, status bar and options menu in step
 * with whichever story is current. Launch inputs (article JSON, a source screen and possibly a
 * deep link) come from intent extras or saved state. setupWhenAppIsReady reads them once the app
 * reports ready, either straight away in onCreate or when an AppIsReady local broadcast arrives.
 * presentStory then calls setStory, which resolves the timeline and restyles the header and menu,
 * and installs a pager adapter over that timeline, or over a single URL when there is none. Time
 * from onResume to onPause is added to ReviewManager's interaction total.
 */
package com.altero.pugpigbolt.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.ReviewManager;
import com.altero.pugpigbolt.databinding.ActivityContentBinding;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.SavedTimeline;
import com.altero.pugpigbolt.domain.ShareStory;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.ui.adapter.ArticleContentPagerAdapter;
import com.altero.pugpigbolt.ui.adapter.ContentPagerAdapter;
import com.altero.pugpigbolt.ui.fragment.NavigatorFragment;
import com.altero.pugpigbolt.ui.util.ActionBarHelper;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.ui.util.MenuUtils;
import com.altero.pugpigbolt.ui.util.ScreenType;
import com.altero.pugpigbolt.ui.views.ViewPager;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * Content activity which displays article content
 */
public class ContentActivity extends GooglePlayServicesUpdateBaseActivity  {

    /**
     * These keys name both the intent extras and the saved-instance entries, so
     * setupWhenAppIsReady reads either source with the same names.
     */
    public static final String JSON = "JSON";
    public static final String SOURCE_SCREEN = "SOURCE_SCREEN";
    public static final String DEEP_LINK = "DEEP_LINK";

    private ActivityContentBinding binding = null;
    private Menu menu = null;
    private Story story = null;
    private Timeline timeline = null;
    private String sourceScreen = null;
    private String json = null, deepLink = null;
    /**
     * Last expansion state requested of the app bar, so showToolbar only calls setExpanded when
     * the request changes.
     */
    private boolean targetToolbarVisibility = true;
    private AppBroadcastReceiver localBroadcastReceiver;

    private ShareStory shareHelper = null;
    private SavedTimeline savedTimeline = null;
    private NavigatorFragment navigator = null;
    /**
     * Wall-clock milliseconds of the last onResume; 0 means the activity has not resumed yet, and
     * onPause then records nothing.
     */
    private long resumeTimestamp = 0;


    /**
     * Used to launch Content Activity
     *
     * @param parent Activity which originated this intent
     * @param sourceScreen Screen which originated this intent
     * @param json JSON string represents the Article to be presented
     */
    public static void start(final Activity parent,
                             final String sourceScreen,
                             final String json) {
        // Only JSON and SOURCE_SCREEN are set, so if json is null, setup finds no DEEP_LINK extra
        // either and finishes the activity.
        final Intent contentIntent = new Intent(parent, ContentActivity.class);
        contentIntent.putExtra(JSON, json);
        contentIntent.putExtra(SOURCE_SCREEN, sourceScreen);
        parent.startActivity(contentIntent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_content);
        binding.setTheme(App.getTheme());

        setSupportActionBar(binding.toolbar);
        updateHeaderStyle();
        clearFragments();

        // When the app is ready, setup runs synchronously; otherwise the closure keeps
        // savedInstanceState and runs setup on the broadcast, and the receiver is released in
        // onDestroy.
        if (App.isReady()) {
            setupWhenAppIsReady(savedInstanceState);
        }
        else {
            final HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> map = new HashMap<>();
            map.put(AppBroadcastReceiver.Action.AppIsReady, new IRunnableWith<Bundle>() {
                @Override
                public void run(final Bundle payload) {
                    setupWhenAppIsReady(savedInstanceState);
                }
            });

            localBroadcastReceiver = AppBroadcastReceiver.register(this, map);
        }

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tints the up arrow with the theme default; updateHeaderStyle retints it with the story's
        // colour once a story is set.
        binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(), App.getTheme().getContent_toolbar_tintColour()));
        binding.viewpager.setSwipeListener(new ViewPager.SwipeListener() {
            @Override
            public void onPageSwipeLeft(int previousPosition, int newPosition) {
                // The size check keeps a position beyond the article list from being read. Each
                // swipe onto a listed story counts as a paywall read and an analytics event, then
                // the toolbar is shown again.
                if (timeline != null && newPosition < timeline.getArticles().size()) {
                    final Story newStory = timeline.getArticles().get(newPosition);
                    App.getPaywallManager().read(newStory);
                    App.getAnalytics().trackSwipeForward(newStory);
                }
                showToolbar(true, true);
            }

            @Override
            public void onPageSwipeRight(int previousPosition, int newPosition) {
                if (timeline != null && newPosition < timeline.getArticles().size()) {
                    final Story newStory = timeline.getArticles().get(newPosition);
                    App.getPaywallManager().read(newStory);
                    App.getAnalytics().trackSwipeBackward(newStory);
                }
                showToolbar(true, true);
            }
        });

        final Drawable logo = App.getTheme().getContent_toolbarImage();
        if (logo != null) {
            ActionBarHelper.setLogoForActionBar(this, getSupportActionBar(), logo);
        }

        PugpigAudioPlayer.populateViewWithMiniPlayer(R.id.mini_audio_player, getSupportFragmentManager());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is kept so updateMenuItems can rebuild it; until a story is set it stays empty.
        this.menu = menu;

        updateMenuItems();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Save and saved share one slot: after the change, updateMenuItems rebuilds the menu,
        // swapping menu_save for menu_saved or back.
        if (itemId == R.id.menu_save) {
            savedTimeline.add(story);
            updateMenuItems();
            return true;
        }

        if (itemId == R.id.menu_saved) {
            savedTimeline.remove(story);
            updateMenuItems();
            return true;
        }

        if (itemId == R.id.menu_share) {
            shareHelper.shareItem(story);
            return true;
        }

        if (itemId == R.id.menu_navigator) {
            // The navigator dialog is created once and reused; its callback moves the pager. Its
            // article list is set only on creation, and later opens only update the current
            // position.
            if (navigator == null) {
                navigator = new NavigatorFragment(new IRunnableWith<Integer>() {
                    @Override
                    public void run(Integer toPosition) {
                        binding.viewpager.setCurrentItem(toPosition);
                    }
                });
                navigator.setItems(timeline.getArticles(), binding.viewpager.getCurrentItem());
                navigator.setEventListener(new NavigatorFragment.EventListener() {
                    @Override
                    public void onSelected(int position) {
                        App.getAnalytics().trackNavigatorItemSelected(timeline.getArticles().get(position), position);
                    }

                    @Override
                    public void onOpen() {
                        App.getAnalytics().trackNavigatorOpen();
                    }

                    @Override
                    public void onClose() {
                        App.getAnalytics().trackNavigatorClose();
                    }
                });
            }
            else {
                // If the dialog is already showing, return so the same fragment is not shown a
                // second time.
                if (navigator.getDialog() != null && navigator.getDialog().isShowing()) {
                    return true;
                }
                navigator.setCurrentPosition(binding.viewpager.getCurrentItem());
            }
            navigator.show(getSupportFragmentManager(), "navigator");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumeTimestamp = new Date().getTime();
    }

    @Override
    protected void onPause() {
        // For example, resuming at 10,000 ms and pausing at 70,000 ms adds 60,000 ms to the review
        // total.
        if (resumeTimestamp > 0) {
            long diffTimestamp = new Date().getTime() - resumeTimestamp;
            ReviewManager.addTimeInteracted(diffTimestamp);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        App.getLog().d("Content activity: onDestroy");

        // A receiver exists only when the app was not ready during onCreate.
        if (localBroadcastReceiver != null) {
            localBroadcastReceiver.unregister();
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // The launch inputs are saved under the intent keys so recreation rebuilds the same story
        // through setupWhenAppIsReady. Before setup has run there are none, and recreation reads
        // the intent.
        if (shareHelper != null) {
            savedInstanceState.putString(JSON, json);
            savedInstanceState.putString(SOURCE_SCREEN, sourceScreen);
            savedInstanceState.putString(DEEP_LINK, deepLink);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Sets the story we're displaying, unless it is the one already shown.
     *
     * @param article The {@link Story} that is currently on view.
     */
    public void setStory(final Story article) {
        /// if it is not the first story
        if (story != null && article != null) {
            // Stories are matched by id, so re-selecting the current story skips the timeline
            // lookup and restyling. A null article still replaces the story.
            if (story.getId().equals(article.getId())) return;
        }

        story = article;

        updateTimeline();
        updateHeaderStyle();
        updateMenuItems();
    }

    /**
     * sourceScreen must be non-null here, since it is dereferenced before any check.
     */
    public void updateTimeline() {
        timeline = null;

        // From the saved-stories screen, the pager pages through saved stories; otherwise it uses
        // the timeline App finds for the story, which may be null.
        if (sourceScreen.equals("/" + ScreenType.SavedTimeline.name())) {
            timeline = savedTimeline;
        }
        else if (story != null) {
            timeline = App.getTimelineByStory(story);
        }
    }

    public void showToolbar(final boolean isVisible, boolean animated) {
        if (isVisible != targetToolbarVisibility) {
            targetToolbarVisibility = isVisible;
            binding.appbar.setExpanded(isVisible, animated);
        }
    }

    /**
     * shareHelper is assigned first; its being non-null is what onSaveInstanceState checks to know
     * the inputs below exist.
     */
    private void setupWhenAppIsReady(final Bundle savedInstanceState) {
        shareHelper = new ShareStory();
        savedTimeline = App.getSavedTimeline();

        // A fresh launch, or a recreation before setup ran, reads the intent. Recreation reads the
        // values written by onSaveInstanceState.
        if (savedInstanceState == null || !savedInstanceState.containsKey(SOURCE_SCREEN)){
            final Bundle extras = this.getIntent().getExtras();
            // With no extras, json and deepLink are both null, so the branch below finishes the
            // activity.
            if (extras == null) {
                this.json = null;
                this.sourceScreen = "";
                this.deepLink = null;
            } else {
                this.json = extras.getString(JSON);
                this.sourceScreen = extras.getString(SOURCE_SCREEN);
                this.deepLink = extras.getString(DEEP_LINK);
            }
        } else {
            App.getLog().i("Restoring instance state: %s", savedInstanceState);
            this.json = savedInstanceState.getString(JSON);
            this.sourceScreen = savedInstanceState.getString(SOURCE_SCREEN);
            this.deepLink = savedInstanceState.getString(DEEP_LINK);
        }

        /// start with JSON
        if (this.json != null) {
            presentStory(new Story(this.json));
        }
        else if (!TextUtils.isEmpty(deepLink)) {
            // The lookup reports back through a callback, so presentation is posted to the UI
            // thread. A deep link that resolves to no story is shown as a plain URL page.
            Story.retrieveStoryByUrl(deepLink, new IRunnableWith<Story>() {
                @Override
                public void run(final Story articleOrNull) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (articleOrNull != null) {
                                presentStory(articleOrNull);
                            }
                            else {
                                presentStory(deepLink);
                            }
                        }
                    });
                }
            });

        }
        else {
            App.getLog().d("Loaded story with no target");
            this.finish();
        }
    }

    private void presentStory(final Story article) {
        setStory(article);

        // With a timeline, the pager covers every article in it and opens at the given article's
        // index; without one, it shows only the article's absolute URL.
        if (timeline != null) {
            ArticleContentPagerAdapter adapter = new ArticleContentPagerAdapter(getSupportFragmentManager(), this.sourceScreen, timeline);
            binding.viewpager.setAdapter(adapter);
            int initialIndex = adapter.getArticleIndexOf(article);
            binding.viewpager.setCurrentItem(initialIndex);
        }
        else {
            presentStory(article.getAbsoluteUrl());
        }

        // Counts the opening article as read; swipes count later ones.
        App.getPaywallManager().read(article);
    }

    private void presentStory(String url) {
        binding.viewpager.setAdapter(new ContentPagerAdapter(getSupportFragmentManager(), this.sourceScreen, url));
    }

    /**
     * Header colours and title come from the story's header style when a story is set. With none,
     * as during onCreate, the title is empty and the theme's content-toolbar colours are used.
     */
    private void updateHeaderStyle() {
        final BoltTheme theme = App.getTheme();

        CharSequence title = "";
        if (story != null && !TextUtils.isEmpty(story.getHeaderStyle().getDisplay())) {
            title = BoltTheme.styledStringWithFont(story.getHeaderStyle().getDisplay(), theme.getContent_toolbar_titleFont());
        }

        final int tintColour = this.story != null
                ? this.story.getHeaderStyle().getTintColour()
                : theme.getContent_toolbar_tintColour();

        final int backgroundColour = this.story != null
                ? this.story.getHeaderStyle().getBackgroundColour()
                : theme.getContent_toolbar_backgroundColour();

        binding.toolbar.setTitle(title);
        binding.toolbar.setTitleTextColor(tintColour);
        binding.toolbar.setBackgroundColor(backgroundColour);
        binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(), tintColour));

        // The status bar takes the toolbar background colour so the two match.
        ThemeUtils.themeStatusBar(this.getWindow(), backgroundColour);
    }

    private void updateMenuItems() {
        // Runs from onCreateOptionsMenu and from setStory; whichever happens second builds the
        // menu, since both story and menu are needed. Clearing first keeps items from piling up on
        // rebuilds.
        if (this.story == null || this.menu == null) return;
        this.menu.clear();

        final BoltTheme theme = App.getTheme();
        final int tintColour = this.story != null
                ? this.story.getHeaderStyle().getTintColour()
                : theme.getContent_toolbar_tintColour();

        // The navigator item appears only when a timeline exists and permits navigation.
        if (timeline != null && timeline.allowNavigator()) {
            MenuUtils.addMenuItem(this.menu, R.id.menu_navigator,
                    StringUtils.getLocalisableString(R.string.menu_content_navigator),
                    theme.getTintedDrawable(theme.getContent_navigate_iconImage(), tintColour));
        }

        // A story the paywall reports as locked gets no save or share items.
        if (!App.getPaywallManager().isLocked(this.story)) {
            // saved
            if (App.getSavedTimeline().isSaved(this.story.getXId())) {
                MenuUtils.addMenuItem(this.menu, R.id.menu_saved,
                        StringUtils.getLocalisableString(R.string.menu_content_unsave),
                        theme.getTintedDrawable(theme.getContent_unsave_iconImage(), tintColour));
            }
            else {
                MenuUtils.addMenuItem(this.menu, R.id.menu_save,
                        StringUtils.getLocalisableString(R.string.menu_content_save),
                        theme.getTintedDrawable(theme.getContent_save_iconImage(), tintColour));
            }

            // share
            MenuUtils.addMenuItem(this.menu, R.id.menu_share,
                    StringUtils.getLocalisableString(R.string.menu_content_share),
                    theme.getTintedDrawable(theme.getContent_share_iconImage(), tintColour, true))
                    .setEnabled(this.story.isShareable());
        }
    }

}
