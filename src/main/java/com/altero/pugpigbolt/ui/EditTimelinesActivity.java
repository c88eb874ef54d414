/*
 * Shows a settings screen where, for each authorised timeline group, the user can turn feeds on or
 * off and reorder them. In onCreate each group with two or more feeds gets a heading and a
 * RecyclerView whose adapter is seeded from the feed order and "Y"/"N" flags saved in
 * UserDefaults, keyed by a preference key string plus the group name. When nothing is saved it
 * falls back to the authorised feed order with every feed on. onStop reads each adapter's current
 * ids and checked states back and saves them under the same keys, so the adapters list and the
 * defaults field link the two steps.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.adapter.RecyclerSelectableOrderableListAdapter;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditTimelinesActivity extends SubSettingActivity {
    /**
     * Tab and settings names from the launching intent; they are read only by onResume to build
     * the analytics screen path.
     */
    private String tabName;

    private String settingsName;
    /**
     * Reassigned for every group that gets a section; it stays null when no group qualifies, and
     * then the adapters list is empty, so onStop never touches it.
     */
    private UserDefaults defaults = null;
    private ArrayList<String> timelineGroupNames;
    /**
     * One adapter per displayed group, in display order; onStop walks this list to save each
     * group.
     */
    private ArrayList<RecyclerSelectableOrderableListAdapter> adapters=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabName = getIntent().getStringExtra(SettingsFragment.TAB_NAME);
        settingsName = getIntent().getStringExtra(SettingsFragment.SETTINGS_KEY);
        timelineGroupNames = App.getAuthorisedTimelineGroupNames();
        // Leaves before any view is added, so an empty or null group list produces no screen at
        // all.
        if (timelineGroupNames==null || timelineGroupNames.isEmpty()) {
            finish(); // nothing to edit, so exit
            return;
        }

        TextView introText = new TextView(this);
        ViewGroup.LayoutParams introLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        introText.setLayoutParams(introLp);
        introText.setText(StringUtils.getNamedLocalisableString("edit_timelines_hint_android"));
        introText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        introText.setTypeface(App.getTheme().getSettings_list_sectionHeader_font());
        introText.setTextColor(App.getTheme().getSettings_list_sectionHeader_font_colour());

        int p16 = Display.dpToPixels(16);
        introText.setPadding(p16,p16,p16,p16);
        binding.container.addView(introText);

        for(String timelineGroupName : timelineGroupNames) {
            ArrayList<FeedReference> feedRefs = App.getAuthorisedFeeds(timelineGroupName);
            // Groups with zero or one feed get no section and no adapter, so their saved
            // preferences are never rewritten by onStop.
            if (feedRefs.size()>1) { // Need at least 2 timelines to be worth allowing enabling/reordering for that section
                defaults = new UserDefaults();
                // The key is the preference key string with the group name appended, so each group
                // keeps its own saved order.
                ArrayList<String> feedIds =defaults.stringsForKey(getString(R.string.preference_key_feeds_ids) + timelineGroupName);
                // No saved order yet, so the authorised feed order is used as the starting order.
                if (feedIds ==null) {
                    feedIds=new ArrayList<>();
                    for (FeedReference feedRef: feedRefs) {
                        feedIds.add(feedRef.identifier);
                    }
                }
                ArrayList<String> enabledStrings=defaults.stringsForKey(getString(R.string.preference_key_feeds_enabled)+timelineGroupName);
                 // Defaults to one "Y" per id, which keeps the enabled list the same length as
                 // feedIds.
                 if (enabledStrings==null) {
                    enabledStrings=new ArrayList<>();
                    for (int n=0;n<feedIds.size();n++) {
                        enabledStrings.add("Y"); // all shown to start
                    }
                }
                ArrayList<Boolean> enabledStates = new ArrayList<Boolean>();
                for (String s:enabledStrings) {
                    // Only an exact "Y" counts as enabled; any other stored value reads as
                    // disabled.
                    enabledStates.add("Y".equals(s));
                }

                // translate the feedRefs to be in the same order as the timelineids
                ArrayList<String> titles = new ArrayList<>(feedRefs.size());

                // Builds titles parallel to feedIds by searching feedRefs for each id; for example
                // feedIds [b, a] with feedRefs [a "A", b "B"] gives titles ["B", "A"].
                for (String timelineId:feedIds) {
                    boolean foundIt=false;
                    for (FeedReference feedRef : feedRefs) {
                        if (timelineId.equals(feedRef.identifier)) {
                            titles.add(feedRef.title);
                            foundIt=true;
                            break;
                        }
                    }
                    // A saved id with no matching authorised feed still gets a row with a
                    // placeholder title, so titles and feedIds stay the same length.
                    if (!foundIt) {
                        titles.add("????"); // no such timeline was found!
                    }
                }
                // Add section title
                int p8 = Display.dpToPixelsRoundedUp(8);
                int p =Display.dpToPixelsRoundedUp(16);


                LinearLayout.LayoutParams sectionTitleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                sectionTitleLp.setMargins(0,p,0,0);
                TextView sectionTitleText =new TextView(getApplicationContext());
                // The heading text is the localisable string named "menu_" followed by the group
                // name.
                sectionTitleText.setText(StringUtils.getNamedLocalisableString("menu_"+timelineGroupName));
                sectionTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                sectionTitleText.setTypeface(App.getTheme().getSettings_list_sectionHeader_font());
                sectionTitleText.setTextColor(App.getTheme().getSettings_list_sectionHeader_font_colour());
                // 16dp padding on the left, top and right but only 8dp below, which keeps the
                // heading close to its list; the layout params add a further 16dp top margin.
                sectionTitleText.setPadding(p,p,p,p8);
                sectionTitleText.setLayoutParams(sectionTitleLp);

                RecyclerView recyclerView=new RecyclerView(this);
                RecyclerView.LayoutParams rlp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                recyclerView.setLayoutParams(rlp);
                recyclerView.setHasFixedSize(true);


                // The group name is passed as the adapter's tag, which onStop uses to rebuild the
                // same preference keys.
                RecyclerSelectableOrderableListAdapter adapter =new RecyclerSelectableOrderableListAdapter(this, recyclerView,timelineGroupName, titles, feedIds, enabledStates, App.getTheme().getSettings_list_row_font(),  App.getTheme().getSettings_list_row_font_colour(),  App.getTheme().getSettings_list_row_backgroundColour());
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                adapters.add(adapter);

                // The heading is added before its list so each list sits under its title, with
                // groups in the order of timelineGroupNames.
                binding.container.addView(sectionTitleText);
                binding.container.addView(recyclerView);

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Missing names fall back to placeholder labels, e.g. with both missing the path is
        // "/t/UNKNOWN/EditTimelines".
        String tabLabel=this.tabName;
        if (tabLabel==null || tabLabel.isEmpty()) {
            tabLabel="UNKNOWN";
        }
        String settingsLabel=this.settingsName;
        if (settingsLabel==null || settingsLabel.isEmpty()) {
            settingsLabel="EditTimelines";
        }
        App.getAnalytics().setScreen(EditTimelinesActivity.this,String.format(Locale.US,"/t/%s/%s", tabLabel,settingsLabel), null, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Write updated info away to prefs
        for (RecyclerSelectableOrderableListAdapter adapter:adapters) {
            List<String> ids=adapter.values;
            List<Boolean> enabled=adapter.itemsChecked;
            ArrayList<String> enabledStrings= new ArrayList<>();
            for (Boolean isEnabled:enabled) {
                // Turns each Boolean back into the "Y"/"N" form that onCreate parses.
                enabledStrings.add(isEnabled?"Y":"N");
            }
            defaults.setObject(ids,getString(R.string.preference_key_feeds_ids) + adapter.tag);
            defaults.setObject(enabledStrings,getString(R.string.preference_key_feeds_enabled)+adapter.tag);
            // Saved once per group, after both of that group's keys are set.
            defaults.synchronize();
        }
    }

    @Override
    protected String getToolbarTitle() {
        return StringUtils.getLocalisableString(R.string.screen_title_edit_timelines);
    }
}
