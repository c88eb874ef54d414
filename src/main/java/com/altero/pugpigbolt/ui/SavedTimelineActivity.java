/*
 * Hosts the saved-items timeline. onCreate themes the toolbar and status bar and reads the tab
 * name and settings key from the intent. It then adds a SavedTimelineFragment built from them once
 * the app is ready, either at once or when the AppIsReady broadcast arrives. The mini audio player
 * is added in every case, and the up button acts as back.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.ActivitySavedTimelineBinding;
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.HashMap;

public class SavedTimelineActivity extends GooglePlayServicesUpdateBaseActivity {

    /**
     * Both fields are read from the intent in onCreate before setupWhenAppIsReady can run, and
     * they are null if the extras are absent.
     */
    private String tabName;
    private String settingsName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivitySavedTimelineBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_saved_timeline);
        binding.setTheme(App.getTheme());
        setSupportActionBar(binding.toolbar);
        ThemeUtils.themeStatusBar(this.getWindow(), App.getTheme().getSaved_toolbar_backgroundColour());
        tabName = getIntent().getStringExtra(SettingsFragment.TAB_NAME);
        settingsName = getIntent().getStringExtra(SettingsFragment.SETTINGS_KEY);

        if (App.isReady()) {
            setupWhenAppIsReady();
        } else {
            // The callback ignores its Bundle and only builds the timeline once readiness is
            // broadcast.
            HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> actions = new HashMap<>();
            actions.put(AppBroadcastReceiver.Action.AppIsReady, new IRunnableWith<Bundle>() {
                @Override
                public void run(Bundle param) {
                    setupWhenAppIsReady();
                }
            });
            AppBroadcastReceiver.register(this, actions);
        }

        getSupportActionBar().setTitle(StringUtils.getLocalisableString(R.string.screen_title_saved));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This must follow setDisplayHomeAsUpEnabled, because the up arrow has to exist on the
        // toolbar before its icon can be read and tinted with the saved-screen colour.
        binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(), App.getTheme().getSaved_toolbar_tintColour()));

        // Add mini audio player to view
        PugpigAudioPlayer.populateViewWithMiniPlayer(R.id.mini_audio_player, getSupportFragmentManager());
    }

    private void setupWhenAppIsReady() {
        // A recreated screen already holds the fragment that the system restored.
        if (getSupportFragmentManager().findFragmentById(R.id.timeline_container) != null) return;
        // commitNow adds the fragment synchronously, so the container is already filled when this
        // method returns.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.timeline_container, SavedTimelineFragment.create(tabName, settingsName))
                .commitNow();
    }

    @Override public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
