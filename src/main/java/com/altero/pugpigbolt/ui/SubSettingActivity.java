/*
 * Base screen for sub-settings pages. It inflates the shared sub-setting layout, themes the
 * toolbar and status bar, and shows an up button with the title from getToolbarTitle in the
 * theme's settings title font. It also adds the mini audio player. Subclasses override
 * getToolbarTitle and can reach the layout through the protected binding.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivitySubSettingBinding;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.util.ThemeUtils;

public class SubSettingActivity extends AppCompatActivity {
    protected ActivitySubSettingBinding binding = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sub_setting);

        binding.setTheme(App.getTheme());
        setSupportActionBar(binding.toolbar);
        ThemeUtils.themeStatusBar(this.getWindow(), App.getTheme().getSettings_toolbar_backgroundColour());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // getToolbarTitle is called inside this onCreate, so an override runs before any code
            // a subclass puts after its super.onCreate call and must not depend on state set
            // there.
            actionBar.setTitle(BoltTheme.styledStringWithFont(getToolbarTitle(), App.getTheme().getSettings_toolbar_titleFont()));
        }
        binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(), App.getTheme().getSettings_toolbar_tintColour()));

        // Add mini audio player to view
        PugpigAudioPlayer.populateViewWithMiniPlayer(R.id.mini_audio_player, getSupportFragmentManager());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the toolbar's up arrow, and it is handled as a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected String getToolbarTitle() {
        return "";
    }
}
