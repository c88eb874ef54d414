/*
 * Hosts the audio player fragment under a themed toolbar whose up arrow behaves like back. The
 * toolbar is installed as the platform action bar, so the title and up button are set through
 * getActionBar, while the fragment goes through the support fragment manager.
 */
package com.altero.pugpigbolt.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivityAudioPlayerBinding;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

public class AudioPlayerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActivityAudioPlayerBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_audio_player);
        binding.setTheme(App.getTheme());

        ThemeUtils.themeStatusBar(getWindow(), App.getTheme().getAudioplayer_toolbar_backgroundColour());

        setActionBar(binding.toolbar);
        ActionBar actionBar = getActionBar();

        if (actionBar != null){
            String title = StringUtils.getLocalisableString(R.string.screen_title_audio_player);
            // The localised title is styled with the theme's toolbar font before it is set.
            actionBar.setTitle(BoltTheme.styledStringWithFont(title, App.getTheme().getAudioplayer_toolbar_titleFont()));

            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Comes after up is enabled, which is what gives the toolbar the navigation icon tinted
        // here.
        binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(),
                App.getTheme().getAudioplayer_toolbar_tintColour()));

        // A recreated screen keeps the player fragment that the system restored.
        if (savedInstanceState != null) return;

        AudioPlayerFragment fragment = new AudioPlayerFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // replace rather than add, so containerView holds a single player fragment.
        transaction.replace(R.id.containerView, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The home id is the toolbar's up arrow, handled as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
