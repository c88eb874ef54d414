/*
 * A settings screen whose controls write straight to app-wide state through App. There is a
 * configuration-mode switch, a log-level spinner, a cache-clearing button and a button that
 * crashes the app. The activity itself keeps no state beyond its view binding. Each control is
 * given its current value before its listener is attached.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivityCustomSettingsBinding;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.io.Log;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Activity to set custom settings such as configuration mode and log level
 */
public class CustomSettingsActivity extends AppCompatActivity {
    private ActivityCustomSettingsBinding binding = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_custom_settings);
        binding.setTheme(App.getTheme());

        ThemeUtils.themeStatusBar(this.getWindow(), App.getTheme().getSettings_toolbar_backgroundColour());

        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(BoltTheme.styledStringWithFont(StringUtils.getLocalisableString(R.string.custom_settings_title), App.getTheme().getSettings_toolbar_titleFont()));
        }
        binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(), App.getTheme().getSettings_toolbar_tintColour()));

        /// Toggle configuration mode
        binding.configurationMode.setChecked(App.isConfigurationModeActive());
        // The checked state is set before the listener is attached, so showing the screen does not
        // write the setting back.
        binding.configurationMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                App.setConfigurationModeActive(isChecked);
            }
        });


        // The spinner lists every LogLevel in declaration order; positions index this list both to
        // preselect the current level and to map a choice back to a level.
        final List<Log.LogLevel> levels = Arrays.asList(Log.LogLevel.values());
        final int itemPadding = Display.dpToPixels(2);

        binding.logLevelSelection.setAdapter(new ArrayAdapter<Log.LogLevel>(this, android.R.layout.simple_spinner_dropdown_item, levels) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                // Padding of 2 dp, converted to pixels once, is applied to every dropdown row,
                // including reused views.
                view.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);

                return view;
            }
        });
        // A Spinner can report its initial selection once laid out, which writes back the same
        // level it was given.
        binding.logLevelSelection.setSelection(levels.indexOf(App.getLog().getUserLogLevel()));
        binding.logLevelSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                App.getLog().setUserLogLevel(levels.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        /// to clear download cache
        binding.clearCache.setText(StringUtils.getLocalisableString(R.string.custom_settings_clear_cache));
        // The cache work runs on a new thread so the click handler returns at once and disk access
        // stays off the UI thread.
        binding.clearCache.setOnClickListener((view) -> {
            new Thread() {
                @Override
                public void run() {
                    // Calls the cache trim with 0 and an empty set; the call runs on that
                    // background thread.
                    App.getDownloader().getCache().reduceCacheSizeByRemovingOldestItems(0L, Collections.emptySet());
                }
            }.start();
        });

        /// force crash
        binding.forceCrash.setText(StringUtils.getLocalisableString(R.string.custom_settings_force_crash));
        binding.forceCrash.setOnClickListener((view) -> {
            // Throwing in a click listener leaves the exception uncaught on the main thread, which
            // terminates the app.
            throw new RuntimeException("Test Crash");
        });

        PugpigAudioPlayer.populateViewWithMiniPlayer(R.id.mini_audio_player, getSupportFragmentManager());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
