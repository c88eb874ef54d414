/*
 * Builds a settings tab from the "menu" array in the tab's config parameters and handles taps on
 * its rows. onCreateView walks the entries in order; addSettingsField adds a section heading
 * whenever the group name changes, then hands each entry to an add method that inflates and themes
 * one kind of row. Rows that depend on sign-in state or custom icons are kept in fields or in
 * customBannerCells, and listeners registered with Auth refresh them later. Taps record an
 * analytics event and then open activities, deep links or dialogs. A static launchedChildActivity
 * flag, cleared in onResume, lets only one child launch through at a time.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.databinding.FragmentSettingsBinding;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.CommandHandler;
import com.altero.pugpigbolt.ui.CustomIconsActivity;
import com.altero.pugpigbolt.ui.CustomSettingsActivity;
import com.altero.pugpigbolt.ui.EditTimelinesActivity;
import com.altero.pugpigbolt.ui.SavedTimelineActivity;
import com.altero.pugpigbolt.ui.SettingsContentActivity;
import com.altero.pugpigbolt.ui.SubscribeActivity;
import com.altero.pugpigbolt.ui.util.LogOutForm;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.BitmapUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts one settings tab. The tab name from the creation arguments picks both the menu config and
 * the analytics paths.
 */
public class SettingsFragment extends Fragment {

    /**
     * Key for the tab name, used both in the fragment arguments and as an extra on the intents
     * built by intentForField.
     */
    public static final String TAB_NAME = "TAB_NAME";
    /**
     * Intent extra key that carries the menu entry's name to the launched activity.
     */
    public static final String SETTINGS_KEY = "SETTINGS_KEY";
    /**
     * Each row view below stays null unless the menu has an entry that creates it. The update
     * methods check for null before touching them.
     */
    private FragmentSettingsBinding binding;
    private View iconPickerCell;
    private View accountCell;
    private View linkSubscriptionCell;
    private View storeCell;
    private View sectionPreferencesCell;
    /**
     * Runs at the start of each onCreateView, before any view is inflated.
     */
    private Runnable onCreateViewListener = null;
    /**
     * Static, so one flag is shared by every instance of this fragment. A launch sets it, and
     * onResume or the logout form's callback clears it.
     */
    private static boolean launchedChildActivity = false;
    /**
     * Banner rows that must be filled in again when the auth state changes. The list is cleared at
     * the start of each onCreateView, so rows from a discarded view are not refreshed.
     */
    private List<CustomBannerCellDetails> customBannerCells = new ArrayList<>();
    private String settingsName;

    public SettingsFragment() {
    }

    /**
     * Stores the tab name in the arguments, so it survives recreation. The listener is set
     * directly on the instance, so a fragment the system recreates from its arguments does not
     * have it.
     */
    public static SettingsFragment create(final String settingsName, final Runnable onCreateViewListener) {
        SettingsFragment fragment = new SettingsFragment();

        Bundle args = new Bundle();
        args.putString(TAB_NAME, settingsName);
        fragment.setArguments(args);
        fragment.setOnCreateViewListener(onCreateViewListener);
        return fragment;
    }

    /**
     * Maps a row type to the activity it opens and returns null for any other type. For example,
     * type "web" with field "privacy" loads the bundle URL named "settings_page_privacy_url". Both
     * extras are added to every intent that is returned.
     */
    public static @Nullable Intent intentForField(final @Nullable String fieldName,
                                                  final @Nullable String settingsName,
                                       final @NonNull String fieldType,
                                       final @NonNull Context context) {
        Intent intent = null;

        switch (fieldType) {
            case "web":
                intent = new Intent(context, SettingsContentActivity.class);
                intent.setData(Uri.parse(BoltBundle.activeBundle.getNamedLocalisableUrl("settings_page_" + fieldName + "_url")));
                break;
            // "section_preferences" and "edittimelines" open the same activity.
            // addSectionPreferences passes the first of these.
            case "section_preferences":
            case "edittimelines":
                intent = new Intent(context, EditTimelinesActivity.class);
                break;
            case "saved_timeline":
                intent = new Intent(context, SavedTimelineActivity.class);
                break;
            case "custom_settings":
                intent = new Intent(context, CustomSettingsActivity.class);
                break;
            case "custom_icon":
                intent = new Intent(context, CustomIconsActivity.class);
                break;
            default:
                break;
        }

        if (intent != null) {
            intent.putExtra(TAB_NAME, settingsName);
            intent.putExtra(SETTINGS_KEY, fieldName);
        }

        return intent;
    }

    /**
     * Runs the listener, inflates and themes the layout, builds one row group per menu entry, then
     * subscribes to auth and custom-icon changes so those rows stay current.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        if (onCreateViewListener != null) {
            onCreateViewListener.run();
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false);
        binding.setTheme(App.getTheme());
        customBannerCells.clear();

        // The tab name comes from the creation arguments, which a recreated fragment keeps. Without
        // them, it is the empty string.
        Bundle bundle = getArguments();
        settingsName = bundle != null ? bundle.getString(TAB_NAME) : "";

        BoltConfig.CustomTab customTab = App.getConfig().tab(settingsName);

        // A missing tab, missing parameters or missing "menu" array leaves the container empty
        // apart from the layout itself.
        if (customTab != null && customTab.parameters != null) {
            JSONArray menus = customTab.parameters.optJSONArray("menu");
            if (menus != null) {
                // The group name returned by each call is fed into the next. It starts as null, so
                // the first handled entry always gets a heading, even when its group name is "".
                String groupName = null;
                for (int i = 0; i < menus.length(); i++) {
                    groupName = addSettingsField(binding.settingsContainer, inflater, menus.optJSONObject(i), groupName, i == menus.length() - 1);
                }
            }
        }

        Auth auth = App.getAuth();
        // Both listeners are keyed by this fragment's hashCode. They are removed with the same key
        // in onDestroyView.
        auth.addOnAuthChanged(this.hashCode(), userInfo -> {
            updateAuthenticationPreferences();
        });
        auth.addOnCustomIconsChanged(this.hashCode(), this::updateCustomIconPreferences);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Auth auth = App.getAuth();
        auth.removeOnAuthChanged(this.hashCode());
        auth.removeOnCustomIconsChanged(this.hashCode());
    }

    /**
     * Reports the screen as "/t/<tab>", for example "/t/more", or "/t/UNKNOWN" when the tab name
     * is null or empty.
     */
    @Override
    public void onStart() {
        super.onStart();

        final String tabName = (settingsName != null && settingsName.isEmpty() == false)
                ? settingsName
                : "UNKNOWN";
        App.getAnalytics().setScreen(getActivity(),
                String.format(Locale.US, "/t/%s", tabName),
                null, null);
    }

    /**
     * A visible fragment means any child launched earlier has returned, so taps may launch again.
     */
    @Override
    public void onResume() {
        super.onResume();
        launchedChildActivity = false;
    }


    /**
     * Adds the heading and row for one menu entry and returns the group name that the next entry
     * is compared with. Entries of an unlisted type add nothing and pass the incoming group name
     * through, so they do not break up a group.
     */
    private String addSettingsField(final ViewGroup parent, final LayoutInflater inflater, final JSONObject field, final String groupname, final boolean isLast) {
        final List<String> handledFields = Arrays.asList("version", "web",
                "custom_banner",
                "account",
                "zendesk_tickets", "zendesk_helpdesk",
                "saved_timeline", "edittimelines",
                "textresize", "custom_icon", "url", "edition_downloader");

        String fieldType = field.optString("type");
        if (!handledFields.contains(fieldType)) {
            return groupname;
        }

        // Entries without "groupname" fall into the "" group, and entries without "name" use "".
        String fieldGroupname = field.optString("groupname", "");
        String fieldName = field.optString("name", "");

        if (fieldGroupname.equals(groupname) == false) {
            // A heading that is still the last child has no rows under it, for example when
            // addSectionPreferences added nothing. It is removed before the next group's heading
            // is added.
            if ((isLast == true || parent.getChildCount() > 0) && parent.getChildAt(parent.getChildCount() - 1).getTag().equals("section_cell_heading")) {
                parent.removeViewAt(parent.getChildCount() - 1);
            }
            // add heading
            View v = inflater.inflate(R.layout.view_settings_section, null);
            // The tag is what the check above uses to recognise a heading.
            v.setTag("section_cell_heading");

            TextView sectionTitle = v.findViewById(R.id.settings_sectioncell_title);
            sectionTitle.setTextColor(App.getTheme().getSettings_list_sectionHeader_font_colour());
            sectionTitle.setTypeface(App.getTheme().getSettings_list_sectionHeader_font());
            // The heading text is looked up under "settings_section_<group>". An empty result
            // hides the title but still shows the separator line.
            String sectionName = "settings_section_" + fieldGroupname;
            String localizedSectionName = StringUtils.getNamedLocalisableString(sectionName);
            if (TextUtils.isEmpty(localizedSectionName)) {
                sectionTitle.setVisibility(View.GONE);
            } else {
                sectionTitle.setText(localizedSectionName);
            }
            View line = v.findViewById(R.id.settings_sectioncell_line);
            line.setBackgroundColor(App.getTheme().getSettings_list_separator_colour());

            parent.addView(v);
        }
        switch (fieldType) {
            case "web":
                addWebPreferences(inflater, parent, fieldName);
                break;
            case "account":
                addAuthenticationPreferences(inflater, parent, fieldName);
                break;
            case "saved_timeline":
                addSavedTimelinePreference(inflater, parent, fieldName);
                break;
            case "textresize":
                addTextResizePreferences(inflater, parent, fieldName);
                break;
            case "version":
                addVersionPreferences(inflater, parent);
                break;
            case "edittimelines":
                addSectionPreferences(inflater, parent, fieldName);
                break;
            // Both support types go to one analytics provider, and the entry name is passed as the
            // command to run.
            case "zendesk_tickets":
            case "zendesk_helpdesk":
                addCustomProviderPreference(inflater, parent, fieldName, "AnalyticsZendesk");
                break;
            case "custom_icon":
                addCustomIconPreferences(inflater, parent, fieldName);
                break;
            case "url":
                addUrlPreferences(inflater, parent, fieldName);
                break;
            case "custom_banner":
                addCustomBannerPreference(inflater, parent, fieldName, field.optJSONObject("parameters"));
                break;
            case "edition_downloader":
                addEditionDownloaderPreferences(inflater, parent, fieldName);
                break;
            default:
                break;
        }

        return fieldGroupname;
    }

    /**
     * Inflates a plain two-line row using the theme's row font and colour. A null title or detail
     * hides that line, while an empty string keeps the line visible but blank, which the account
     * row relies on before updateAuthenticationPreferences fills it.
     */
    private View createStandardCell(final LayoutInflater inflater, final String title, final String detail) {
        View v = inflater.inflate(R.layout.view_settings_cell, null);
        TextView titleText = v.findViewById(R.id.settings_cell_title);
        titleText.setTypeface(App.getTheme().getSettings_list_row_font());
        titleText.setTextColor(App.getTheme().getSettings_list_row_font_colour());
        TextView detailText = v.findViewById(R.id.settings_cell_detail);
        detailText.setTextColor(App.getTheme().getSettings_list_row_font_colour());
        detailText.setTypeface(App.getTheme().getSettings_list_row_font());
        if (title != null) {
            titleText.setText(title);
        }
        else {
            titleText.setVisibility(View.GONE);
        }
        if (detail != null) {
            detailText.setText(detail);
        }
        else {
            detailText.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * The row is added only when at least one authorised timeline group has more than one feed.
     * Otherwise nothing is added and the field stays null.
     */
    private void addSectionPreferences(final LayoutInflater inflater, final ViewGroup parent, final String fieldName) {

        // If all sections have 0 or 1 timelines, don't show this option
        boolean rightNumberOfItems = false;
        for (String name : App.getAuthorisedTimelineGroupNames()) {
            if (!rightNumberOfItems && App.getAuthorisedFeeds(name).size() > 1) {
                rightNumberOfItems = true;
            }
        }
        if (rightNumberOfItems) {
            sectionPreferencesCell = createStandardCell(inflater, StringUtils.getLocalisableString(R.string.settings_edit_timelines), StringUtils.getLocalisableString(R.string.settings_edit_timelines_summary));
            sectionPreferencesCell.setOnClickListener(createSettingsItemClickListener(fieldName, settingsName, v -> {
                if (getActivity() != null) {
                    Intent intent = intentForField(fieldName, settingsName, "section_preferences", getActivity());
                    launchActivity(intent);
                }
            }));
            parent.addView(sectionPreferencesCell);
        }
    }

    /**
     * Shows app, web and config versions in a title-less row. A long press opens the full version
     * dialog, and five quick taps open the custom settings screen.
     */
    private void addVersionPreferences(final LayoutInflater inflater, final ViewGroup parent) {

        String bitriseBuild = getResources().getString(R.string.bitrise_build_number);
        // The version code, with the build number appended when that resource is not empty. For
        // example, code 42 with build 7 gives "42 build 7".
        String internalSubversion = Integer.toString(getResources().getInteger(R.integer.app_version_code));
        if (!bitriseBuild.isEmpty()) {
            internalSubversion += " build " + bitriseBuild;
        }

        String title = null;
        // The detail has two lines. The first holds the version name and subversion; the second
        // holds two fixed strings, the web version and the config version.
        String detail = String.format("%s\n%s", StringUtils.getLocalisableString(R.string.version_info_title, App.getContext().getString(R.string.app_version_name), internalSubversion), StringUtils.getLocalisableString(R.string.version_info_message, "3.0.10", "cbbe57e4", App.getBoltWebVersion(), App.getConfig().version));
        View v = createStandardCell(inflater, title, detail);

        parent.addView(v);

        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showVersionInfo(getActivity());
                return true;
            }
        });

        v.setOnClickListener(new View.OnClickListener() {

            // These counters belong to this one listener instance, so they reset only when the row
            // is rebuilt or a trigger fires.
            private int internalSettingsTriggerCount = 0;
            private long internalSettingsTriggerStartTime = 0;
            private int clicksNeeded = 5;

            @Override
            public void onClick(View v) {

                // The window starts at the first tap. For example, taps at 0, 500, 1000, 1500 and
                // 2000 ms raise the count to 5 on the fifth tap, which launches the screen.
                if (internalSettingsTriggerStartTime == 0) {
                    internalSettingsTriggerStartTime = new Date().getTime();
                }

                if (internalSettingsTriggerCount < clicksNeeded) {
                    if (new Date().getTime() - internalSettingsTriggerStartTime < 3000) {
                        internalSettingsTriggerCount++;
                    } else {
                        internalSettingsTriggerStartTime = 0;
                        internalSettingsTriggerCount = 0;
                    }
                }

                if (internalSettingsTriggerCount >= clicksNeeded) {
                    internalSettingsTriggerStartTime = 0;
                    internalSettingsTriggerCount = 0;
                    // A null field name is passed, so the launched activity receives a null
                    // SETTINGS_KEY extra.
                    Intent intent = intentForField(null, settingsName, "custom_settings", getActivity());
                    launchActivity(intent);
                }
            }
        });
    }

    /**
     * Fills a banner row. Text and image come from localised strings named
     * "settings_menu_<name>_..." by default. When a user is signed in and params are given, each
     * param value names a user-info entry, and a non-null entry replaces the matching default.
     * Running it again on the same view refreshes the row in place.
     */
    private void populateCustomBannerCell(final View cell, final String settingsName, final @Nullable JSONObject params) {
        BoltTheme theme = App.getTheme();

        cell.setBackgroundColor(theme.getSettings_custom_banner_backgroundColour());

        String title = getSettingsItemTitle(settingsName);
        String subtitle = StringUtils.getNamedLocalisableString("settings_menu_" + settingsName + "_subtitle");
        String body = StringUtils.getNamedLocalisableString("settings_menu_" + settingsName + "_body");
        String actionTitle = StringUtils.getNamedLocalisableString("settings_menu_" + settingsName + "_action_title");
        // Without "has_action_fallback" true in the params, the action link can only come from
        // user info.
        String actionLink = null;

        boolean hasFallback = params != null ? params.optBoolean("has_action_fallback", false) : false;
        if (hasFallback) {
            actionLink = StringUtils.getNamedLocalisableString("settings_menu_" + settingsName + "_action");
        }
        // A localised source set is preferred, and the plain image URL is only looked up when the
        // source set is empty.
        String imageUrl = BoltBundle.activeBundle.getNamedLocalisableSrcSet("settings_menu_" + settingsName + "_image_srcset");
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = BoltBundle.activeBundle.getNamedLocalisableUrl("settings_menu_" + settingsName + "_image_url");
        }


        if (App.getAuth().userInfo() != null && params != null) {
            String titleKey = params.optString("title");
            String subtitleKey = params.optString("subtitle");
            String bodyKey = params.optString("body");
            String actionLinkKey = params.optString("action");
            String actionTitleKey = params.optString("action_title");
            String imageUrlKey = params.optString("image");


            if (!TextUtils.isEmpty(titleKey)) {
                String userInfoTitle = App.getAuth().userInfo().get(titleKey);
                if (userInfoTitle != null) {
                    title = userInfoTitle;
                }
            }
            if (!TextUtils.isEmpty(subtitleKey)) {
                String userInfoSubtitle = App.getAuth().userInfo().get(subtitleKey);
                if (userInfoSubtitle != null) {
                    subtitle = userInfoSubtitle;
                }
            }
            if (!TextUtils.isEmpty(bodyKey)) {
                String userInfoBody = App.getAuth().userInfo().get(bodyKey);
                if (userInfoBody != null) {
                    body = userInfoBody;
                }
            }
            if (!TextUtils.isEmpty(actionLinkKey)) {
                String userInfoActionLink = App.getAuth().userInfo().get(actionLinkKey);
                if (userInfoActionLink != null) {
                    actionLink = userInfoActionLink;
                }
            }
            if (!TextUtils.isEmpty(actionTitleKey)) {
                String userInfoActionTitle = App.getAuth().userInfo().get(actionTitleKey);
                if (userInfoActionTitle != null) {
                    actionTitle = userInfoActionTitle;
                }
            }
            if (!TextUtils.isEmpty(imageUrlKey)) {
                String userInfoImageUrlLink = App.getAuth().userInfo().get(imageUrlKey);
                if (userInfoImageUrlLink != null) {
                    imageUrl = userInfoImageUrlLink;
                }
            }
        }

        TextView titleView = cell.findViewById(R.id.settings_bannercell_title);
        titleView.setTextColor(theme.getSettings_custom_banner_title_font_colour());
        titleView.setTypeface(theme.getSettings_custom_banner_title_font());
        titleView.setText(title);

        TextView subtitleView = cell.findViewById(R.id.settings_bannercell_subtitle);
        subtitleView.setTextColor(theme.getSettings_custom_banner_subtitle_font_colour());
        subtitleView.setTypeface(theme.getSettings_custom_banner_subtitle_font());
        subtitleView.setText(subtitle);

        TextView bodyView = cell.findViewById(R.id.settings_bannercell_body);
        bodyView.setTextColor(theme.getSettings_custom_banner_body_font_color());
        bodyView.setTypeface(theme.getSettings_custom_banner_body_font());
        bodyView.setText(body);

        Button button = cell.findViewById(R.id.settings_bannercell_actionbutton);
        button.setText(actionTitle);
        button.setTextColor(theme.getSettings_custom_banner_action_button_tint_color());
        button.setTypeface(theme.getSettings_custom_banner_action_button_font());
        button.setBackground(App.getTheme().getSettings_custom_banner_action_button_background_color());
        // A link that does not parse as a URL leaves the button INVISIBLE rather than GONE, so its
        // space stays in the layout. The listener is cleared so a refresh cannot keep an old link.
        final URL actionLinkURL = URLUtils.URLWithString(actionLink);
        button.setVisibility(actionLinkURL == null ? View.INVISIBLE : View.VISIBLE);
        if (actionLinkURL != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(actionLinkURL.toExternalForm());
                    launchDeeplink(uri);
                }
            });
        }
        else {
            button.setOnClickListener(null);
        }
        // The image may use the full available width only when both the title and the subtitle are
        // empty. Otherwise it is limited to 80% of that width.
        float imageWidthScaling = TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle) ? 1.0f : 0.8f;

        ImageView imageView = cell.findViewById(R.id.settings_bannercell_image);
        // With no image URL the ImageView is left as it was, so on a refresh it keeps whatever
        // drawable it already shows.
        if (imageUrl != null) {
            BitmapUtils.SourceImage sourceImage = BitmapUtils.sourceImageFromSourceSet(imageUrl);
            // Loading is asynchronous, and the size is set in the callback once the bitmap's size
            // is known. A null bitmap sets the view to 0 by 0.
            BoltBundle.activeBundle.getBitmapDrawable(sourceImage.url, bitmapDrawable->{
                imageView.setImageDrawable(bitmapDrawable);
                if (bitmapDrawable != null) {
                    setCustomBannerImageSize(imageView, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight(), sourceImage.density, imageWidthScaling);
                }
                else {
                    setCustomBannerImageSize(imageView, 0, 0, sourceImage.density, imageWidthScaling);
                }
            });
        }
    }

    /**
     * The row is also recorded, so updateAuthenticationPreferences can fill it in again with new
     * user info.
     */
    private void addCustomBannerPreference(final LayoutInflater inflater, final ViewGroup parent, final String settingsName, final @Nullable JSONObject params) {
        View cell = inflater.inflate(R.layout.view_settings_banner, null);
        populateCustomBannerCell(cell, settingsName, params);
        parent.addView(cell);
        customBannerCells.add(new CustomBannerCellDetails(cell, settingsName, params));
    }

    /**
     * Scales the image from its source density to the screen density, then caps the width at the
     * screen width minus 32 dp, times widthScaling. For example, a 1200x600 image at density 1 on
     * a 3.0 screen that is 1080 px wide becomes 3600x1800 with a cap of (1080 - 96) * 0.8 = 787.
     * The size is then shrunk to 787x393, keeping the ratio.
     */
    private static void setCustomBannerImageSize(final ImageView imageView, final int originalWidth, final int originalHeight, final float originalDensity, final float widthScaling) {

        float screenDensity = App.getDevice().density();
        int width = (int)(originalWidth * screenDensity / originalDensity);
        int height = (int)(originalHeight * screenDensity / originalDensity);

        int maxWidth = (int)((imageView.getResources().getDisplayMetrics().widthPixels - (int)(32 * screenDensity)) * widthScaling);
        if (width > maxWidth) {
            // The height is scaled before the width is overwritten, because the new height needs
            // the old width.
            height = height * maxWidth / width;
            width = maxWidth;
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;

        imageView.setLayoutParams(layoutParams);
    }

    private void addWebPreferences(final LayoutInflater inflater, final ViewGroup parent, final @NonNull String fieldName) {
        String title = getSettingsItemTitle(fieldName);
        View cell = createStandardCell(inflater, title, null);
        parent.addView(cell);
        cell.setOnClickListener(createSettingsItemClickListener(fieldName, settingsName, (v) -> {
            if (getActivity() != null) {
                Intent intent = intentForField(fieldName, settingsName, "web", getActivity());
                launchActivity(intent);
            }
        }));
    }

    /**
     * The provider is found by a fully qualified class name built from the analytics package and
     * providerClass. If it is not a CommandHandler, a tap only records the analytics event.
     */
    private void addCustomProviderPreference(final LayoutInflater inflater, final ViewGroup parent, final String fieldName, final String providerClass) {
        String title = getSettingsItemTitle(fieldName);
        View cell = createStandardCell(inflater, title, null);
        parent.addView(cell);
        cell.setOnClickListener(createSettingsItemClickListener(fieldName, settingsName, (v) -> {
            if (getActivity() != null) {
                Analytics provider = App.getAnalytics().getProviderByName("com.altero.pugpigbolt.net.analytics." + providerClass);
                if (provider instanceof CommandHandler) {
                    ((CommandHandler) provider).executeCommand(getActivity(), fieldName);
                }
            }
        }));
    }

    /**
     * Adds three rows: sign in/out, link subscription and store. They start with empty text, and
     * the updateAuthenticationPreferences call at the end sets their text and visibility.
     */
    private void addAuthenticationPreferences(final LayoutInflater inflater, final ViewGroup parent, final String fieldName) {
        accountCell = createStandardCell(inflater, "", "");
        parent.addView(accountCell);
        accountCell.setOnClickListener(createSettingsItemClickListener(fieldName, settingsName, (v) -> {
            if (getActivity() != null) {
                Auth auth = App.getAuth();
                // A user not signed in through the third party goes to login. A signed-in user
                // gets the logout form, which is guarded by the shared flag until the form's
                // callback clears it.
                if (!auth.isAuthorisedByThirdParty()) {
                    App.getAnalytics().trackLoginSelected(null, "Settings");
                    auth.launchLoginActivity(getActivity());
                } else {
                    if (!launchedChildActivity) {
                        launchedChildActivity = true;
                        LogOutForm.show(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                launchedChildActivity = false;
                            }
                        });
                    }
                }
            }
        }));

        linkSubscriptionCell = createStandardCell(inflater, StringUtils.getLocalisableString(R.string.settings_link_subscription), StringUtils.getLocalisableString(R.string.settings_link_subscription_subtitle));
        parent.addView(linkSubscriptionCell);
        // This listener and the store row's listener are not wrapped in
        // createSettingsItemClickListener, so their taps record no settings-item analytics event.
        linkSubscriptionCell.setOnClickListener((v) -> {
            Intent intent = App.getAuth().getLinkSubscriptionIntent(getActivity());
            launchActivity(intent);
        });

        storeCell = createStandardCell(inflater, "", null);
        parent.addView(storeCell);
        storeCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Auth auth = App.getAuth();
                // Opens the subscribe screen only while the store is enabled and the user is not
                // authorised in any way. In every other state a tap does nothing.
                if (auth.isStoreEnabled() && !auth.isAuthorised()) {
                    App.getAnalytics().trackSubscriptionClicked();
                    Intent intent = new Intent(getActivity(), SubscribeActivity.class);
                    launchActivity(intent);
                }
            }
        });

        updateAuthenticationPreferences();
    }

    private void addSavedTimelinePreference(final LayoutInflater inflater, final ViewGroup parent, final String fieldName) {
        String title = getSettingsItemTitle(fieldName);
        View cell = createStandardCell(inflater, title, null);
        parent.addView(cell);
        cell.setOnClickListener(createSettingsItemClickListener(fieldName, settingsName, (v) -> {
            if (getActivity() != null) {
                Intent intent = intentForField(fieldName, settingsName, "saved_timeline", getActivity());
                launchActivity(intent);
            }
        }));
    }

    /**
     * Adds a slider whose positions are indexes into the config's font sizes. For example, 4 sizes
     * give positions 0 to 3, and moving the slider applies the size at once.
     */
    private void addTextResizePreferences(final LayoutInflater inflater, final ViewGroup parent, final String fieldName) {
        BoltTheme theme = App.getTheme();

        View v = inflater.inflate(R.layout.view_settings_textresize, null);
        TextView titleText = v.findViewById(R.id.settings_textresize_title);
        titleText.setTypeface(theme.getSettings_textresize_title_font());
        titleText.setTextColor(theme.getSettings_textresize_title_font_colour());
        titleText.setText(getSettingsItemTitle(fieldName));

        int imageTintColour = theme.getSettings_textresize_image_tint_colour();
        ((ImageView)v.findViewById(R.id.settings_textresize_icon_smaller)).setImageDrawable(theme.getTintedDrawable(theme.getSettings_textresize_smaller_image(), imageTintColour));
        ((ImageView)v.findViewById(R.id.settings_textresize_icon_larger)).setImageDrawable(theme.getTintedDrawable(theme.getSettings_textresize_larger_image(), imageTintColour));

        SeekBar seekBar = v.findViewById(R.id.settings_textresize_selector);

        int sliderTintColour = theme.getSettings_textresize_slider_tint_colour();
        seekBar.setProgressTintList(ColorStateList.valueOf(sliderTintColour));
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(sliderTintColour));

        int thumbColour = theme.getSettings_textresize_slider_thumb_colour();
        seekBar.getThumb().setColorFilter(thumbColour, PorterDuff.Mode.SRC_ATOP);

        // The maximum is clamped at 0, so an empty size list gives a slider with only one
        // position.
        seekBar.setMax(Math.max(App.getConfig().fontSizes.size() - 1, 0));
        seekBar.setProgress(App.getConfig().fontSizeIndexForSize(App.activeFontSize()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so changes made in code also set the active font size.
                // The bound check stops get() from going past the end of the list.
                if (progress < App.getConfig().fontSizes.size()) {
                    App.setActiveFontSize(App.getConfig().fontSizes.get(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        parent.addView(v);
    }

    /**
     * Visibility is set right away and again whenever the custom icons change.
     */
    private void addCustomIconPreferences(LayoutInflater inflater, ViewGroup parent, @NonNull final String fieldName) {
        String title = getSettingsItemTitle(fieldName);
        iconPickerCell = createStandardCell(inflater, title, null);
        parent.addView(iconPickerCell);
        iconPickerCell.setOnClickListener(createSettingsItemClickListener(fieldName, settingsName, (v) -> {
            if (getActivity() != null) {
                Intent intent = intentForField(fieldName, settingsName,"custom_icon", getActivity());
                launchActivity(intent);
            }
        }));
        updateCustomIconPreferences();
    }

    private void addUrlPreferences(LayoutInflater inflater, ViewGroup parent, @NonNull final String fieldName) {
        String title = getSettingsItemTitle(fieldName);
        View cell = createStandardCell(inflater,title, null);
        cell.setOnClickListener(createSettingsItemClickListener(fieldName, settingsName, v -> {
            // The link is the localised string "settings_menu_<name>_url". An empty value becomes
            // a null Uri, which launchDeeplink ignores, so the tap only records analytics.
            String url = StringUtils.getNamedLocalisableString(String.format("settings_menu_%s_url", fieldName));
            Uri uri = TextUtils.isEmpty(url)
                    ? null
                    : Uri.parse(url);
            launchDeeplink(uri);
        }));
        parent.addView(cell);
    }

    /**
     * Opens a confirmation dialog. The positive button is labelled as cancel and does nothing;
     * only the negative button removes every downloaded edition.
     */
    private void addEditionDownloaderPreferences(LayoutInflater inflater, ViewGroup parent, @NonNull final String fieldName) {
        View cell = createStandardCell(inflater, StringUtils.getLocalisableString(R.string.settings_edition_downloader_delete_all), null);
        cell.setOnClickListener(createSettingsItemClickListener(fieldName, settingsName, v -> {
            Context context = getContext();
            if (context != null) {
                new AlertDialog.Builder(context)
                        .setTitle(StringUtils.getLocalisableString(R.string.settings_edition_downloader_alert_title))
                        .setMessage(StringUtils.getLocalisableString(R.string.settings_edition_downloader_alert_message))
                        .setPositiveButton(StringUtils.getLocalisableString(R.string.settings_edition_downloader_alert_cancel), null)
                        .setNegativeButton(StringUtils.getLocalisableString(R.string.settings_edition_downloader_alert_delete), (dialog, which) -> {
                            App.getEditionLibrary().undownloadAll();
                        })
                        .setCancelable(true)
                        .show();
            }
        }));
        parent.addView(cell);
    }

    /**
     * Called when the account rows are built and on each auth change. It sets the account rows'
     * text and visibility and fills every banner row in again, since banners can show user-info
     * values.
     */
    private void updateAuthenticationPreferences() {
        Auth auth = App.getAuth();
        // The account cells only exist when the menu has an "account" entry
        if (accountCell != null) {
            final boolean isThirdPartyEnabled = auth.isThirdPartyEnabled();
            accountCell.setVisibility(isThirdPartyEnabled ? View.VISIBLE : View.GONE);
            if (isThirdPartyEnabled) {
                ((TextView) accountCell.findViewById(R.id.settings_cell_title)).setText(StringUtils.getLocalisableString(auth.isAuthorisedByThirdParty() ? R.string.settings_sign_out : R.string.settings_sign_in));

                TextView detailText = accountCell.findViewById(R.id.settings_cell_detail);
                String message = auth.subscriptionMessage();
                // A subscription message is shown only to a user signed in through the third
                // party. Otherwise the detail line shows "".
                if (message == null || auth.isAuthorisedByThirdParty() == false) {
                    message = "";
                }
                detailText.setText(message);
            }
            // linkSubscriptionCell and storeCell are created together with accountCell, so the
            // null check above also covers them.
            linkSubscriptionCell.setVisibility(auth.canLinkSubscription() ? View.VISIBLE : View.GONE);
            // The store row is hidden from users signed in through the third party. Its title says
            // whether a store subscription is already active.
            final boolean isStoreVisible = auth.isAuthorisedByThirdParty() == false && auth.isStoreEnabled();
            storeCell.setVisibility(isStoreVisible ? View.VISIBLE : View.GONE);
            if (isStoreVisible) {
                ((TextView) storeCell.findViewById(R.id.settings_cell_title)).setText(StringUtils.getLocalisableString(auth.isAuthorisedByStore() ? R.string.settings_subscribe_active : R.string.settings_subscribe));
            }
        }

        for (CustomBannerCellDetails cellDetails: customBannerCells) {
            populateCustomBannerCell(cellDetails.view, cellDetails.name, cellDetails.params);
        }
    }

    /**
     * The picker is shown only when more than one icon is available, since a single icon gives
     * nothing to choose from.
     */
    private void updateCustomIconPreferences() {
        if (iconPickerCell != null)
            iconPickerCell.setVisibility(App.getAuth().getAvailableIcons().size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Static, so any Context can show it. It posts a notification and opens a dialog that cannot
     * be cancelled, both holding the same text: app id, version name, code and build type, the
     * build number when set, two fixed strings, the web version and the WebView version.
     */
    public static void showVersionInfo(final Context context) {

        String bitriseBuild = context.getString(R.string.bitrise_build_number);
        // When the build number is set, this adds "Build <n>" and a blank line. When it is not,
        // the slot in the format is empty.
        String internalSubversion = bitriseBuild == null || bitriseBuild.isEmpty() ? "" : "Build" + " " + bitriseBuild + "\n\n";
        final String message = String.format(Locale.getDefault(),
                "%s\nVersion: %s (%s) (%s)\n\n%sBolt: %s (%s) (Bolt Timeline: '%s')\n\n%s",
                context.getString(R.string.app_id),
                context.getString(R.string.app_version_name),
                context.getResources().getInteger(R.integer.app_version_code),
                context.getString(R.string.app_build_type),
                internalSubversion,
                "3.0.10",
                "cbbe57e4",
                App.getBoltWebVersion(),
                WebViewHelper.getWebVersion(context));

        final String title = "Version Information";

        // The notification id is fixed, so each call replaces the notification from the last one.
        AppUtils.showNotification(context, 1111,
                title,
                message,
                message,
                null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close",  new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("Share logs",  new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String subject = context.getString(R.string.app_name) + ": " + context.getString(R.string.app_version_name);
                        // Sends the exported log as an attachment to the address in the
                        // logs_email_address resource.
                        composeEmail(context, new String[]{context.getString(R.string.logs_email_address)}, subject,
                                StringUtils.getLocalisableString(R.string.logs_email_intro),
                                App.getLog().getExportUri());
                    }
                });

        alertDialogBuilder.show();
    }

    /**
     * Builds a plain-text ACTION_SEND and opens it through a chooser. The read-grant flag lets the
     * chosen app open the attachment URI, and the static launch guard applies, so nothing opens
     * while a child launch is recorded.
     */
    private static void composeEmail(final Context context, String[] addresses, String subject, String message, Uri attachment) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, addresses);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (attachment != null) {
                intent.putExtra(Intent.EXTRA_STREAM, attachment);
                amazonExtraRequirements(context, attachment, intent);
            }
            Intent chooser = Intent.createChooser(intent, null);
            launchActivity(chooser, context);
        }
    }

    /**
     * Runs only when the device manufacturer string matches the checked value. It grants read
     * access to each matching handler by package name and also puts the URI into the intent's
     * ClipData, so the intent's grant flag applies to it.
     */
    private static void amazonExtraRequirements(final Context context, Uri attachment, Intent intent) {
        if (Build.MANUFACTURER.equals("Amazon")) {
            PackageManager pm = context.getPackageManager();

            // Grant read access to the attachment to every app that can handle the send intent
            List<ResolveInfo> handlers = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo handler : handlers) {
                if (handler.activityInfo != null) {
                    context.grantUriPermission(handler.activityInfo.packageName, attachment, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            if (intent.getClipData() == null) {
                intent.setClipData(ClipData.newRawUri(null, attachment));
            }
            else {
                intent.getClipData().addItem(new ClipData.Item(attachment));
            }
        }
    }

    /**
     * Starts the intent unless it is null or another child launch is already recorded, then
     * records this launch.
     */
    private void launchActivity(final Intent intent) {
        if (intent != null && !launchedChildActivity) {
            getActivity().startActivity(intent);
            launchedChildActivity = true;
        }
    }

    /**
     * Static form for code that has no fragment instance. Unlike the instance form, it does not
     * check the intent for null.
     */
    private static void launchActivity(final Intent intent, final Context context) {
        if (!launchedChildActivity) {
            context.startActivity(intent);
            launchedChildActivity = true;
        }
    }

    /**
     * The flag is set to the handler's result, so a deep link that was not handled leaves later
     * taps free to launch.
     */
    private void launchDeeplink(Uri uri) {
        if (!launchedChildActivity && uri != null) {
            launchedChildActivity = App.handleDeepLink(getContext(), uri, false);
        }
    }

    public void setOnCreateViewListener(final Runnable onCreateViewListener) {
        this.onCreateViewListener = onCreateViewListener;
    }


    /**
     * Wraps a row's action so each tap first reports the item's path and localised title, then
     * runs the action.
     */
    private static View.OnClickListener createSettingsItemClickListener(final String settingsItemName,
                                                                        final String settingsTabName,
                                                                        final View.OnClickListener listener) {
        return v -> {
            final String path = getSettingsItemDeepLinkPath(settingsItemName, settingsTabName);
            final String title = getSettingsItemTitle(settingsItemName);

            App.getAnalytics().trackSettingsItemClicked(path, title);

            listener.onClick(v);
        };
    }

    /**
     * The title is the localised string "settings_menu_<item>". The same key prefix names the
     * banner and URL strings.
     */
    private static String getSettingsItemTitle(final String settingsItemName) {
        return StringUtils.getNamedLocalisableString("settings_menu_" + settingsItemName);
    }

    /**
     * Builds "/t/<tab>/<item>", for example "/t/more/privacy", and uses "UNKNOWN" for a null or
     * empty part.
     */
    private static String getSettingsItemDeepLinkPath(final String settingsItemName,
                                                      final String settingsTabName) {
        final String sanitizedSettingsTabName = (settingsTabName != null && settingsTabName.isEmpty() == false)
                ? settingsTabName
                : "UNKNOWN";
        final String sanitizedSettingsItemName = (settingsItemName != null && settingsItemName.isEmpty() == false)
                ? settingsItemName
                : "UNKNOWN";

        return String.format(Locale.US, "/t/%s/%s",
                sanitizedSettingsTabName,
                sanitizedSettingsItemName);
    }

    /**
     * Holds what populateCustomBannerCell needs to fill one banner row in again: its view, entry
     * name and params.
     */
    private static class CustomBannerCellDetails {
        final View view;
        final String name;
        final JSONObject params;

        CustomBannerCellDetails(final View view, final String name, final JSONObject params) {
            this.view = view;
            this.name = name;
            this.params = params;
        }
    }
}
