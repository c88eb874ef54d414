/*
 * Lists the app icons that the auth layer reports as available and switches the launcher icon when
 * one is tapped. Each row carries the icon image, a localised title and a Bundle holding the icon
 * name, which the click handler passes to AppUtils.setApplicationIcon. The list is a RecyclerView
 * built in code and added to the container of SubSettingActivity. onResume reports the screen path
 * to analytics.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.ui.adapter.SingleLineListAdapter;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public class CustomIconsActivity extends SubSettingActivity {

    /**
     * Bundle key under which each row stores its icon name for the click handler.
     */
    private static final String PARAM_ALIAS_NAME = "PARAM_ALIAS_NAME";

    private String tabName, settingsName;
    private ArrayList<SingleLineListAdapter.Item> iconItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabName = getIntent().getStringExtra(SettingsFragment.TAB_NAME);
        settingsName = getIntent().getStringExtra(SettingsFragment.SETTINGS_KEY);

        for (String iconName : App.getAuth().getAvailableIcons()) {
            Bundle params = new Bundle();
            params.putString(PARAM_ALIAS_NAME, iconName);
            // The title key is appicon_title for "appicon", otherwise custom_icon_<name>_title; a
            // name "dark" looks up custom_icon_dark_title.
            iconItems.add(new SingleLineListAdapter.Item(AppUtils.getIconFromAppActivity(iconName),
                    StringUtils.getNamedLocalisableString(iconName.equals("appicon") ? "appicon_title" :String.format("custom_icon_%s_title", iconName)),
                    params
            ));
        }

        RecyclerView recyclerView = new RecyclerView(this);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(lp);
        recyclerView.setHasFixedSize(true);

        SingleLineListAdapter listAdapter = new SingleLineListAdapter(this, iconItems, new IRunnableWith<SingleLineListAdapter.Item>() {

            @Override
            public void run(final SingleLineListAdapter.Item item) {
                // The row's display text is passed along with the icon name.
                AppUtils.setApplicationIcon(item.getExtras().getString(PARAM_ALIAS_NAME), item.getText(), CustomIconsActivity.this);
            }

        },
                App.getTheme().getSettings_list_row_font(), App.getTheme().getSettings_list_row_font_colour(), App.getTheme().getSettings_list_row_backgroundColour());

        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        binding.container.addView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Missing names fall back to defaults: a null tab and a settings name of "Icons" give
        // "/t/UNKNOWN/Icons". Locale.US keeps formatting independent of the device locale.
        final String safeTabName = (tabName == null || tabName.isEmpty()) ? "UNKNOWN" : tabName;
        final String safeSettingsName = (settingsName == null || settingsName.isEmpty()) ? "IconPicker" : settingsName;
        App.getAnalytics().setScreen(this, String.format(Locale.US, "/t/%s/%s", safeTabName, safeSettingsName), null, null);
    }


    @Override
    protected String getToolbarTitle() {
        return StringUtils.getLocalisableString(R.string.screen_title_custom_icon);
    }

}
