/*
 * Reads theme.json from a BoltBundle and turns its "theme" section into typed values: colour ints,
 * Typefaces, font sizes, FontStyle objects, image paths and per-SKU maps. Missing or malformed
 * required entries raise IllegalArgumentException, so construction either completes or fails
 * outright. The "fonts" section is an alias table that every typeface lookup goes through, so it
 * must be read before any font. Images are stored only as paths in drawablePaths and become
 * Drawables when a getter asks the bundle for them. Storefront, filter-group and help-screen
 * themes are built into nested maps near the end of the constructor.
 */
package com.altero.pugpigbolt.domain;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.ui.util.CustomTypefaceSpan;
import com.altero.pugpigbolt.util.ColourUtils;
import com.altero.pugpigbolt.util.JSONUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from the interstitial pair and config, every field is set once by the constructor. The
 * public maps are final references, but callers can still change their contents because they are
 * exposed directly.
 */
public class BoltTheme {

    /**
     * The bundle is the source of theme.json, typefaces and image files. It is kept after
     * construction because getImageDrawable asks it for each drawable when a getter is called.
     */
    private final BoltBundle bundle;
    /**
     * This is the "theme" object of theme.json. The single-argument helpers colour, font, fontSize
     * and loadImagePath all read from it, so it must be assigned before any of them runs.
     */
    private final JSONObject theme;
    /**
     * config is public and not final. During construction the SKU-set loaders read its active
     * subscription SKU lists and loadHelpScreenTheme reads its helpScreens, so it is assigned
     * before either runs.
     */
    public BoltConfig config;
    /**
     * This maps each font alias used in the theme to the typeface name handed to
     * bundle.createTypeface. font and fontSet resolve every font entry through it.
     */
    private final JSONObject fonts;

    /**
     * Every field is filled in a fixed order within this one constructor. Any call that throws
     * IllegalArgumentException abandons the object, so no caller ever receives a partly built
     * theme.
     */
    public BoltTheme(BoltBundle bundle, BoltConfig config) throws IllegalArgumentException {
        this.bundle = bundle;
        this.config = config;

        // The inner block keeps the raw file text in scope only long enough to parse it; from here
        // on only the parsed object is used.
        JSONObject json;
        {
            String themeStr = bundle.getFileAsString("theme.json");
            json = JSONUtils.parse(themeStr);
        }

        // The "theme" object is required. Every later lookup reads from it, and without it the
        // first colour call would have nothing to read.
        theme = json.optJSONObject("theme");
        if (theme == null)
            throw new IllegalArgumentException("Theme malformed - no 'theme' key");

        // "fonts" has to be in place before the first font() call below, because font() maps each
        // theme value to a typeface name through this table.
        fonts = json.optJSONObject("fonts");
        if (fonts == null)
            throw new IllegalArgumentException("Theme malformed - no 'fonts' key");

        // Each colour(key) reads the string stored under key in theme and converts it with
        // ColourUtils.colourFromString. The key is passed along too. What an absent or empty value
        // becomes is decided inside ColourUtils.
        analytics_consent_background_colour = colour("analytics_consent_background_colour");
        analytics_consent_title_font_colour = colour("analytics_consent_title_font_colour");
        analytics_consent_body_font_colour = colour("analytics_consent_body_font_colour");
        analytics_consent_switch_label_font_colour = colour("analytics_consent_switch_label_font_colour");
        analytics_consent_close_button_tint_colour = colour("analytics_consent_close_button_tint_colour");
        analytics_consent_close_button_background_colour = colour("analytics_consent_close_button_background_colour");
        analytics_consent_toggle_onTint = colour("analytics_consent_toggle_onTint");
        // Font keys are required in practice. font() throws when the alias does not resolve to a
        // typeface the bundle can create, so one bad entry stops construction here.
        analytics_consent_title_font = font("analytics_consent_title_font");
        analytics_consent_body_font = font("analytics_consent_body_font");
        analytics_consent_switch_label_font = font("analytics_consent_switch_label_font");
        analytics_consent_close_button_font = font("analytics_consent_close_button_font");

        // The audio player section uses the same pattern: plain colours first, then fonts, font
        // styles and optional numeric sizes.
        audioplayer_toolbar_backgroundColour = colour("audioplayer_toolbar_backgroundColour");
        audioplayer_toolbar_tintColour = colour("audioplayer_toolbar_tintColour");

        audioplayer_backgroundcolor = colour("audioplayer_backgroundcolor");
        audioplayer_control_backgroundcolor = colour("audioplayer_control_backgroundcolor");
        audioplayer_control_buttons_tintcolor = colour("audioplayer_control_buttons_tintcolor");
        audioplayer_control_nexttrackbutton_tintcolor = colour("audioplayer_control_nexttrackbutton_tintcolor");
        audioplayer_control_sharebutton_tintcolor = colour("audioplayer_control_sharebutton_tintcolor");
        audioplayer_control_pausebutton_tintcolor = colour("audioplayer_control_pausebutton_tintcolor");
        audioplayer_control_playbackrate_outlinecolor = colour("audioplayer_control_playbackrate_outlinecolor");
        audioplayer_control_playbackrate_textcolor = colour("audioplayer_control_playbackrate_textcolor");
        audioplayer_control_playbutton_tintcolor = colour("audioplayer_control_playbutton_tintcolor");
        audioplayer_control_previoustrack_tintcolor = colour("audioplayer_control_previoustrack_tintcolor");
        audioplayer_control_downloadbutton_tintcolor  = colour("audioplayer_control_downloadbutton_tintcolor");
        audioplayer_control_check_tintcolor  = colour("audioplayer_control_check_tintcolor");

        audioplayer_control_skipaheadbutton_tintcolor = colour("audioplayer_control_skipaheadbutton_tintcolor");
        audioplayer_control_skipbehindbutton_tintcolor = colour("audioplayer_control_skipbehindbutton_tintcolor");
        audioplayer_control_slider_imagetintcolor = colour("audioplayer_control_slider_imagetintcolor");
        audioplayer_control_slider_maximumtracktintcolor = colour("audioplayer_control_slider_maximumtracktintcolor");
        audioplayer_control_slider_minimumtracktintcolor = colour("audioplayer_control_slider_minimumtracktintcolor");
        audioplayer_control_slider_thumbtintcolor = colour("audioplayer_control_slider_thumbtintcolor");
        audioplayer_control_slider_tintcolor = colour("audioplayer_control_slider_tintcolor");
        audioplayer_control_timeelapsed_textcolor = colour("audioplayer_control_timeelapsed_textcolor");
        audioplayer_control_tracklength_textcolor = colour("audioplayer_control_tracklength_textcolor");
        audioplayer_headerview_backgroundcolor = colour("audioplayer_headerview_backgroundcolor");
        audioplayer_headerview_controls_backgroundcolor = colour("audioplayer_headerview_controls_backgroundcolor");
        audioplayer_headerview_controls_clearallbutton_textcolor = colour("audioplayer_headerview_controls_clearallbutton_textcolor");
        audioplayer_headerview_nowplaying_title_textcolor = colour("audioplayer_headerview_nowplaying_title_textcolor");
        audioplayer_headerview_nowplaying_track_subtitle_textcolor = colour("audioplayer_headerview_nowplaying_track_subtitle_textcolor");
        audioplayer_headerview_nowplaying_track_title_textcolor = colour("audioplayer_headerview_nowplaying_track_title_textcolor");
        audioplayer_headerview_nowplaying_track_url_textcolor = colour("audioplayer_headerview_nowplaying_track_url_textcolor");
        audioplayer_headerview_separatorbottom_backgroundcolor = colour("audioplayer_headerview_separatorbottom_backgroundcolor");
        audioplayer_headerview_separatorcolor = colour("audioplayer_headerview_separatorcolor");
        audioplayer_headerview_separatortop_backgroundcolor = colour("audioplayer_headerview_separatortop_backgroundcolor");
        audioplayer_section_textcolor = colour("audioplayer_section_textcolor");
        audioplayer_separatorcolor = colour("audioplayer_separatorcolor");
        audioplayer_track_subtitle_textcolor = colour("audioplayer_track_subtitle_textcolor");
        audioplayer_track_title_textcolor = colour("audioplayer_track_title_textcolor");
        audioplayer_tracklist_backgroundcolor = colour("audioplayer_tracklist_backgroundcolor");
        audioplayer_tracklist_cell_backgroundcolor = colour("audioplayer_tracklist_cell_backgroundcolor");
        audioplayer_tracklist_cell_downloadbutton_tintcolor = colour("audioplayer_tracklist_cell_downloadbutton_tintcolor");
        audioplayer_tracklist_cell_dragbutton_tintcolor = colour("audioplayer_tracklist_cell_dragbutton_tintcolor");
        audioplayer_tracklist_cell_separatorcolor = colour("audioplayer_tracklist_cell_separatorcolor");
        audioplayer_tracklist_cell_subtitle_textcolor = colour("audioplayer_tracklist_cell_subtitle_textcolor");
        audioplayer_tracklist_cell_title_textcolor = colour("audioplayer_tracklist_cell_title_textcolor");
        audioplayer_tracklist_header_backgroundcolor = colour("audioplayer_tracklist_header_backgroundcolor");
        audioplayer_tracklist_header_title_textcolor = colour("audioplayer_tracklist_header_title_textcolor");
        audioplayer_tracklist_header_subtitle_textcolor = colour("audioplayer_tracklist_header_subtitle_textcolor");
        audioplayer_tracklist_header_downloadbutton_tintcolor = colour("audioplayer_tracklist_header_downloadbutton_tintcolor");
        audioplayer_tracklist_header_downloadbutton_ontintcolor = colour("audioplayer_tracklist_header_downloadbutton_ontintcolor");
        audioplayer_tracklist_notracks_title_textcolor = colour("audioplayer_tracklist_notracks_title_textcolor");
        audioplayer_actions_header_title_textcolor = colour("audioplayer_actions_header_title_textcolor");
        audioplayer_actions_header_subtitle_textcolor = colour("audioplayer_actions_header_subtitle_textcolor");
        audioplayer_actions_header_duration_textcolor = colour("audioplayer_actions_header_duration_textcolor");
        audioplayer_actions_backgroundcolor = colour("audioplayer_actions_backgroundcolor");
        audioplayer_actions_button_backgroundcolor = colour("audioplayer_actions_button_backgroundcolor");
        audioplayer_actions_button_textcolor = colour("audioplayer_actions_button_textcolor");

        // These audio player typefaces resolve through the same alias table, and any one that
        // fails to load aborts construction.
        audioplayer_toolbar_titleFont = font("audioplayer_toolbar_titleFont");
        audioplayer_control_playbackrate_font = font("audioplayer_control_playbackrate_font");
        audioplayer_control_timeelapsed_font = font("audioplayer_control_timeelapsed_font");
        audioplayer_control_tracklength_font = font("audioplayer_control_tracklength_font");
        audioplayer_headerview_controls_clearallbutton_font = font("audioplayer_headerview_controls_clearallbutton_font");
        audioplayer_headerview_nowplaying_title_font = font("audioplayer_headerview_nowplaying_title_font");
        // fontStyle needs a JSON object under the key and throws if it is absent. Unlike the sizes
        // below, these style entries are therefore mandatory.
        audioplayer_headerview_nowplaying_title_fontstyle = fontStyle(theme, "audioplayer_headerview_nowplaying_title_fontstyle");
        audioplayer_headerview_nowplaying_track_subtitle_font = font("audioplayer_headerview_nowplaying_track_subtitle_font");
        audioplayer_headerview_nowplaying_track_title_font = font("audioplayer_headerview_nowplaying_track_title_font");
        audioplayer_headerview_nowplaying_track_url_font = font("audioplayer_headerview_nowplaying_track_url_font");
        audioplayer_section_font = font("audioplayer_section_font");
        audioplayer_track_title_font = font("audioplayer_track_title_font");
        audioplayer_tracklist_cell_subtitle_font = font("audioplayer_tracklist_cell_subtitle_font");
        audioplayer_tracklist_cell_title_font = font("audioplayer_tracklist_cell_title_font");
        audioplayer_tracklist_header_title_font = font("audioplayer_tracklist_header_title_font");
        audioplayer_tracklist_header_title_fontstyle = fontStyle(theme, "audioplayer_tracklist_header_title_fontstyle");
        audioplayer_tracklist_header_subtitle_font = font("audioplayer_tracklist_header_subtitle_font");
        audioplayer_tracklist_notracks_title_font = font("audioplayer_tracklist_notracks_title_font");
        audioplayer_actions_header_title_font = font("audioplayer_actions_header_title_font");
        audioplayer_actions_header_subtitle_font = font("audioplayer_actions_header_subtitle_font");
        audioplayer_actions_header_duration_font = font("audioplayer_actions_header_duration_font");
        audioplayer_actions_button_font = font("audioplayer_actions_button_font");
        // Font sizes are optional. fontSize stores NaN when the key is missing or not numeric, and
        // the matching getter replaces NaN with its own fallback.
        audioplayer_control_playbackrate_fontsize = fontSize("audioplayer_control_playbackrate_fontsize");
        audioplayer_control_timeelapsed_fontsize = fontSize("audioplayer_control_timeelapsed_fontsize");
        audioplayer_control_tracklength_fontsize = fontSize("audioplayer_control_tracklength_fontsize");
        audioplayer_headerview_controls_clearallbutton_fontsize = fontSize("audioplayer_headerview_controls_clearallbutton_fontsize");
        audioplayer_headerview_nowplaying_track_subtitle_fontsize = fontSize("audioplayer_headerview_nowplaying_track_subtitle_fontsize");
        audioplayer_headerview_nowplaying_track_title_fontsize = fontSize("audioplayer_headerview_nowplaying_track_title_fontsize");
        audioplayer_headerview_nowplaying_track_url_fontsize = fontSize("audioplayer_headerview_nowplaying_track_url_fontsize");
        audioplayer_section_fontsize = fontSize("audioplayer_section_fontsize");
        audioplayer_track_title_fontsize = fontSize("audioplayer_track_title_fontsize");
        audioplayer_tracklist_cell_subtitle_fontsize = fontSize("audioplayer_tracklist_cell_subtitle_fontsize");
        audioplayer_tracklist_cell_title_fontsize = fontSize("audioplayer_tracklist_cell_title_fontsize");
        audioplayer_tracklist_header_subtitle_fontsize = fontSize("audioplayer_tracklist_header_subtitle_fontsize");
        audioplayer_tracklist_notracks_title_fontsize = fontSize("audioplayer_tracklist_notracks_title_fontsize");
        audioplayer_actions_header_title_fontsize = fontSize("audioplayer_actions_header_title_fontsize");
        audioplayer_actions_header_subtitle_fontsize = fontSize("audioplayer_actions_header_subtitle_fontsize");
        audioplayer_actions_header_duration_fontsize = fontSize("audioplayer_actions_header_duration_fontsize");

        // The mini player values come from the same theme object and are kept apart from the full
        // player's values.
        miniplayer_backgroundColor = colour("miniplayer_backgroundColor");
        miniplayer_progress_indicator_color = colour("miniplayer_progress_indicator_color");
        miniplayer_progress_indicator_backgroundcolor = colour("miniplayer_progress_indicator_backgroundcolor");
        miniplayer_track_title_textColor = colour("miniplayer_track_title_textColor");
        miniplayer_iconColor = colour("miniplayer_iconColor");
        miniplayer_track_title_font = font("miniplayer_track_title_font");

        // With optional set to true, a missing or empty path is skipped, and a given path is
        // recorded without checking that the file exists. The getters then return whatever the
        // bundle produces for that path, or for a null path when nothing was recorded.
        loadImagePath("audioplayer_control_nexttrackbutton_image", true);
        loadImagePath("audioplayer_control_pausebutton_image", true);
        loadImagePath("audioplayer_control_playbutton_image", true);
        loadImagePath("audioplayer_control_previoustrack_image", true);
        loadImagePath("audioplayer_control_skipaheadbutton_image", true);
        loadImagePath("audioplayer_control_skipbehindbutton_image", true);
        loadImagePath("audioplayer_control_downloadbutton_image", true);
        loadImagePath("audioplayer_control_check_image", true);
        loadImagePath("audioplayer_control_sharebutton_image", true);
        loadImagePath("audioplayer_headerview_nowplaying_default_image", true);
        loadImagePath("audioplayer_tracklist_header_downloadbutton_image", true);
        loadImagePath("audioplayer_tracklist_header_downloadbutton_onimage", true);
        loadImagePath("audioplayer_tracklist_cell_default_image", true);
        loadImagePath("audioplayer_tracklist_cell_downloadbutton_image", true);
        loadImagePath("audioplayer_tracklist_cell_dragbutton_image", true);
        loadImagePath("audioplayer_actions_header_icon", true);
        loadImagePath("audioplayer_actions_playnow_icon", true);
        loadImagePath("audioplayer_actions_playnext_icon", true);
        loadImagePath("audioplayer_actions_addtoqueue_icon", true);
        loadImagePath("audioplayer_actions_gotoparent_icon", true);
        loadImagePath("audioplayer_actions_shareurl_icon", true);
        loadImagePath("audioplayer_actions_gotoqueue_icon", true);
        loadImagePath("analytics_consent_header_image", true);
        loadImagePath("miniplayer_default_image", true);
        loadImagePath("miniplayer_skipbehind_icon", true);
        loadImagePath("miniplayer_play_icon", true);
        loadImagePath("miniplayer_pause_icon", true);

        // The content, custom web, markdown and timeline screen values below are plain colour and
        // font reads with no extra validation.
        content_backgroundColour = colour("content_backgroundColour");

        content_toolbar_backgroundColour = colour("content_toolbar_backgroundColour");
        content_toolbar_tintColour = colour("content_toolbar_tintColour");
        content_toolbar_titleFont = font("content_toolbar_titleFont");

        custom_web_toolbar_backgroundColour = colour("custom_web_toolbar_backgroundColour");
        custom_web_toolbar_tintColour = colour("custom_web_toolbar_tintColour");
        custom_web_toolbar_titleFont = font("custom_web_toolbar_titleFont");

        markdown_link_textColour = colour("markdown_link_textColour");

        timeline_backgroundColour = colour("timeline_backgroundColour");

        saved_toolbar_backgroundColour = colour("saved_toolbar_backgroundColour");
        saved_toolbar_tintColour = colour("saved_toolbar_tintColour");
        saved_toolbar_titleFont = font("saved_toolbar_titleFont");

        timeline_toolbar_backgroundColour = colour("timeline_toolbar_backgroundColour");
        timeline_tabbar_backgroundColour = colour("timeline_tabbar_backgroundColour");
        timeline_tabbar_selectedTintColour = colour("timeline_tabbar_selectedTintColour");
        timeline_tabbar_tintColour = colour("timeline_tabbar_tintColour");
        timeline_toolbar_tintColour = colour("timeline_toolbar_tintColour");

        // The timeline error view needs its text colours, fonts and retry button values. Each font
        // here is required like all the others.
        timeline_error_intro_text_colour = colour("timeline_error_intro_text_colour");
        timeline_error_intro_font = font("timeline_error_intro_font");
        timeline_error_description_text_colour = colour("timeline_error_description_text_colour");
        timeline_error_description_font = font("timeline_error_description_font");
        timeline_error_retry_button_background_colour = colour("timeline_error_retry_button_background_colour");
        timeline_error_retry_button_tint_colour = colour("timeline_error_retry_button_tint_colour");
        timeline_error_retry_button_font = font("timeline_error_retry_button_font");

        timelinepicker_backgroundColour = colour("timelinepicker_backgroundColour");
        timelinepicker_font_colour = colour("timelinepicker_font_colour");
        timelinepicker_selected_font_colour = colour("timelinepicker_selected_font_colour");
        timelinepicker_tintColour = colour("timelinepicker_tintColour");
        timelinepicker_font = font("timelinepicker_font");
        // The timeline picker's two FontStyle values are exposed as public fields rather than
        // through getters, and both are required objects in the theme.
        timelinepicker_fontstyle = fontStyle(theme, "timelinepicker_fontstyle");
        timelinepicker_selected_font = font("timelinepicker_selected_font");
        timelinepicker_selected_fontstyle = fontStyle(theme, "timelinepicker_selected_fontstyle");

        timeline_pull_to_refresh_icon_colour = colour("timeline_pull_to_refresh_icon_colour");
        timeline_pull_to_refresh_background_colour = colour("timeline_pull_to_refresh_background_colour");

        // The settings values are colours and fonts for the toolbar, list rows, section headers,
        // separators, the custom banner and the text-resize control.
        settings_backgroundColour = colour("settings_backgroundColour");

        settings_toolbar_tintColour = colour("settings_toolbar_tintColour");
        settings_toolbar_backgroundColour = colour("settings_toolbar_backgroundColour");
        settings_toolbar_titleFont = font("settings_toolbar_titleFont");

        settings_list_row_backgroundColour = colour("settings_list_row_backgroundColour");
        settings_list_row_tint_colour = colour("settings_list_row_tint_colour");
        settings_list_row_font_colour = colour("settings_list_row_font_colour");

        settings_list_row_font = font("settings_list_row_font");
        settings_list_sectionHeader_font_colour = colour("settings_list_sectionHeader_font_colour");

        settings_list_separator_colour = colour("settings_list_separator_colour");
        settings_list_sectionHeader_font = font("settings_list_sectionHeader_font");

        settings_custom_banner_backgroundColour = colour("settings_custom_banner_backgroundColour");

        settings_custom_banner_title_font_colour = colour("settings_custom_banner_title_font_colour");
        settings_custom_banner_subtitle_font_colour = colour("settings_custom_banner_subtitle_font_colour");
        settings_custom_banner_body_font_color = colour("settings_custom_banner_body_font_color");

        settings_custom_banner_title_font = font("settings_custom_banner_title_font");
        settings_custom_banner_subtitle_font = font("settings_custom_banner_subtitle_font");
        settings_custom_banner_body_font = font("settings_custom_banner_body_font");

        settings_custom_banner_action_button_tint_color = colour("settings_custom_banner_action_button_tint_color");
        settings_custom_banner_action_button_background_color = colour("settings_custom_banner_action_button_background_color");
        settings_custom_banner_action_button_font = font("settings_custom_banner_action_button_font");

        settings_textresize_title_font_colour = colour("settings_textresize_title_font_colour");
        settings_textresize_title_font = font("settings_textresize_title_font");
        settings_textresize_slider_tint_colour = colour("settings_textresize_slider_tint_colour");
        settings_textresize_slider_thumb_colour = colour("settings_textresize_slider_thumb_colour");
        settings_textresize_image_tint_colour = colour("settings_textresize_image_tint_colour");

        // loadIconPath makes these two text-resize images mandatory. Each needs a non-empty path
        // that exists in the bundle, otherwise construction stops.
        loadIconPath(theme, "settings_textresize_smaller_image");
        loadIconPath(theme, "settings_textresize_larger_image");

        saved_backgroundColour = colour("saved_backgroundColour");

        // The notification banner takes font, background and icon colours plus a typeface.
        notification_font_colour = colour("notification_font_colour");
        notification_backgroundColour = colour("notification_backgroundColour");
        notification_icon_colour = colour("notification_icon_colour");
        notification_font = font("notification_font");

        // The sign-in screen values are colours for labels, fields and buttons, plus one font for
        // the cancel button.
        sign_in_background_colour = colour("sign_in_background_colour");
        sign_in_cancel_button_text_colour = colour("sign_in_cancel_button_text_colour");
        sign_in_cancel_button_background_colour = colour("sign_in_cancel_button_background_colour");
        sign_in_cancel_button_border_colour = colour("sign_in_cancel_button_border_colour");
        sign_in_cancel_button_font = font("sign_in_cancel_button_font");
        sign_in_explanation_label_text_colour = colour("sign_in_explanation_label_text_colour");
        sign_in_forgotten_password_button_text_colour = colour("sign_in_forgotten_password_button_text_colour");
        sign_in_need_help_heading_text_colour = colour("sign_in_need_help_heading_text_colour");
        sign_in_need_help_button_text_colour = colour("sign_in_need_help_button_text_colour");
        sign_in_field_background_colour = colour("sign_in_field_background_colour");
        sign_in_field_text_colour = colour("sign_in_field_text_colour");
        sign_in_prompt_label_text_colour = colour("sign_in_prompt_label_text_colour");
        sign_in_server_message_label_text_colour = colour("sign_in_server_message_label_text_colour");
        sign_in_sign_in_button_background_colour = colour("sign_in_sign_in_button_background_colour");
        sign_in_sign_in_button_text_colour = colour("sign_in_sign_in_button_text_colour");

        // optional is false, so the sign-in logo path must be present and must exist in the
        // bundle. That is why getSign_in_logo always has a recorded path to look up.
        loadImagePath("sign_in_logo", false);

        // The paywall screen colours are read here, before its required logo and its fonts.
        paywall_background_colour = colour("paywall_background_colour");
        paywall_cancel_button_tint_colour = colour("paywall_cancel_button_tint_colour");
        paywall_sign_in_button_background_colour = colour("paywall_sign_in_button_background_colour");
        paywall_sign_in_button_tint_colour = colour("paywall_sign_in_button_tint_colour");
        paywall_purchase_button_background_colour = colour("paywall_purchase_button_background_colour");
        paywall_purchase_button_tint_colour = colour("paywall_purchase_button_tint_colour");
        paywall_subscribe_button_background_colour = colour("paywall_subscribe_button_background_colour");
        paywall_subscribe_button_tint_colour = colour("paywall_subscribe_button_tint_colour");
        paywall_text_colour = colour("paywall_text_colour");
        paywall_banner_background_colour = colour("paywall_banner_background_colour");
        paywall_banner_description_text_colour = colour("paywall_banner_description_text_colour");
        paywall_banner_cta_text_colour = colour("paywall_banner_cta_text_colour");

        // The paywall logo is required in the same way as the sign-in logo: it needs a non-empty
        // path that exists in the bundle.
        loadImagePath("paywall_logo", false);

        paywall_cancel_button_font = font("paywall_cancel_button_font");
        paywall_sign_in_button_font = font("paywall_sign_in_button_font");
        paywall_purchase_button_font = font("paywall_purchase_button_font");
        paywall_subscribe_button_font = font("paywall_subscribe_button_font");
        paywall_text_font = font("paywall_text_font");
        paywall_banner_description_font = font("paywall_banner_description_font");
        paywall_banner_cta_font = font("paywall_banner_cta_font");

        // The subscribe screen's single-value entries come first; its per-SKU sets follow.
        subscribe_background_colour = colour("subscribe_background_colour");
        subscribe_cancel_button_tint_colour = colour("subscribe_cancel_button_tint_colour");
        subscribe_cancel_button_background_colour = colour("subscribe_cancel_button_background_colour");
        subscribe_cancel_button_font = font("subscribe_cancel_button_font");
        subscribe_cancel_button_border_colour = colour("subscribe_cancel_button_border_colour");
        subscribe_label_colour = colour("subscribe_label_colour");
        subscribe_label_font = font("subscribe_label_font");
        subscribe_label_fontstyle = fontStyle(theme, "subscribe_label_fontstyle");
        subscribe_sign_in_button_background_colour = colour("subscribe_sign_in_button_background_colour");
        subscribe_sign_in_button_tint_colour = colour("subscribe_sign_in_button_tint_colour");
        subscribe_sign_in_button_font = font("subscribe_sign_in_button_font");
        subscribe_subtitle_colour = colour("subscribe_subtitle_colour");
        subscribe_subtitle_font = font("subscribe_subtitle_font");
        subscribe_subtitle_fontstyle = fontStyle(theme, "subscribe_subtitle_fontstyle");
        subscribe_title_colour = colour("subscribe_title_colour");
        subscribe_title_font = font("subscribe_title_font");
        subscribe_title_fontstyle = fontStyle(theme, "subscribe_title_fontstyle");

        // Each per-SKU set must hold an entry for every SKU in both of config's active
        // subscription lists, and extra identifiers are allowed. These calls depend on config
        // having been assigned at the top of the constructor.
        subscribe_subscribe_background_colours = colorSet("subscribe_subscribe_background_colours");
        subscribe_subscribe_title_colours = colorSet("subscribe_subscribe_title_colours");
        subscribe_subscribe_title_fonts = fontSet("subscribe_subscribe_title_fonts");
        subscribe_subscribe_title_fontstyles = fontStyleSet("subscribe_subscribe_title_fontstyles");
        subscribe_subscribe_description_colours = colorSet("subscribe_subscribe_description_colours");
        subscribe_subscribe_description_fonts = fontSet("subscribe_subscribe_description_fonts");
        subscribe_subscribe_description_fontstyles = fontStyleSet("subscribe_subscribe_description_fontstyles");
        subscribe_subscribe_small_print_colours = colorSet("subscribe_subscribe_small_print_colours");
        subscribe_subscribe_small_print_fonts = fontSet("subscribe_subscribe_small_print_fonts");
        subscribe_subscribe_small_print_fontstyles = fontStyleSet("subscribe_subscribe_small_print_fontstyles");
        subscribe_subscribe_button_background_colours = colorSet("subscribe_subscribe_button_background_colours");
        subscribe_subscribe_button_tint_colours = colorSet("subscribe_subscribe_button_tint_colours");
        subscribe_subscribe_button_fonts = fontSet("subscribe_subscribe_button_fonts");

        content_image_backgroundColour = colour("content_image_backgroundColour");
        content_image_caption_font_colour = colour("content_image_caption_font_colour");
        content_image_caption_font = font("content_image_caption_font");
        content_image_copyright_font_colour = colour("content_image_copyright_font_colour");
        content_image_copyright_font = font("content_image_copyright_font");

        navigator_background_colour = colour("navigator_background_colour");
        navigator_selected_tint_colour = colour("navigator_selected_tint_colour");
        // optBoolean yields false when the key is absent or not a boolean. In that case every
        // background stays untiled and its scale type getter returns CENTER_CROP.
        navigator_background_tiled = theme.optBoolean("navigator_background_tiled");

        content_backgroundTiled = theme.optBoolean("content_backgroundTiled");
        timeline_backgroundTiled = theme.optBoolean("timeline_backgroundTiled");
        saved_backgroundTiled = theme.optBoolean("saved_backgroundTiled");

        // The navigator placeholder is the only required image in this group, so its path must
        // exist in the bundle. The background image is optional.
        loadImagePath("navigator_background_image", true);
        loadImagePath("navigator_placeholder_image", false);

        // The toolbar logos and screen backgrounds are optional. Getters for them can receive a
        // null path when the theme leaves them out.
        loadImagePath("content_toolbar_logo", true);
        loadImagePath("content_backgroundImage", true);
        loadImagePath("timeline_toolbar_logo", true);
        loadImagePath("timeline_backgroundImage", true);
        loadImagePath("saved_backgroundImage", true);

        // The four content action icons are mandatory and checked for existence in the bundle.
        loadIconPath(theme, "content_unsave_iconImage");
        loadIconPath(theme, "content_save_iconImage");
        loadIconPath(theme, "content_share_iconImage");
        loadIconPath(theme, "content_navigate_iconImage");

        // The "menu_iconImages" object is required here. Each entry goes into drawablePaths under
        // its own entry key, so a later entry can replace a top-level path with the same name. The
        // same object is read a second time further down, to fill the public menu_iconImages map.
        loadIconSetPaths("menu_iconImages");

        {
            // The interstitial ad block is optional. With no object, or with any type other than
            // "lottie", interstitial_ad_type keeps its initial value none.
            final JSONObject interstitial_ad = theme.optJSONObject("interstitial_ad");

            if (interstitial_ad != null) {
                // optString with an empty default means a missing "type" simply compares unequal
                // to "lottie".
                String type = interstitial_ad.optString("type", "");

                if (type.equals("lottie")) {
                    interstitial_ad_type = BoltTheme.InterstitialAdTypes.lottie;
                    // The colour comes from the nested object. The key passed to ColourUtils names
                    // its nested location and is not a top-level theme key.
                    interstitial_ad_background_colour = ColourUtils.colourFromString("interstitial_ad/backgroundColour", JSONUtils.string(interstitial_ad, "backgroundColour"));
                    interstitial_ad_animation_url = JSONUtils.string(interstitial_ad, "animation_url");

                    // Without a usable animation file the interstitial is switched off
                    if (TextUtils.isEmpty(interstitial_ad_animation_url)
                            || TextUtils.isEmpty(bundle.getFileAsString(interstitial_ad_animation_url))) {
                        // Only the type is reset. The background colour and animation URL assigned
                        // above stay in their fields even though the ad is now disabled.
                        interstitial_ad_type = BoltTheme.InterstitialAdTypes.none;
                    }
                }
            }
        }

        // Per-screen help themes are loaded before the shared page indicator colours. The call
        // also checks that every help screen named in config has a theme entry.
        loadHelpScreenTheme();
        help_screen_page_indicator_selected_colour = colour("help_screen_page_indicator_selected_colour");
        help_screen_page_indicator_tint_colour = colour("help_screen_page_indicator_tint_colour");
        // loadImageSetPaths treats each object as optional. Entries with empty values are skipped,
        // but any non-empty path must exist in the bundle or construction stops.
        loadImageSetPaths("help_screenImages", help_screenImages);
        loadImageSetPaths("help_screenBackgroundImages", help_screenBackgroundImages);

        // This second read of "menu_iconImages" copies its non-empty entries into the public map.
        // The first read at the icon-set step has already validated every entry, so the existence
        // check here cannot newly fail for them.
        loadImageSetPaths("menu_iconImages", menu_iconImages);
        loadImageSetPaths("selected_menu_iconImages", selected_menu_iconImages);

        loadImageSetPaths("toolbar_buttonIcons", toolbar_buttonIcons);

        // Storefront themes load last. They may reference font aliases, so they also rely on the
        // fonts table read at the start.
        loadStorefront();
    }

    /**
     * These maps, like drawablePaths and the other initialised fields further down, are created by
     * their initialisers before the constructor body runs, despite being declared after it.
     * loadImageSetPaths can therefore fill them during construction.
     */
    public final HashMap<String, String> help_screenImages = new HashMap<>();
    public final HashMap<String, String> help_screenBackgroundImages = new HashMap<>();

    /**
     * Holds one help screen's values. loadHelpScreenTheme fills every field from one entry of the
     * "help_screen_theme" object, and all the fonts and both font styles are required there.
     */
    public static class HelpScreenTheme {
        public int help_screen_backgroundColour;
        public int help_screen_title_font_colour;
        public Typeface help_screen_title_font;
        public FontStyle help_screen_title_fontstyle;
        public int help_screen_body_font_colour;
        public Typeface help_screen_body_font;
        public FontStyle help_screen_body_fontstyle;
        public int help_screen_action_button_background_colour;
        public int help_screen_action_button_border_colour;
        public int help_screen_action_button_tint_colour;
        public Typeface help_screen_action_button_font;
        public int help_screen_next_button_background_colour;
        public int help_screen_next_button_border_colour;
        public int help_screen_next_button_tint_colour;
        public Typeface help_screen_next_button_font;
        public int help_screen_skip_button_background_colour;
        public int help_screen_skip_button_tint_colour;
        public Typeface help_screen_skip_button_font;
    }

    /**
     * Keyed by help screen name. After construction it has an entry for every name in
     * config.helpScreens, and it may hold more.
     */
    public final HashMap<String, HelpScreenTheme> help_screen_theme = new HashMap<>();
    /**
     * menu_iconImages and selected_menu_iconImages map a menu identifier to an image path in the
     * bundle. Any path stored here was checked to exist when loaded.
     */
    public final HashMap<String, String> menu_iconImages = new HashMap<>();
    public final HashMap<String, String> selected_menu_iconImages = new HashMap<>();
    /**
     * toolbar_buttonIcons is loaded the same way: optional in the theme, but any path stored here
     * exists in the bundle.
     */
    public final HashMap<String, String> toolbar_buttonIcons = new HashMap<>();
    /**
     * Starts as none and changes to lottie only inside the constructor's interstitial block, and
     * only when the animation file is present and non-empty.
     */
    private InterstitialAdTypes interstitial_ad_type = InterstitialAdTypes.none;

    /**
     * Returns an untiled drawable for a bundle path. A null path, from an optional image the theme
     * left out, goes straight through to the bundle unchanged.
     */
    public Drawable getIcon(String path) {
        return getImageDrawable(path, false);
    }

    /**
     * none means no interstitial is shown for this theme. lottie is chosen only when theme.json
     * says "lottie" and the animation file can be read.
     */
    public enum InterstitialAdTypes {
        none,
        lottie
    }

    /**
     * Built only by fontStyle(). alignment holds Gravity flags, with 0 meaning "leave the view's
     * gravity alone". size is a multiplier, where 0 means no scaling. features lists raw feature
     * names taken from the theme.
     */
    public static class FontStyle {
        public int alignment;
        public double size;
        public String[] features = {};

        /**
         * Applies each setting only when it is set, so the TextView keeps its own gravity,
         * features or size wherever the style is empty. sizeInSp is the caller's base size, which
         * size multiplies.
         */
        public void apply(TextView textView, int sizeInSp) {
            // Alignment 0 is the "not specified" value from fontStyle's empty-string case, so the
            // gravity is left unchanged.
            if (alignment != 0) {
                textView.setGravity(alignment);
            }

            {
                // Builds a comma-separated font feature settings string from the style's feature
                // names.
                final StringBuilder features_builder = new StringBuilder();

                for (String feature : features) {
                    if (features_builder.length() > 0) features_builder.append(", ");

                    switch (feature) {
                        // "smallcaps" is the only feature name mapped here, to the font feature
                        // tag "smcp". A style with features ["smallcaps"] produces exactly "smcp".
                        case "smallcaps" -> features_builder.append("smcp");
                    }
                }

                // The settings are only replaced when something was mapped, so a style with no
                // features leaves any existing feature settings on the view in place.
                if (features_builder.length() > 0) {
                    textView.setFontFeatureSettings(features_builder.toString());
                }
            }

            // Both numbers must be positive for any change. With sizeInSp 16 and size 1.25 the
            // view gets 20 sp; with sizeInSp 14 and size 1.5 it gets 21 sp. A style without "size"
            // has size 0 and keeps the current text size.
            if ((sizeInSp > 0) && (size > 0)) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.round(sizeInSp * size));
            }
        }
    }

    /**
     * The analytics consent screen's colours and typefaces are assigned once in the constructor.
     */
    private final int analytics_consent_background_colour;
    private final int analytics_consent_title_font_colour;
    private final int analytics_consent_body_font_colour;
    private final int analytics_consent_switch_label_font_colour;
    private final int analytics_consent_close_button_tint_colour;
    private final int analytics_consent_close_button_background_colour;
    private final int analytics_consent_toggle_onTint;

    private final Typeface analytics_consent_title_font;
    private final Typeface analytics_consent_body_font;
    private final Typeface analytics_consent_switch_label_font;
    private final Typeface analytics_consent_close_button_font;

    /**
     * The audio player colour ints are resolved by ColourUtils during construction and are only
     * read through getters.
     */
    private final int audioplayer_toolbar_backgroundColour;
    private final int audioplayer_toolbar_tintColour;
    private final int audioplayer_backgroundcolor;
    private final int audioplayer_control_backgroundcolor;
    private final int audioplayer_control_buttons_tintcolor;
    private final int audioplayer_control_nexttrackbutton_tintcolor;
    private final int audioplayer_control_sharebutton_tintcolor;
    private final int audioplayer_control_pausebutton_tintcolor;
    private final int audioplayer_control_playbackrate_outlinecolor;
    private final int audioplayer_control_playbackrate_textcolor;
    private final int audioplayer_control_playbutton_tintcolor;
    private final int audioplayer_control_previoustrack_tintcolor;
    private final int audioplayer_control_downloadbutton_tintcolor;
    private final int audioplayer_control_check_tintcolor;
    private final int audioplayer_control_skipaheadbutton_tintcolor;
    private final int audioplayer_control_skipbehindbutton_tintcolor;
    private final int audioplayer_control_slider_imagetintcolor;
    private final int audioplayer_control_slider_maximumtracktintcolor;
    private final int audioplayer_control_slider_minimumtracktintcolor;
    private final int audioplayer_control_slider_thumbtintcolor;
    private final int audioplayer_control_slider_tintcolor;
    private final int audioplayer_control_timeelapsed_textcolor;
    private final int audioplayer_control_tracklength_textcolor;
    private final int audioplayer_headerview_backgroundcolor;
    private final int audioplayer_headerview_controls_backgroundcolor;
    private final int audioplayer_headerview_controls_clearallbutton_textcolor;
    private final int audioplayer_headerview_nowplaying_title_textcolor;
    private final int audioplayer_headerview_nowplaying_track_subtitle_textcolor;
    private final int audioplayer_headerview_nowplaying_track_title_textcolor;
    private final int audioplayer_headerview_nowplaying_track_url_textcolor;
    private final int audioplayer_headerview_separatorbottom_backgroundcolor;
    private final int audioplayer_headerview_separatorcolor;
    private final int audioplayer_headerview_separatortop_backgroundcolor;
    private final int audioplayer_section_textcolor;
    private final int audioplayer_separatorcolor;
    private final int audioplayer_track_subtitle_textcolor;
    private final int audioplayer_track_title_textcolor;
    private final int audioplayer_tracklist_backgroundcolor;
    private final int audioplayer_tracklist_cell_backgroundcolor;
    private final int audioplayer_tracklist_cell_downloadbutton_tintcolor;
    private final int audioplayer_tracklist_cell_dragbutton_tintcolor;
    private final int audioplayer_tracklist_cell_separatorcolor;
    private final int audioplayer_tracklist_cell_subtitle_textcolor;
    private final int audioplayer_tracklist_cell_title_textcolor;
    private final int audioplayer_tracklist_header_backgroundcolor;
    private final int audioplayer_tracklist_header_title_textcolor;
    private final int audioplayer_tracklist_header_subtitle_textcolor;
    private final int audioplayer_tracklist_header_downloadbutton_tintcolor;
    private final int audioplayer_tracklist_header_downloadbutton_ontintcolor;
    private final int audioplayer_tracklist_notracks_title_textcolor;
    private final int audioplayer_actions_header_title_textcolor;
    private final int audioplayer_actions_header_subtitle_textcolor;
    private final int audioplayer_actions_header_duration_textcolor;
    private final int audioplayer_actions_backgroundcolor;
    private final int audioplayer_actions_button_backgroundcolor;
    private final int audioplayer_actions_button_textcolor;

    /**
     * The audio player typefaces are all non-null after construction, because font() throws rather
     * than return null. The two FontStyle fields are likewise required objects.
     */
    private final Typeface audioplayer_toolbar_titleFont;
    private final Typeface audioplayer_control_playbackrate_font;
    private final Typeface audioplayer_control_timeelapsed_font;
    private final Typeface audioplayer_control_tracklength_font;
    private final Typeface audioplayer_headerview_controls_clearallbutton_font;
    private final Typeface audioplayer_headerview_nowplaying_title_font;
    private final FontStyle audioplayer_headerview_nowplaying_title_fontstyle;
    private final Typeface audioplayer_headerview_nowplaying_track_subtitle_font;
    private final Typeface audioplayer_headerview_nowplaying_track_title_font;
    private final Typeface audioplayer_headerview_nowplaying_track_url_font;
    private final Typeface audioplayer_section_font;
    private final Typeface audioplayer_track_title_font;
    private final Typeface audioplayer_tracklist_cell_subtitle_font;
    private final Typeface audioplayer_tracklist_cell_title_font;
    private final Typeface audioplayer_tracklist_header_title_font;
    private final FontStyle audioplayer_tracklist_header_title_fontstyle;
    private final Typeface audioplayer_tracklist_header_subtitle_font;
    private final Typeface audioplayer_tracklist_notracks_title_font;
    private final Typeface audioplayer_actions_header_title_font;
    private final Typeface audioplayer_actions_header_subtitle_font;
    private final Typeface audioplayer_actions_header_duration_font;
    private final Typeface audioplayer_actions_button_font;

    /**
     * These hold NaN when theme.json omits the size or gives a non-number. The getters test for
     * NaN before returning.
     */
    private final float audioplayer_control_playbackrate_fontsize;
    private final float audioplayer_control_timeelapsed_fontsize;
    private final float audioplayer_control_tracklength_fontsize;
    private final float audioplayer_headerview_controls_clearallbutton_fontsize;
    private final float audioplayer_headerview_nowplaying_track_subtitle_fontsize;
    private final float audioplayer_headerview_nowplaying_track_title_fontsize;
    private final float audioplayer_headerview_nowplaying_track_url_fontsize;
    private final float audioplayer_section_fontsize;
    private final float audioplayer_track_title_fontsize;
    private final float audioplayer_tracklist_cell_subtitle_fontsize;
    private final float audioplayer_tracklist_cell_title_fontsize;
    private final float audioplayer_tracklist_header_subtitle_fontsize;
    private final float audioplayer_tracklist_notracks_title_fontsize;
    private final float audioplayer_actions_header_title_fontsize;
    private final float audioplayer_actions_header_subtitle_fontsize;
    private final float audioplayer_actions_header_duration_fontsize;

    /**
     * The mini player colours and title typeface come from the theme's "miniplayer_" keys.
     */
    private final int miniplayer_backgroundColor;
    private final int miniplayer_progress_indicator_color;
    private final int miniplayer_progress_indicator_backgroundcolor;
    private final int miniplayer_track_title_textColor;
    private final int miniplayer_iconColor;
    private final Typeface miniplayer_track_title_font;

    /**
     * The accessors from here on return values fixed at construction. None of them reads
     * theme.json again.
     */
    public int getAudioplayer_toolbar_backgroundColour() {
        return audioplayer_toolbar_backgroundColour;
    }

    public int getAudioplayer_toolbar_tintColour() {
        return audioplayer_toolbar_tintColour;
    }

    public int getAudioplayer_backgroundcolor() {
        return audioplayer_backgroundcolor;
    }

    public int getAudioplayer_control_backgroundcolor() {
        return audioplayer_control_backgroundcolor;
    }

    public int getAudioplayer_control_buttons_tintcolor() {
        return audioplayer_control_buttons_tintcolor;
    }

    public int getAudioplayer_control_nexttrackbutton_tintcolor() {
        return audioplayer_control_nexttrackbutton_tintcolor;
    }

    public int getAudioplayer_control_sharebutton_tintcolor() {
        return audioplayer_control_sharebutton_tintcolor;
    }

    public int getAudioplayer_control_pausebutton_tintcolor() {
        return audioplayer_control_pausebutton_tintcolor;
    }

    public int getAudioplayer_control_playbackrate_outlinecolor() {
        return audioplayer_control_playbackrate_outlinecolor;
    }

    public int getAudioplayer_control_playbackrate_textcolor() {
        return audioplayer_control_playbackrate_textcolor;
    }

    public int getAudioplayer_control_playbutton_tintcolor() {
        return audioplayer_control_playbutton_tintcolor;
    }

    public int getAudioplayer_control_downloadbutton_tintcolor() {
        return audioplayer_control_downloadbutton_tintcolor;
    }
    public int getAudioplayer_control_check_tintcolor() {
        return audioplayer_control_check_tintcolor;
    }

    public int getAudioplayer_control_previoustrack_tintcolor() {
        return audioplayer_control_previoustrack_tintcolor;
    }

    public int getAudioplayer_control_skipaheadbutton_tintcolor() {
        return audioplayer_control_skipaheadbutton_tintcolor;
    }

    public int getAudioplayer_control_skipbehindbutton_tintcolor() {
        return audioplayer_control_skipbehindbutton_tintcolor;
    }

    public int getAudioplayer_control_slider_imagetintcolor() {
        return audioplayer_control_slider_imagetintcolor;
    }

    public int getAudioplayer_control_slider_maximumtracktintcolor() {
        return audioplayer_control_slider_maximumtracktintcolor;
    }

    public int getAudioplayer_control_slider_minimumtracktintcolor() {
        return audioplayer_control_slider_minimumtracktintcolor;
    }

    public int getAudioplayer_control_slider_thumbtintcolor() {
        return audioplayer_control_slider_thumbtintcolor;
    }

    public int getAudioplayer_control_slider_tintcolor() {
        return audioplayer_control_slider_tintcolor;
    }

    public int getAudioplayer_control_timeelapsed_textcolor() {
        return audioplayer_control_timeelapsed_textcolor;
    }

    public int getAudioplayer_control_tracklength_textcolor() {
        return audioplayer_control_tracklength_textcolor;
    }

    public int getAudioplayer_headerview_backgroundcolor() {
        return audioplayer_headerview_backgroundcolor;
    }

    public int getAudioplayer_headerview_controls_backgroundcolor() {
        return audioplayer_headerview_controls_backgroundcolor;
    }

    public int getAudioplayer_headerview_controls_clearallbutton_textcolor() {
        return audioplayer_headerview_controls_clearallbutton_textcolor;
    }

    public int getAudioplayer_headerview_nowplaying_title_textcolor() {
        return audioplayer_headerview_nowplaying_title_textcolor;
    }

    public int getAudioplayer_headerview_nowplaying_track_subtitle_textcolor() {
        return audioplayer_headerview_nowplaying_track_subtitle_textcolor;
    }

    public int getAudioplayer_headerview_nowplaying_track_title_textcolor() {
        return audioplayer_headerview_nowplaying_track_title_textcolor;
    }

    public int getAudioplayer_headerview_nowplaying_track_url_textcolor() {
        return audioplayer_headerview_nowplaying_track_url_textcolor;
    }

    public int getAudioplayer_headerview_separatorbottom_backgroundcolor() {
        return audioplayer_headerview_separatorbottom_backgroundcolor;
    }

    public int getAudioplayer_headerview_separatorcolor() {
        return audioplayer_headerview_separatorcolor;
    }

    public int getAudioplayer_headerview_separatortop_backgroundcolor() {
        return audioplayer_headerview_separatortop_backgroundcolor;
    }

    public int getAudioplayer_section_textcolor() {
        return audioplayer_section_textcolor;
    }

    public int getAudioplayer_separatorcolor() {
        return audioplayer_separatorcolor;
    }

    public int getAudioplayer_track_subtitle_textcolor() {
        return audioplayer_track_subtitle_textcolor;
    }

    public int getAudioplayer_track_title_textcolor() {
        return audioplayer_track_title_textcolor;
    }

    public int getAudioplayer_tracklist_backgroundcolor() {
        return audioplayer_tracklist_backgroundcolor;
    }

    public int getAudioplayer_tracklist_cell_backgroundcolor() {
        return audioplayer_tracklist_cell_backgroundcolor;
    }

    public int getAudioplayer_tracklist_cell_downloadbutton_tintcolor() {
        return audioplayer_tracklist_cell_downloadbutton_tintcolor;
    }

    public int getAudioplayer_tracklist_cell_dragbutton_tintcolor() {
        return audioplayer_tracklist_cell_dragbutton_tintcolor;
    }

    public int getAudioplayer_tracklist_cell_separatorcolor() {
        return audioplayer_tracklist_cell_separatorcolor;
    }

    public int getAudioplayer_tracklist_cell_subtitle_textcolor() {
        return audioplayer_tracklist_cell_subtitle_textcolor;
    }

    public int getAudioplayer_tracklist_cell_title_textcolor() {
        return audioplayer_tracklist_cell_title_textcolor;
    }

    public int getAudioplayer_tracklist_header_backgroundcolor() {
        return audioplayer_tracklist_header_backgroundcolor;
    }

    public int getAudioplayer_tracklist_header_title_textcolor() {
        return audioplayer_tracklist_header_title_textcolor;
    }

    public int getAudioplayer_tracklist_header_subtitle_textcolor() {
        return audioplayer_tracklist_header_subtitle_textcolor;
    }

    public int getAudioplayer_tracklist_header_downloadbutton_tintcolor() {
        return audioplayer_tracklist_header_downloadbutton_tintcolor;
    }

    public int getAudioplayer_tracklist_header_downloadbutton_ontintcolor() {
        return audioplayer_tracklist_header_downloadbutton_ontintcolor;
    }

    public int getAudioplayer_tracklist_notracks_title_textcolor() {
        return audioplayer_tracklist_notracks_title_textcolor;
    }

    public int getAudioplayer_actions_header_title_textcolor() {
        return audioplayer_actions_header_title_textcolor;
    }

    public int getAudioplayer_actions_header_subtitle_textcolor() {
        return audioplayer_actions_header_subtitle_textcolor;
    }

    public int getAudioplayer_actions_header_duration_textcolor() {
        return audioplayer_actions_header_duration_textcolor;
    }

    public int getAudioplayer_actions_backgroundcolor() {
        return audioplayer_actions_backgroundcolor;
    }

    public int getAudioplayer_actions_button_backgroundcolor() {
        return audioplayer_actions_button_backgroundcolor;
    }

    public int getAudioplayer_actions_button_textcolor() {
        return audioplayer_actions_button_textcolor;
    }

    /**
     * These typeface getters never return null, since each font was required and loaded in the
     * constructor.
     */
    public Typeface getAudioplayer_control_playbackrate_font() {
        return audioplayer_control_playbackrate_font;
    }

    public Typeface getAudioplayer_control_timeelapsed_font() {
        return audioplayer_control_timeelapsed_font;
    }

    public Typeface getAudioplayer_control_tracklength_font() {
        return audioplayer_control_tracklength_font;
    }

    public Typeface getAudioplayer_headerview_controls_clearallbutton_font() {
        return audioplayer_headerview_controls_clearallbutton_font;
    }

    public Typeface getAudioplayer_headerview_nowplaying_title_font() {
        return audioplayer_headerview_nowplaying_title_font;
    }

    public FontStyle getAudioplayer_headerview_nowplaying_title_fontstyle() {
        return audioplayer_headerview_nowplaying_title_fontstyle;
    }

    public Typeface getAudioplayer_headerview_nowplaying_track_subtitle_font() {
        return audioplayer_headerview_nowplaying_track_subtitle_font;
    }

    public Typeface getAudioplayer_headerview_nowplaying_track_url_font() {
        return audioplayer_headerview_nowplaying_track_url_font;
    }

    public Typeface getAudioplayer_headerview_nowplaying_track_title_font() {
        return audioplayer_headerview_nowplaying_track_title_font;
    }

    public Typeface getAudioplayer_section_font() {
        return audioplayer_section_font;
    }

    public Typeface getAudioplayer_track_title_font() {
        return audioplayer_track_title_font;
    }

    public Typeface getAudioplayer_tracklist_cell_subtitle_font() {
        return audioplayer_tracklist_cell_subtitle_font;
    }

    public Typeface getAudioplayer_tracklist_cell_title_font() {
        return audioplayer_tracklist_cell_title_font;
    }

    public Typeface getAudioplayer_tracklist_header_title_font() {
        return audioplayer_tracklist_header_title_font;
    }

    public FontStyle getAudioplayer_tracklist_header_title_fontstyle() {
        return audioplayer_tracklist_header_title_fontstyle;
    }

    public Typeface getAudioplayer_tracklist_header_subtitle_font() {
        return audioplayer_tracklist_header_subtitle_font;
    }

    public Typeface getAudioplayer_tracklist_notracks_title_font() {
        return audioplayer_tracklist_notracks_title_font;
    }

    public Typeface getAudioplayer_actions_header_title_font() {
        return audioplayer_actions_header_title_font;
    }

    public Typeface getAudioplayer_actions_header_subtitle_font() {
        return audioplayer_actions_header_subtitle_font;
    }

    public Typeface getAudioplayer_actions_header_duration_font() {
        return audioplayer_actions_header_duration_font;
    }

    public Typeface getAudioplayer_actions_button_font() {
        return audioplayer_actions_button_font;
    }

    /**
     * Each size getter returns the theme's value, or, when that value is NaN, the numeric value of
     * the android.R.style constant named in the expression, converted to float. The constant
     * varies by getter between Small, Medium and Large.
     */
    public float getAudioplayer_control_playbackrate_fontsize() {
        return !Float.isNaN(audioplayer_control_playbackrate_fontsize) ? audioplayer_control_playbackrate_fontsize : android.R.style.TextAppearance_Small;
    }

    public float getAudioplayer_control_timeelapsed_fontsize() {
        return !Float.isNaN(audioplayer_control_timeelapsed_fontsize) ? audioplayer_control_timeelapsed_fontsize : android.R.style.TextAppearance_Small;
    }

    public float getAudioplayer_control_tracklength_fontsize() {
        return !Float.isNaN(audioplayer_control_tracklength_fontsize) ? audioplayer_control_tracklength_fontsize : android.R.style.TextAppearance_Small;
    }

    public float getAudioplayer_headerview_controls_clearallbutton_fontsize() {
        return !Float.isNaN(audioplayer_headerview_controls_clearallbutton_fontsize) ? audioplayer_headerview_controls_clearallbutton_fontsize : android.R.style.TextAppearance_Medium;
    }

    public float getAudioplayer_headerview_nowplaying_track_subtitle_fontsize() {
        return !Float.isNaN(audioplayer_headerview_nowplaying_track_subtitle_fontsize) ? audioplayer_headerview_nowplaying_track_subtitle_fontsize : android.R.style.TextAppearance_Medium;
    }

    public float getAudioplayer_headerview_nowplaying_track_title_fontsize() {
        return !Float.isNaN(audioplayer_headerview_nowplaying_track_title_fontsize) ? audioplayer_headerview_nowplaying_track_title_fontsize : android.R.style.TextAppearance_Large;
    }

    public float getAudioplayer_headerview_nowplaying_track_url_fontsize() {
        return !Float.isNaN(audioplayer_headerview_nowplaying_track_url_fontsize) ? audioplayer_headerview_nowplaying_track_url_fontsize : android.R.style.TextAppearance_Medium;
    }

    public float getAudioplayer_section_fontsize() {
        return !Float.isNaN(audioplayer_section_fontsize) ? audioplayer_section_fontsize : android.R.style.TextAppearance_Large;
    }

    public float getAudioplayer_track_title_fontsize() {
        return !Float.isNaN(audioplayer_track_title_fontsize) ? audioplayer_track_title_fontsize : android.R.style.TextAppearance_Medium;
    }

    public float getAudioplayer_tracklist_cell_subtitle_fontsize() {
        return !Float.isNaN(audioplayer_tracklist_cell_subtitle_fontsize) ? audioplayer_tracklist_cell_subtitle_fontsize : android.R.style.TextAppearance_Small;
    }

    public float getAudioplayer_tracklist_cell_title_fontsize() {
        return !Float.isNaN(audioplayer_tracklist_cell_title_fontsize) ? audioplayer_tracklist_cell_title_fontsize : android.R.style.TextAppearance_Small;
    }

    public float getAudioplayer_tracklist_header_subtitle_fontsize() {
        return !Float.isNaN(audioplayer_tracklist_header_subtitle_fontsize) ? audioplayer_tracklist_header_subtitle_fontsize : android.R.style.TextAppearance_Medium;
    }

    public float getAudioplayer_tracklist_notracks_title_fontsize() {
        return !Float.isNaN(audioplayer_tracklist_notracks_title_fontsize) ? audioplayer_tracklist_notracks_title_fontsize : android.R.style.TextAppearance_Medium;
    }

    public float getAudioplayer_actions_header_title_fontsize() {
        return !Float.isNaN(audioplayer_actions_header_title_fontsize) ? audioplayer_actions_header_title_fontsize : android.R.style.TextAppearance_Medium;
    }

    public float getAudioplayer_actions_header_subtitle_fontsize() {
        return !Float.isNaN(audioplayer_actions_header_subtitle_fontsize) ? audioplayer_actions_header_subtitle_fontsize : android.R.style.TextAppearance_Small;
    }

    public float getAudioplayer_actions_header_duration_fontsize() {
        return !Float.isNaN(audioplayer_actions_header_duration_fontsize) ? audioplayer_actions_header_duration_fontsize : android.R.style.TextAppearance_Small;
    }

    /**
     * The mini player getters return the resolved ints and the title typeface unchanged.
     */
    public int getMiniplayer_backgroundColor() {
        return miniplayer_backgroundColor;
    }

    public int getMiniplayer_progress_indicator_color() {
        return miniplayer_progress_indicator_color;
    }

    public int getMiniplayer_progress_indicator_backgroundcolor() {
        return miniplayer_progress_indicator_backgroundcolor;
    }

    public int getMiniplayer_track_title_textColor() {
        return miniplayer_track_title_textColor;
    }

    public int getMiniplayer_iconColor() {
        return miniplayer_iconColor;
    }

    public Typeface getMiniplayer_track_title_font() {
        return miniplayer_track_title_font;
    }

    /**
     * Image getters look up the path recorded for their key and build a fresh untiled drawable
     * from the bundle on each call. These audio player images are optional, so the lookup can
     * yield null.
     */
    public Drawable getAudioplayer_control_nexttrackbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_control_nexttrackbutton_image"));
    }

    public Drawable getAudioplayer_control_pausebutton_image() {
        return getIcon(drawablePaths.get("audioplayer_control_pausebutton_image"));
    }

    public Drawable getAudioplayer_control_playbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_control_playbutton_image"));
    }

    public Drawable getAudioplayer_control_previoustrack_image() {
        return getIcon(drawablePaths.get("audioplayer_control_previoustrack_image"));
    }

    public Drawable getAudioplayer_control_skipaheadbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_control_skipaheadbutton_image"));
    }

    public Drawable getAudioplayer_control_downloadbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_control_downloadbutton_image"));
    }
    public Drawable getAudioplayer_control_check_image() {
        return getIcon(drawablePaths.get("audioplayer_control_check_image"));
    }

    public Drawable getAudioplayer_control_skipbehindbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_control_skipbehindbutton_image"));
    }

    public Drawable getAudioplayer_control_sharebutton_image() {
        return getIcon(drawablePaths.get("audioplayer_control_sharebutton_image"));
    }

    public Drawable getAudioplayer_headerview_nowplaying_default_image() {
        return getIcon(drawablePaths.get("audioplayer_headerview_nowplaying_default_image"));
    }

    public Drawable getAudioplayer_tracklist_header_downloadbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_tracklist_header_downloadbutton_image"));
    }

    public Drawable getAudioplayer_tracklist_header_downloadbutton_onimage() {
        return getIcon(drawablePaths.get("audioplayer_tracklist_header_downloadbutton_onimage"));
    }

    public Drawable getAudioplayer_tracklist_cell_default_image() {
        return getIcon(drawablePaths.get("audioplayer_tracklist_cell_default_image"));
    }

    public Drawable getAudioplayer_tracklist_cell_downloadbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_tracklist_cell_downloadbutton_image"));
    }

    public Drawable getAudioplayer_tracklist_cell_dragbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_tracklist_cell_dragbutton_image"));
    }

    public Drawable getAudioplayer_actions_header_icon() {
        return getIcon(drawablePaths.get("audioplayer_actions_header_icon"));
    }

    public Drawable getAudioplayer_actions_playnow_icon() {
        return getIcon(drawablePaths.get("audioplayer_actions_playnow_icon"));
    }

    public Drawable getAudioplayer_actions_playnext_icon() {
        return getIcon(drawablePaths.get("audioplayer_actions_playnext_icon"));
    }

    public Drawable getAudioplayer_actions_addtoqueue_icon() {
        return getIcon(drawablePaths.get("audioplayer_actions_addtoqueue_icon"));
    }

    public Drawable getAudioplayer_actions_gotoparent_icon() {
        return getIcon(drawablePaths.get("audioplayer_actions_gotoparent_icon"));
    }

    public Drawable getAudioplayer_actions_shareurl_icon() {
        return getIcon(drawablePaths.get("audioplayer_actions_shareurl_icon"));
    }

    public Drawable getAudioplayer_actions_gotoqueue_icon() {
        return getIcon(drawablePaths.get("audioplayer_actions_gotoqueue_icon"));
    }

    /**
     * The background is tiled when content_backgroundTiled is true. A new drawable is built from
     * the bundle on every call.
     */
    public Drawable getContent_backgroundImage() {
        return getImageDrawable(drawablePaths.get("content_backgroundImage"), content_backgroundTiled );
    }

    public Drawable getContent_unsave_iconImage() {
        return getIcon(drawablePaths.get("content_unsave_iconImage"));
    }

    public Drawable getContent_save_iconImage() {
        return getIcon(drawablePaths.get("content_save_iconImage"));
    }

    public Drawable getContent_share_iconImage() {
        return getIcon(drawablePaths.get("content_share_iconImage"));
    }

    public Drawable getContent_navigate_iconImage() {
        return getIcon(drawablePaths.get("content_navigate_iconImage"));
    }

    /**
     * The header image is always untiled, whatever the theme's tiling flags say.
     */
    public Drawable getAnalytics_consent_header_image() {
        return getImageDrawable(drawablePaths.get("analytics_consent_header_image"), false);
    }

    /**
     * This is the only navigator drawable that honours a tiling flag. The placeholder getter below
     * is always untiled.
     */
    public Drawable getNavigator_background_image() {
        return getImageDrawable(drawablePaths.get("navigator_background_image"), navigator_background_tiled);
    }

    public Drawable getNavigator_placeholder_image() {
        return getImageDrawable(drawablePaths.get("navigator_placeholder_image"), false);
    }

    /**
     * The toolbar logos are optional and may come back from the bundle for a null path when the
     * theme omits them.
     */
    public Drawable getContent_toolbarImage() {
        return getImageDrawable(drawablePaths.get("content_toolbar_logo"), false);
    }

    public Drawable getTimeline_toolbarImage() {
        return getImageDrawable(drawablePaths.get("timeline_toolbar_logo"), false);
    }

    /**
     * The mini player default artwork is untiled, while the three mini player icons that follow go
     * through getIcon.
     */
    public Drawable getMiniplayer_default_image() {
        return getImageDrawable(drawablePaths.get("miniplayer_default_image"), false);
    }

    public Drawable getMiniplayer_skipbehind_icon() {
        return getIcon(drawablePaths.get("miniplayer_skipbehind_icon"));
    }

    public Drawable getMiniplayer_play_icon() {
        return getIcon(drawablePaths.get("miniplayer_play_icon"));
    }

    public Drawable getMiniplayer_pause_icon() {
        return getIcon(drawablePaths.get("miniplayer_pause_icon"));
    }

    /**
     * The analytics consent accessors return the values resolved in the constructor.
     */
    public int getAnalytics_consent_background_colour() {
        return analytics_consent_background_colour;
    }

    public int getAnalytics_consent_title_font_colour() {
        return analytics_consent_title_font_colour;
    }

    public int getAnalytics_consent_body_font_colour() {
        return analytics_consent_body_font_colour;
    }

    public int getAnalytics_consent_switch_label_font_colour() {
        return analytics_consent_switch_label_font_colour;
    }

    public int getAnalytics_consent_close_button_tint_colour() {
        return analytics_consent_close_button_tint_colour;
    }

    public int getAnalytics_consent_close_button_background_colour() {
        return analytics_consent_close_button_background_colour;
    }

    public int getAnalytics_consent_toggle_onTint() {
        return analytics_consent_toggle_onTint;
    }

    public Typeface getAnalytics_consent_title_font() {
        return analytics_consent_title_font;
    }

    public Typeface getAnalytics_consent_body_font() {
        return analytics_consent_body_font;
    }

    public Typeface getAnalytics_consent_switch_label_font() {
        return analytics_consent_switch_label_font;
    }

    public Typeface getAnalytics_consent_close_button_font() {
        return analytics_consent_close_button_font;
    }

    /**
     * The content, custom web and markdown values follow, set once in the constructor.
     */
    private final int content_backgroundColour;

    private final int content_toolbar_backgroundColour;
    private final int content_toolbar_tintColour;
    private final Typeface content_toolbar_titleFont;

    private final int custom_web_toolbar_backgroundColour;
    private final int custom_web_toolbar_tintColour;
    private final Typeface custom_web_toolbar_titleFont;

    private final int markdown_link_textColour;

    public int getTimeline_backgroundColour() {
        return timeline_backgroundColour;
    }

    private final int timeline_backgroundColour;

    /**
     * The timeline background honours timeline_backgroundTiled and repeats on both axes when it is
     * set.
     */
    public Drawable getTimeline_backgroundImage() {
        return getImageDrawable( drawablePaths.get("timeline_backgroundImage"), timeline_backgroundTiled );
    }

    /**
     * A tiled background is given FIT_XY so the view stretches the drawable, whose repeat mode
     * then fills the area. An untiled one is cropped to fill with CENTER_CROP.
     */
    public ImageView.ScaleType getTimeline_backgroundImageScaleType() {
        return timeline_backgroundTiled ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP;
    }

    /**
     * Builds the whole drawable just to test it for null, so each call goes back to the bundle.
     * The result is GONE when no image is available.
     */
    public int getTimeline_backgroundImageVisible() {
        return getTimeline_backgroundImage() != null ? View.VISIBLE : View.GONE;
    }

    public int getSaved_backgroundColour() { return saved_backgroundColour; }

    private final int saved_backgroundColour;

    /**
     * The saved-items background uses the same tiling and visibility rules as the timeline
     * background.
     */
    public Drawable getSaved_backgroundImage() {
        return getImageDrawable( drawablePaths.get("saved_backgroundImage"), saved_backgroundTiled );
    }

    public ImageView.ScaleType getSaved_backgroundImageScaleType() {
        return saved_backgroundTiled ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP;
    }

    public int getSaved_backgroundImageVisible() {
        return getSaved_backgroundImage() != null ? View.VISIBLE : View.GONE;
    }

    /**
     * The fields from here to the accessor block hold the saved, timeline, picker, settings,
     * notification, sign-in, paywall, subscribe, content image and navigator values.
     */
    private final int saved_toolbar_backgroundColour;
    private final int saved_toolbar_tintColour;
    private final Typeface saved_toolbar_titleFont;

    private final int timeline_toolbar_backgroundColour;
    private final int timeline_tabbar_backgroundColour;
    private final int timeline_tabbar_selectedTintColour;
    private final int timeline_tabbar_tintColour;
    private final int timeline_toolbar_tintColour;

    private final int timeline_error_intro_text_colour;
    private final Typeface timeline_error_intro_font;
    private final int timeline_error_description_text_colour;
    private final Typeface timeline_error_description_font;
    private final int timeline_error_retry_button_background_colour;
    private final int timeline_error_retry_button_tint_colour;
    private final Typeface timeline_error_retry_button_font;

    private final int timelinepicker_backgroundColour;
    private final int timelinepicker_font_colour;
    private final int timelinepicker_selected_font_colour;
    private final int timelinepicker_tintColour;
    private final Typeface timelinepicker_font;
    /**
     * Public and final. fontStyle guarantees these are non-null, so callers can call apply on them
     * directly.
     */
    public final FontStyle timelinepicker_fontstyle;
    private final Typeface timelinepicker_selected_font;
    public final FontStyle timelinepicker_selected_fontstyle;

    private final int timeline_pull_to_refresh_icon_colour;
    private final int timeline_pull_to_refresh_background_colour;

    private final int settings_backgroundColour;

    private final int settings_toolbar_tintColour;
    private final int settings_toolbar_backgroundColour;
    private final Typeface settings_toolbar_titleFont;

    private final int settings_list_row_backgroundColour;
    private final int settings_list_row_tint_colour;
    private final int settings_list_row_font_colour;

    private final Typeface settings_list_row_font;
    private final int settings_list_sectionHeader_font_colour;

    private final int settings_list_separator_colour;
    private final Typeface settings_list_sectionHeader_font;

    private final int settings_custom_banner_backgroundColour;

    private final int settings_custom_banner_title_font_colour;
    private final int settings_custom_banner_subtitle_font_colour;
    private final int settings_custom_banner_body_font_color;

    private final Typeface settings_custom_banner_title_font;
    private final Typeface settings_custom_banner_subtitle_font;
    private final Typeface settings_custom_banner_body_font;

    private final int settings_custom_banner_action_button_tint_color;
    private final int settings_custom_banner_action_button_background_color;
    private final Typeface settings_custom_banner_action_button_font;

    private final int settings_textresize_title_font_colour;
    private final Typeface settings_textresize_title_font;
    private final int settings_textresize_slider_tint_colour;
    private final int settings_textresize_slider_thumb_colour;
    private final int settings_textresize_image_tint_colour;

    private final int notification_font_colour;
    private final int notification_backgroundColour;
    private final int notification_icon_colour;
    private final Typeface notification_font;

    private final int sign_in_background_colour;
    private final int sign_in_cancel_button_text_colour;
    private final int sign_in_cancel_button_background_colour;
    private final int sign_in_cancel_button_border_colour;
    private final Typeface sign_in_cancel_button_font;
    private final int sign_in_explanation_label_text_colour;
    private final int sign_in_forgotten_password_button_text_colour;
    private final int sign_in_need_help_heading_text_colour;
    private final int sign_in_need_help_button_text_colour;
    private final int sign_in_field_background_colour;
    private final int sign_in_field_text_colour;
    private final int sign_in_prompt_label_text_colour;
    private final int sign_in_server_message_label_text_colour;
    private final int sign_in_sign_in_button_background_colour;
    private final int sign_in_sign_in_button_text_colour;

    private final int paywall_background_colour;
    private final int paywall_cancel_button_tint_colour;
    private final int paywall_sign_in_button_background_colour;
    private final int paywall_sign_in_button_tint_colour;
    private final int paywall_purchase_button_background_colour;
    private final int paywall_purchase_button_tint_colour;
    private final int paywall_subscribe_button_background_colour;
    private final int paywall_subscribe_button_tint_colour;
    private final int paywall_text_colour;
    private final int paywall_banner_background_colour;
    private final int paywall_banner_description_text_colour;
    private final int paywall_banner_cta_text_colour;

    private final Typeface paywall_cancel_button_font;
    private final Typeface paywall_sign_in_button_font;
    private final Typeface paywall_purchase_button_font;
    private final Typeface paywall_subscribe_button_font;
    private final Typeface paywall_text_font;
    private final Typeface paywall_banner_description_font;
    private final Typeface paywall_banner_cta_font;

    private final int subscribe_background_colour;
    private final int subscribe_cancel_button_tint_colour;
    private final int subscribe_cancel_button_background_colour;
    private final Typeface subscribe_cancel_button_font;
    private final int subscribe_cancel_button_border_colour;
    private final int subscribe_label_colour;
    private final Typeface subscribe_label_font;
    public final FontStyle subscribe_label_fontstyle;
    private final int subscribe_sign_in_button_background_colour;
    private final int subscribe_sign_in_button_tint_colour;
    private final Typeface subscribe_sign_in_button_font;
    private final int subscribe_subtitle_colour;
    private final Typeface subscribe_subtitle_font;
    public final FontStyle subscribe_subtitle_fontstyle;
    private final int subscribe_title_colour;
    private final Typeface subscribe_title_font;
    public final FontStyle subscribe_title_fontstyle;
    /**
     * The per-SKU maps are keyed by subscription identifier. Each one covers at least every active
     * SKU from config, and the getters below supply fallbacks for any other identifier.
     */
    private final HashMap<String, Integer> subscribe_subscribe_background_colours;
    private final HashMap<String, Integer> subscribe_subscribe_title_colours;
    private final HashMap<String, Typeface> subscribe_subscribe_title_fonts;
    private final HashMap<String, FontStyle> subscribe_subscribe_title_fontstyles;
    private final HashMap<String, Integer> subscribe_subscribe_description_colours;
    private final HashMap<String, Typeface> subscribe_subscribe_description_fonts;
    private final HashMap<String, FontStyle> subscribe_subscribe_description_fontstyles;
    private final HashMap<String, Integer> subscribe_subscribe_small_print_colours;
    private final HashMap<String, Typeface> subscribe_subscribe_small_print_fonts;
    private final HashMap<String, FontStyle> subscribe_subscribe_small_print_fontstyles;
    private final HashMap<String, Integer> subscribe_subscribe_button_background_colours;
    private final HashMap<String, Integer> subscribe_subscribe_button_tint_colours;
    private final HashMap<String, Typeface> subscribe_subscribe_button_fonts;

    private final int content_image_backgroundColour;
    private final int content_image_caption_font_colour;
    private final Typeface content_image_caption_font;
    private final int content_image_copyright_font_colour;
    private final Typeface content_image_copyright_font;

    private final int navigator_background_colour;
    private final int navigator_selected_tint_colour;

    /**
     * The timeline picker accessors return the resolved values; the picker's FontStyle fields are
     * read directly instead.
     */
    public int getTimelinepicker_backgroundColour() { return timelinepicker_backgroundColour; }
    public int getTimelinepicker_font_colour() { return timelinepicker_font_colour; }
    public Typeface getTimelinepicker_font() { return timelinepicker_font; }
    public int getTimelinepicker_selected_font_colour() { return timelinepicker_selected_font_colour; }
    public Typeface getTimelinepicker_selected_font() { return timelinepicker_selected_font; }
    public int getTimelinepicker_tintColour() { return timelinepicker_tintColour; }

    public int getTimeline_error_intro_text_colour() { return timeline_error_intro_text_colour; }
    public Typeface getTimeline_error_intro_font() { return timeline_error_intro_font; }
    public int getTimeline_error_description_text_colour() { return timeline_error_description_text_colour; }
    public Typeface getTimeline_error_description_font() { return timeline_error_description_font; }
    public int getTimeline_error_retry_button_background_colour() { return timeline_error_retry_button_background_colour; }
    public int getTimeline_error_retry_button_tint_colour() { return timeline_error_retry_button_tint_colour; }
    public Typeface getTimeline_error_retry_button_font() { return timeline_error_retry_button_font; }

    public int getTimeline_pull_to_refresh_icon_colour() { return timeline_pull_to_refresh_icon_colour; }
    public int getTimeline_pull_to_refresh_background_colour() { return timeline_pull_to_refresh_background_colour; }

    public int getContent_backgroundColour() { return content_backgroundColour; }

    /**
     * Decides visibility by building the content background drawable, as the timeline and saved
     * versions do.
     */
    public int getContent_backgroundImageVisible() {
        return getContent_backgroundImage() != null ? View.VISIBLE : View.GONE;
    }

    public ImageView.ScaleType getContent_backgroundImageScaleType() {
        return content_backgroundTiled ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP;
    }

    public int getSaved_toolbar_backgroundColour() { return saved_toolbar_backgroundColour; }
    public int getSaved_toolbar_tintColour() { return saved_toolbar_tintColour; }
    public Typeface getSaved_toolbar_titleFont() { return saved_toolbar_titleFont; }

    public Typeface getAudioplayer_toolbar_titleFont() { return audioplayer_toolbar_titleFont; }

    public int getTimeline_toolbar_backgroundColour() { return timeline_toolbar_backgroundColour; }
    public int getTimeline_toolbar_tintColour() { return timeline_toolbar_tintColour; }

    public int getContent_toolbar_backgroundColour() { return content_toolbar_backgroundColour; }
    public int getContent_toolbar_tintColour() { return content_toolbar_tintColour; }
    public Typeface getContent_toolbar_titleFont() { return content_toolbar_titleFont; }

    public int getCustom_web_toolbar_backgroundColour() { return custom_web_toolbar_backgroundColour; }
    public int getCustom_web_toolbar_tintColour() { return custom_web_toolbar_tintColour; }
    public Typeface getCustom_web_toolbar_titleFont() { return custom_web_toolbar_titleFont; }

    public int getMarkdown_link_textColour() { return markdown_link_textColour; }

    public int getTimeline_tabbar_backgroundColour() { return timeline_tabbar_backgroundColour; }
    public int getTimeline_tabbar_selectedTintColour() { return timeline_tabbar_selectedTintColour; }
    public int getTimeline_tabbar_tintColour() { return timeline_tabbar_tintColour; }

    public int getSettings_backgroundColour() { return settings_backgroundColour; }

    public int getSettings_toolbar_backgroundColour() { return settings_toolbar_backgroundColour; }
    /**
     * Not read from the theme. The text colour is computed from the toolbar background colour by
     * ColourUtils on each call.
     */
    public int getSettings_toolbar_textColour() { return ColourUtils.textColorForBackgroundColor(settings_toolbar_backgroundColour); }
    public int getSettings_toolbar_tintColour() { return settings_toolbar_tintColour; }

    public int getSettings_list_row_backgroundColour() { return settings_list_row_backgroundColour; }
    public int getSettings_list_row_tint_colour() { return settings_list_row_tint_colour; }
    public int getSettings_list_row_font_colour() { return settings_list_row_font_colour; }
    public int getSettings_list_sectionHeader_font_colour() { return settings_list_sectionHeader_font_colour; }

    public int getSettings_list_separator_colour() { return settings_list_separator_colour; }
    public Typeface getSettings_list_row_font() { return settings_list_row_font; }
    public Typeface getSettings_list_sectionHeader_font() { return settings_list_sectionHeader_font; }

    public int getSettings_custom_banner_backgroundColour() { return settings_custom_banner_backgroundColour; }

    public int getSettings_custom_banner_title_font_colour() { return settings_custom_banner_title_font_colour; }
    public int getSettings_custom_banner_subtitle_font_colour() { return settings_custom_banner_subtitle_font_colour; }
    public int getSettings_custom_banner_body_font_color() { return settings_custom_banner_body_font_color; }

    public Typeface getSettings_custom_banner_title_font() { return settings_custom_banner_title_font; }
    public Typeface getSettings_custom_banner_subtitle_font() { return settings_custom_banner_subtitle_font; }
    public Typeface getSettings_custom_banner_body_font() { return settings_custom_banner_body_font; }

    public int getSettings_custom_banner_action_button_tint_color() { return settings_custom_banner_action_button_tint_color; }
    /**
     * Getters like this one wrap a stored colour in a new ripple button background on every call,
     * so each view gets its own drawable instance.
     */
    public Drawable getSettings_custom_banner_action_button_background_color() { return buttonBackgroundDrawable(settings_custom_banner_action_button_background_color); }
    public Typeface getSettings_custom_banner_action_button_font() { return settings_custom_banner_action_button_font; }

    public int getSettings_textresize_title_font_colour() { return settings_textresize_title_font_colour; }
    public Typeface getSettings_textresize_title_font() { return settings_textresize_title_font; }
    public int getSettings_textresize_slider_tint_colour() { return settings_textresize_slider_tint_colour; }
    public int getSettings_textresize_slider_thumb_colour() { return settings_textresize_slider_thumb_colour; }
    public int getSettings_textresize_image_tint_colour() { return settings_textresize_image_tint_colour; }

    /**
     * These paths always exist, because loadIconPath rejected a missing or absent file during
     * construction.
     */
    public Drawable getSettings_textresize_smaller_image() { return getIcon(drawablePaths.get("settings_textresize_smaller_image")); }
    public Drawable getSettings_textresize_larger_image() { return getIcon(drawablePaths.get("settings_textresize_larger_image")); }

    public Typeface getSettings_toolbar_titleFont() { return settings_toolbar_titleFont; }

    public int getNotification_font_colour() { return notification_font_colour; }
    public int getNotification_icon_colour() { return notification_icon_colour; }
    public int getNotification_backgroundColour() { return notification_backgroundColour; }

    public Typeface getNotification_font() { return notification_font; }

    /**
     * The sign-in logo was loaded with optional false, so its path is always recorded.
     */
    public Drawable getSign_in_logo() { return getImageDrawable(drawablePaths.get("sign_in_logo"), false); }
    public int getSign_in_background_colour() { return sign_in_background_colour; }

    public int getSign_in_cancel_button_text_colour() { return sign_in_cancel_button_text_colour; }
    /**
     * This returns a state-aware button background built from the stored colour, not the colour
     * int itself, despite the method name.
     */
    public Drawable getSign_in_cancel_button_background_colour() { return buttonBackgroundDrawable(sign_in_cancel_button_background_colour); }
    public int getSign_in_cancel_button_border_colour() { return sign_in_cancel_button_border_colour; }
    public Typeface getSign_in_cancel_button_font() { return sign_in_cancel_button_font; }
    public int getSign_in_explanation_label_text_colour() { return sign_in_explanation_label_text_colour; }
    public int getSign_in_forgotten_password_button_text_colour() { return sign_in_forgotten_password_button_text_colour; }
    public int getSign_in_need_help_heading_text_colour() { return sign_in_need_help_heading_text_colour; }
    public int getSign_in_need_help_button_text_colour() { return sign_in_need_help_button_text_colour; }
    public int getSign_in_prompt_label_text_colour() { return sign_in_prompt_label_text_colour; }
    public int getSign_in_server_message_label_text_colour() { return sign_in_server_message_label_text_colour; }
    public Drawable getSign_in_sign_in_button_background_colour() { return buttonBackgroundDrawable(sign_in_sign_in_button_background_colour); }
    public int getSign_in_sign_in_button_text_colour() { return sign_in_sign_in_button_text_colour; }
    public int getSign_in_field_text_colour() { return sign_in_field_text_colour; }
    public int getSign_in_field_background_colour() { return sign_in_field_background_colour; }

    public int getPaywall_background_colour() { return paywall_background_colour; }
    public int getPaywall_cancel_button_tint_colour() { return paywall_cancel_button_tint_colour; }
    public Drawable getPaywall_sign_in_button_background_colour() { return buttonBackgroundDrawable(paywall_sign_in_button_background_colour); }
    public int getPaywall_sign_in_button_tint_colour() { return paywall_sign_in_button_tint_colour; }
    public Drawable getPaywall_subscribe_button_background_colour() { return buttonBackgroundDrawable(paywall_subscribe_button_background_colour); }
    public int getPaywall_subscribe_button_tint_colour() { return paywall_subscribe_button_tint_colour; }
    public int getPaywall_purchase_button_tint_colour() { return paywall_purchase_button_tint_colour; }
    public Drawable getPaywall_purchase_button_background_colour() { return buttonBackgroundDrawable(paywall_purchase_button_background_colour); }
    public int getPaywall_text_colour() { return paywall_text_colour; }
    public int getPaywall_banner_background_colour() { return paywall_banner_background_colour; }
    public int getPaywall_banner_description_text_colour() { return paywall_banner_description_text_colour; }
    public int getPaywall_banner_cta_text_colour() { return paywall_banner_cta_text_colour; }
    /**
     * The paywall logo is required like the sign-in logo, so its path is always recorded.
     */
    public Drawable getPaywall_logo() { return getImageDrawable(drawablePaths.get("paywall_logo"), false); }
    public Typeface getPaywall_cancel_button_font() { return paywall_cancel_button_font; }
    public Typeface getPaywall_sign_in_button_font() { return paywall_sign_in_button_font; }
    public Typeface getPaywall_purchase_button_font() { return paywall_purchase_button_font; }
    public Typeface getPaywall_subscribe_button_font() { return paywall_subscribe_button_font; }
    public Typeface getPaywall_text_font() { return paywall_text_font; }
    public Typeface getPaywall_banner_description_font() { return paywall_banner_description_font; }
    public Typeface getPaywall_banner_cta_font() { return paywall_banner_cta_font; }

    public int getSubscribe_background_colour() { return subscribe_background_colour; }
    /**
     * Both subscribe button getters that end in _background_colour return drawables from
     * buttonBackgroundDrawable, not colour ints.
     */
    public Drawable getSubscribe_cancel_button_background_colour() { return buttonBackgroundDrawable(subscribe_cancel_button_background_colour); }
    public int getSubscribe_cancel_button_border_colour() { return subscribe_cancel_button_border_colour; }
    public int getSubscribe_cancel_button_tint_colour() { return subscribe_cancel_button_tint_colour; }
    public Typeface getSubscribe_cancel_button_font() { return subscribe_cancel_button_font; }
    public Typeface getSubscribe_sign_in_button_font() { return subscribe_sign_in_button_font; }
    public int getSubscribe_label_colour() { return subscribe_label_colour; }
    public Typeface getSubscribe_label_font() { return subscribe_label_font; }
    public Drawable getSubscribe_sign_in_button_background_colour() { return buttonBackgroundDrawable(subscribe_sign_in_button_background_colour); }
    public int getSubscribe_sign_in_button_tint_colour() { return subscribe_sign_in_button_tint_colour; }
    public int getSubscribe_subtitle_colour() { return subscribe_subtitle_colour; }
    public Typeface getSubscribe_subtitle_font() { return subscribe_subtitle_font; }
    public int getSubscribe_title_colour() { return subscribe_title_colour; }
    public Typeface getSubscribe_title_font() { return subscribe_title_font; }

    /**
     * Looks up the colour for one subscription identifier.
     */
    public int getSubscribe_subscribe_background_colour(String identifier) {
        Integer value = subscribe_subscribe_background_colours.get(identifier);

        // An identifier with no entry, and an entry equal to NO_COLOUR, both produce the fallback
        // colour. The other subscribe colour getters below apply the same rule with their own
        // fallback values.
        if ((value == null) || (value == ColourUtils.NO_COLOUR)) return 0x00000000;

        return value;
    }

    public int getSubscribe_subscribe_title_colour(String identifier) {
        Integer value = subscribe_subscribe_title_colours.get(identifier);

        // The title colour falls back to its own constant, which differs from the background
        // fallback above.
        if ((value == null) || (value == ColourUtils.NO_COLOUR)) return 0x00ffffff;

        return value;
    }

    public Typeface getSubscribe_subscribe_title_font(String identifier) {
        Typeface value = subscribe_subscribe_title_fonts.get(identifier);

        // Returns the stored typeface for the identifier. An identifier with no entry yields
        // Typeface.DEFAULT, and a stored DEFAULT is also returned as DEFAULT.
        if ((value == null) || (value == Typeface.DEFAULT)) return Typeface.DEFAULT;

        return value;
    }

    public FontStyle getSubscribe_subscribe_title_fontstyle(String identifier) {
        // Unlike the colour and font getters, there is no fallback here, so an identifier missing
        // from the set yields null.
        return subscribe_subscribe_title_fontstyles.get(identifier);
    }

    public int getSubscribe_subscribe_description_colour(String identifier) {
        Integer value = subscribe_subscribe_description_colours.get(identifier);

        if ((value == null) || (value == ColourUtils.NO_COLOUR)) return 0x00ffffff;

        return value;
    }

    public Typeface getSubscribe_subscribe_description_font(String identifier) {
        Typeface value = subscribe_subscribe_description_fonts.get(identifier);

        if ((value == null) || (value == Typeface.DEFAULT)) return Typeface.DEFAULT;

        return value;
    }

    public FontStyle getSubscribe_subscribe_description_fontstyle(String identifier) {
        return subscribe_subscribe_description_fontstyles.get(identifier);
    }

    public int getSubscribe_subscribe_small_print_colour(String identifier) {
        Integer value = subscribe_subscribe_small_print_colours.get(identifier);

        if ((value == null) || (value == ColourUtils.NO_COLOUR)) return 0x00ffffff;

        return value;
    }

    public Typeface getSubscribe_subscribe_small_print_font(String identifier) {
        Typeface value = subscribe_subscribe_small_print_fonts.get(identifier);

        if ((value == null) || (value == Typeface.DEFAULT)) return Typeface.DEFAULT;

        return value;
    }

    public FontStyle getSubscribe_subscribe_small_print_fontstyle(String identifier) {
        return subscribe_subscribe_small_print_fontstyles.get(identifier);
    }

    public int getSubscribe_subscribe_button_background_colour(String identifier) {
        Integer value = subscribe_subscribe_button_background_colours.get(identifier);

        // The button background uses a separate fixed fallback constant, again chosen whenever the
        // identifier is absent or mapped to NO_COLOUR.
        if ((value == null) || (value == ColourUtils.NO_COLOUR)) return 0x000052cc;

        return value;
    }

    public int getSubscribe_subscribe_button_tint_colour(String identifier) {
        Integer value = subscribe_subscribe_button_tint_colours.get(identifier);

        if ((value == null) || (value == ColourUtils.NO_COLOUR)) return 0x00ffffff;

        return value;
    }

    public Typeface getSubscribe_subscribe_button_font(String identifier) {
        Typeface value = subscribe_subscribe_button_fonts.get(identifier);

        if ((value == null) || (value == Typeface.DEFAULT)) return Typeface.DEFAULT;

        return value;
    }

    public int getContent_image_backgroundColour() { return content_image_backgroundColour; }
    public int getContent_image_caption_font_colour() { return content_image_caption_font_colour; }
    public int getContent_image_copyright_font_colour() { return content_image_copyright_font_colour; }
    public int getNavigator_background_colour() { return navigator_background_colour; }
    public int getNavigator_selected_tint_colour() { return navigator_selected_tint_colour; }

    /**
     * Like the other scale type getters, this returns FIT_XY for a tiled navigator background and
     * CENTER_CROP otherwise.
     */
    public ImageView.ScaleType getNavigator_backgroundImageScaleType() {
        return navigator_background_tiled ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP;
    }

    public Typeface getContent_image_caption_font() { return content_image_caption_font; }
    public Typeface getContent_image_copyright_font() { return content_image_copyright_font; }

    /**
     * Callers check this first: the colour and URL getters below only carry meaningful values when
     * the type is lottie.
     */
    public BoltTheme.InterstitialAdTypes get_interstitial_ad_type() {
        return interstitial_ad_type;
    }

    /**
     * The colour stays at the int default 0 and the URL stays null unless the theme's interstitial
     * type was "lottie". Both keep their values even if the type was later reset to none.
     */
    public int getInterstitial_ad_background_colour() { return interstitial_ad_background_colour; }
    public String getInterstitial_ad_animation_url() { return interstitial_ad_animation_url; }

    public int getHelp_screen_page_indicator_selected_colour() { return help_screen_page_indicator_selected_colour; }
    public int getHelp_screen_page_indicator_tint_colour() { return help_screen_page_indicator_tint_colour; }

    /**
     * Read by the background image getters and the scale type getters, so a drawable's repeat mode
     * and the view's scale type always agree.
     */
    private final boolean navigator_background_tiled;
    private final boolean content_backgroundTiled;
    private final boolean timeline_backgroundTiled;
    private final boolean saved_backgroundTiled;

    /**
     * Maps a theme key to a bundle-relative file path. It is filled by loadIconPath, loadImagePath
     * and loadIconSetPaths; a later put for the same key replaces the earlier path.
     */
    private final HashMap<String, String> drawablePaths = new HashMap<>();
    /**
     * Not final, because they are assigned only inside the conditional interstitial block and
     * otherwise keep their defaults.
     */
    private int interstitial_ad_background_colour;
    private String interstitial_ad_animation_url;
    private final int help_screen_page_indicator_selected_colour;
    private final int help_screen_page_indicator_tint_colour;

    /**
     * Despite the parameter name, key is a file path from drawablePaths. When tiled is true, the
     * bundle's BitmapDrawable is set to repeat on both axes before it is returned.
     */
    private Drawable getImageDrawable(String key, boolean tiled) {
        BitmapDrawable drawable = bundle.getImageDrawable(key);

        // The null check lets a missing image pass through as null, which the visibility getters
        // rely on to return GONE.
        if ((drawable != null) && tiled) {
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }

        return drawable;
    }

    /**
     * Takes the JSON object as a parameter so the same check serves both top-level icons and the
     * entries of an icon set.
     */
    private void loadIconPath(final JSONObject theme, final String key ) throws IllegalArgumentException {
        final String value = JSONUtils.string(theme,key);

        // An empty or missing value stops construction, so every icon key is mandatory.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Icon " + value + " from key " + key + " is invalid");
        }

        // The path must exist in the bundle. After this check, icon getters never look up a path
        // that was never recorded.
        if (!bundle.fileExists(value)) {
            throw new IllegalArgumentException("Icon " + value + " from key " + key + " doesn't exist");
        }

        // The path is stored under the key exactly as it appears in the JSON object it came from,
        // with no prefix from any containing set.
        drawablePaths.put(key,value);
    }

    /**
     * optional controls two things: whether an empty value throws, and whether the file's
     * existence is checked. A required image must be non-empty and present in the bundle.
     */
    private void loadImagePath(final String key, boolean optional ) throws IllegalArgumentException {
        final String value = JSONUtils.string(theme,key);

        // An empty optional image records nothing, so its getter looks up a key with no entry and
        // passes null on.
        if (TextUtils.isEmpty(value)) {
            if (!optional) {
                throw new IllegalArgumentException("Image from key " + key + " is invalid");
            }

            return;
        }

        // Optional paths skip the existence check, so they can be recorded even if the file is
        // absent from the bundle.
        if (!optional && !bundle.fileExists(value)) {
            throw new IllegalArgumentException("Image " + value + " from key " + key + " doesn't exist");
        }

        drawablePaths.put(key,value);
    }

    /**
     * The whole object is optional, and nothing happens when it is missing. The target map is
     * passed in so one loader serves all five public image maps.
     */
    private void loadImageSetPaths(final String key, final HashMap<String, String> paths) {
        final JSONObject object = theme.optJSONObject(key);

        if (object != null) {
            final Iterator<String> keys = object.keys();

            while (keys.hasNext()) {
                final String k = keys.next();
                // optString yields an empty string for a missing or null entry, and the check
                // below skips that entry.
                final String value = object.optString(k);

                if (!TextUtils.isEmpty(value)) {
                    // A non-empty path that the bundle lacks aborts construction. The message
                    // names the set key, not the entry key.
                    if (!bundle.fileExists(value)) {
                        throw new IllegalArgumentException("Image " + value + " from key " + key + " doesn't exist");
                    }

                    // Entries go into the caller's map, not drawablePaths, so these paths are
                    // reached only through the public maps.
                    paths.put(k, value);
                }
            }
        }
    }

    /**
     * Unlike loadImageSetPaths, the set itself is mandatory here, and so is every entry in it.
     */
    private void loadIconSetPaths(final String key) throws IllegalArgumentException {
        final JSONObject object = theme.optJSONObject(key);

        if (object == null) {
            throw new IllegalArgumentException("Icon set " + key + " is missing");
        }

        final Iterator<String> keys = object.keys();

        while (keys.hasNext()) {
            final String k = keys.next();

            // Passing the set object as the theme argument makes loadIconPath read each entry's
            // value from the set and store it in drawablePaths under the entry key.
            loadIconPath(object,k);
        }
    }

    /**
     * Loads a drawable resource through the application context and tints it with one colour, with
     * no separate disabled state.
     */
    public Drawable getTintedIcon(int res, int colour) {
        return getTintedDrawable(ResourcesCompat.getDrawable(App.getContext().getResources(), res, null), colour);
    }

    /**
     * A null drawable is returned as null without tinting. With useState true, the disabled look
     * comes from a half-transparent tint rather than a second image.
     */
    public Drawable getTintedDrawable(Drawable d, int tint, boolean useState) {
        if (d != null) {
            d = DrawableCompat.wrap(d);

            if (useState) {
                // Keeps the tint's red, green and blue and sets alpha to 128. A tint of 0xFF336699
                // gives a disabled tint of 0x80336699.
                int disabledTint = Color.argb(128, (tint >> 16) & 0xff, (tint >> 8) & 0xff, tint & 0xff);
                // A ColorStateList uses the first state set that matches. The empty set matches
                // every state, so it has to come after the enabled entry to act as the fallback.
                DrawableCompat.setTintList(d, new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{}}, new int[]{tint, disabledTint}));
            } else {
                DrawableCompat.setTint(d, tint);
            }
        }
        return d;
    }

    public Drawable getTintedDrawable(Drawable d, int tint) {
        return getTintedDrawable(d, tint, false);
    }

    /**
     * Builds a button background from one colour: the plain colour while enabled, and the colour
     * with a fixed overlay layered on top otherwise. Both sit inside a ripple for touch feedback.
     */
    private Drawable buttonBackgroundDrawable(int color) {
        // A LayerDrawable draws its layers in order, so the overlay colour is painted over the
        // button colour.
        final LayerDrawable disabledDrawable = new LayerDrawable(new ColorDrawable[] { new ColorDrawable(color), new ColorDrawable(0x80808080) });
        final StateListDrawable drawable = new StateListDrawable();

        // A StateListDrawable also picks the first matching entry. WILD_CARD matches every state,
        // so it must be added after the enabled entry or it would hide it.
        drawable.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable( color ));
        drawable.addState(StateSet.WILD_CARD, disabledDrawable);

        // The ripple uses one colour for every state, given as a single empty state set.
        final ColorStateList rippleColor = new ColorStateList(
                new int[][]
                {
                        new int[]{}
                },
                new int[]
                        {
                                0x80808080
                        }
        );

        // No mask layer is passed, so the state-list drawable is the ripple's only content.
        return new RippleDrawable(rippleColor, drawable, null);
    }

    /**
     * Wraps the whole title in a single CustomTypefaceSpan, for places that take styled text
     * rather than a Typeface.
     */
    public static SpannableString styledStringWithFont( String title, Typeface font ) {
        final SpannableString str = new SpannableString(title );
        // SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at either end of the string falls
        // outside the span.
        str.setSpan(new CustomTypefaceSpan(font), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        return str;
    }

    /**
     * Resolves a font in two steps: the theme value is an alias, which is looked up in the fonts
     * table to get the name given to bundle.createTypeface. For example, theme "x_font":"heading"
     * with fonts {"heading":"Heading.otf"} creates the typeface from "Heading.otf".
     */
    private Typeface font(final JSONObject theme, final String key) throws IllegalArgumentException {
        final String fontName = JSONUtils.string(this.fonts,JSONUtils.string(theme,key));
        final Typeface typeface = bundle.createTypeface(fontName);

        if (typeface == null) {
           // The message gives both the alias and the resolved name, which shows whether the alias
           // or the typeface file was the problem.
           throw new IllegalArgumentException("Font " + JSONUtils.string(theme,key) + " (typeface " + fontName + ") from key " + key + " is invalid");
        }

        return typeface;
    }

    /**
     * This overload reads from the top-level theme object. Nested storefront and help-screen
     * entries use the two-argument form.
     */
    private Typeface font(final String key) throws IllegalArgumentException {
        return font(theme, key);
    }

    /**
     * Returns a float or NaN and never fails. optDouble gives NaN for a missing or non-numeric
     * value, and NaN marks "use the getter's fallback".
     */
    private float fontSize(final String key) throws IllegalArgumentException {
        double d = theme.optDouble(key);

        // BigDecimal.valueOf goes through the double's decimal string, so 14.5 becomes 14.5f and
        // 12.3 becomes the float nearest 12.3.
        if (!Double.isNaN(d)) return BigDecimal.valueOf(d).floatValue();

        return Float.NaN;
    }

    /**
     * Parses a style object with optional "alignment", "size" and "features". The object itself is
     * required, and invalid contents throw.
     */
    private FontStyle fontStyle(final JSONObject theme, final String key) throws IllegalArgumentException {
        final JSONObject json = theme.optJSONObject(key);

        if (json == null) {
            throw new IllegalArgumentException("Font style " + key + " unexpectedly missing");
        }

        final String alignment_name = JSONUtils.string(json, "alignment");
        // A missing "size" becomes 0, meaning no scaling. A "size" that is present but not numeric
        // becomes -1, which the check below rejects. For example, {"size":"big"} throws, while {}
        // gives size 0.
        final double size = json.has("size") ? json.optDouble("size", -1) : 0;

        final FontStyle style = new FontStyle();

        // Maps the alignment name to Gravity flags. Only "", "leading", "trailing" and "center"
        // are accepted, and an empty name leaves alignment 0, which apply treats as unset.
        switch (alignment_name) {
            case "" -> {
            }
            case "leading" -> style.alignment = Gravity.LEFT | Gravity.START;
            case "trailing" -> style.alignment = Gravity.RIGHT | Gravity.END;
            case "center" -> style.alignment = Gravity.CENTER_HORIZONTAL;
            default -> throw new IllegalArgumentException("Font style " + key + " unrecognized alignment " + alignment_name);
        }

        // Negative sizes throw, and that includes the -1 used for a non-numeric value. Zero and
        // positive values are stored as they are.
        if (size < 0) {
            throw new IllegalArgumentException("Font style " + key + " invalid size");
        } else {
            style.size = size;
        }

        final ArrayList<String> features = new ArrayList<>();

        {
            // "features" is optional, but every element present must be a non-empty string, or the
            // whole style is rejected.
            final JSONArray fs = json.optJSONArray("features");

            if (fs != null) {
                for (int idx = 0; idx < fs.length(); idx += 1) {
                    final String feature = fs.optString(idx);

                    if (TextUtils.isEmpty(feature)) {
                        throw new IllegalArgumentException("Font style " + key + " invalid features");
                    }

                    features.add(feature);
                }
            }
        }

        // The names are stored unchanged. Only apply decides which ones map to font feature tags.
        style.features = features.toArray(new String[]{});

        return style;
    }

    /**
     * Builds a map from subscription identifier to typeface. Every entry must load, and every
     * active SKU from config must be covered.
     */
    private HashMap<String, Typeface> fontSet(final String key) throws IllegalArgumentException {
        final JSONObject json = theme.optJSONObject(key);

        if (json == null) {
            throw new IllegalArgumentException("Font set " + key + " unexpectedly missing");
        }

        // The required SKU set is rebuilt for each call, and keys are removed as the JSON supplies
        // them.
        final Set<String> required_keys = new HashSet<>();

        required_keys.addAll(config.activeGoogleSubscriptionSkus);
        required_keys.addAll(config.activeAmazonChildSubscriptionSkus);

        final HashMap<String, Typeface> typefaces = new HashMap<>();
        final Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            final String k = keys.next();

            // Removing a key that is not required does nothing, so extra identifiers in the JSON
            // are accepted and stored.
            required_keys.remove(k);

            // Values are font aliases, resolved through the fonts table in the same way as in
            // font().
            final String fontKey = json.optString(k);
            final String fontName = JSONUtils.string(fonts,fontKey);
            final Typeface typeface = bundle.createTypeface(fontName);

            if (typeface == null) {
               throw new IllegalArgumentException("Font " + fontKey + " (typeface " + fontName + ") from key " + key + " is invalid");
           }

            typefaces.put(k,typeface);
        }

        // Any SKU left over was never supplied. The message names one of them, and which one
        // depends on the set's iteration order. For example, with SKUs {a, b} and JSON {"a":…},
        // the leftover b is reported.
        if (!required_keys.isEmpty()) {
            throw new IllegalArgumentException("Font set " + key + " missing subscription "+required_keys.iterator().next());
        }

        return typefaces;
    }

    /**
     * Uses the same SKU coverage rule as fontSet, with style objects as the values.
     */
    private HashMap<String,FontStyle> fontStyleSet(final String key) throws IllegalArgumentException {
        final JSONObject json = theme.optJSONObject(key);

        if (json == null) {
            throw new IllegalArgumentException("Fontstyle set " + key + " unexpectedly missing");
        }

        final Set<String> required_keys = new HashSet<>();

        required_keys.addAll(config.activeGoogleSubscriptionSkus);
        required_keys.addAll(config.activeAmazonChildSubscriptionSkus);

        final HashMap<String,FontStyle> styles = new HashMap<>();
        final Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            final String k = keys.next();

            required_keys.remove(k);

            // fontStyle gets the set object as its theme argument, so each value must itself be a
            // style object, or fontStyle throws.
            styles.put(k,fontStyle(json,k));
        }

        if (!required_keys.isEmpty()) {
            throw new IllegalArgumentException("Font style set " + key + " missing subscription "+required_keys.iterator().next());
        }

        return styles;
    }

    /**
     * The two overloads differ only in the object read from. This one serves the nested
     * storefront, filter-group and help-screen entries.
     */
    private int colour(final JSONObject theme, final String key) throws IllegalArgumentException {
        return ColourUtils.colourFromString(key,JSONUtils.string(theme,key));
    }

    private int colour(final String key) throws IllegalArgumentException {
        return ColourUtils.colourFromString(key,JSONUtils.string(theme,key));
    }

    /**
     * Uses the same SKU coverage rule as fontSet, with colour strings as the values.
     */
    private HashMap<String,Integer> colorSet(final String key) throws IllegalArgumentException {
        final JSONObject json = theme.optJSONObject(key);

        if (json == null) {
            throw new IllegalArgumentException("Colour set " + key + " unexpectedly missing");
        }

        final Set<String> required_keys = new HashSet<>();

        required_keys.addAll(config.activeGoogleSubscriptionSkus);
        required_keys.addAll(config.activeAmazonChildSubscriptionSkus);

        final HashMap<String,Integer> colours = new HashMap<>();
        final Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            final String k = keys.next();

            required_keys.remove(k);

            // The key passed to ColourUtils is the identifier k, not the set's name.
            colours.put(k,ColourUtils.colourFromString(k,json.optString(k)));
        }

        if (!required_keys.isEmpty()) {
            throw new IllegalArgumentException("Colour set " + key + " missing subscription "+required_keys.iterator().next());
        }

        return colours;
    }

    /**
     * Holds one storefront's values, read from one entry of the theme's "storefront" object. The
     * filter groups inherit toolbar values from it.
     */
    public static class Storefront {
        public int background_colour;
        public int toolbar_background_colour;
        public int toolbar_tint_colour;
        /**
         * Starts as NO_COLOUR and keeps that value unless the storefront entry sets
         * "toolbar_divider_colour".
         */
        public int toolbar_divider_colour = ColourUtils.NO_COLOUR;
        public String toolbar_logo_image;
        public Typeface filterpicker_font;
        public Typeface filterpicker_selected_font;

        public final Map<String, FilterGroup> filtergroups = new HashMap<>();

        /**
         * Holds one filter group's values. Its four toolbar fields are copied from the owning
         * Storefront unless the group's JSON overrides them.
         */
        public static class FilterGroup {
            public int background_colour;
            public int font_colour;
            public int selected_font_colour;
            public int tint_colour;
            public int toolbar_background_colour;
            public int toolbar_tint_colour;
            public int toolbar_divider_colour;
            public String toolbar_logo_image;
        }
    }

    /**
     * Keyed by the storefront entry names in theme.json. It is empty when the theme has no
     * "storefront" object.
     */
    public final Map<String, Storefront> storefront = new HashMap<>();

    /**
     * "storefront" is optional. When it is present, each entry must supply its colours and both
     * picker fonts, while its filter groups are optional.
     */
    private void loadStorefront() throws IllegalArgumentException {
        final JSONObject json = theme.optJSONObject( "storefront" );

        // Clearing first means the map holds only what this load produced.
        storefront.clear();

        if (json != null) {
            final Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                final String key = keys.next();

                // optJSONObject yields null for an entry that is not an object. The reads below
                // assume every storefront entry is an object.
                final JSONObject storefront_json = json.optJSONObject(key);
                final Storefront storefront = new Storefront();

                // The background, toolbar background and toolbar tint colours are read with no
                // has() check, unlike the optional divider below.
                storefront.background_colour = colour(storefront_json, "background_colour");
                storefront.toolbar_background_colour = colour(storefront_json, "toolbar_background_colour");
                storefront.toolbar_tint_colour = colour(storefront_json, "toolbar_tint_colour");

                // The divider colour is optional. Without it the Storefront keeps its field
                // default of NO_COLOUR.
                if (storefront_json.has("toolbar_divider_colour")) {
                    storefront.toolbar_divider_colour = colour(storefront_json, "toolbar_divider_colour");
                }

                // optString gives an empty string when the logo key is absent, and filter groups
                // inherit that empty value.
                storefront.toolbar_logo_image = storefront_json.optString("toolbar_logo_image");

                // Both picker fonts are required. font() throws when either alias does not resolve
                // to a typeface.
                storefront.filterpicker_font = font(storefront_json, "filterpicker_font");
                storefront.filterpicker_selected_font = font(storefront_json, "filterpicker_selected_font");

                final JSONObject filtergroups_json = storefront_json.optJSONObject("filtergroups");

                if (filtergroups_json != null) {
                    final Iterator<String> filtergroups_keys = filtergroups_json.keys();

                    while (filtergroups_keys.hasNext()) {
                        final String filtergroups_key = filtergroups_keys.next();

                        final JSONObject filtergroups_json_obj = filtergroups_json.optJSONObject(filtergroups_key);

                        final Storefront.FilterGroup filtergroup = new Storefront.FilterGroup();

                        filtergroup.background_colour = colour(filtergroups_json_obj, "background_colour");
                        filtergroup.font_colour = colour(filtergroups_json_obj, "font_colour");
                        filtergroup.selected_font_colour = colour(filtergroups_json_obj, "selected_font_colour");
                        filtergroup.tint_colour = colour(filtergroups_json_obj, "tint_colour");

                        // Toolbar values start as copies of the storefront's own and are replaced
                        // only when the group defines them. A group with just
                        // "toolbar_tint_colour" keeps the storefront's toolbar background, divider
                        // and logo.
                        filtergroup.toolbar_background_colour = storefront.toolbar_background_colour;

                        if (filtergroups_json_obj.has("toolbar_background_colour")) {
                            filtergroup.toolbar_background_colour = colour(filtergroups_json_obj, "toolbar_background_colour");
                        }

                        filtergroup.toolbar_tint_colour = storefront.toolbar_tint_colour;

                        if (filtergroups_json_obj.has("toolbar_tint_colour")) {
                            filtergroup.toolbar_tint_colour = colour(filtergroups_json_obj, "toolbar_tint_colour");
                        }

                        // This copies the storefront's resolved divider, which may still be
                        // NO_COLOUR, so a group inherits "no divider" unless it sets one itself.
                        filtergroup.toolbar_divider_colour = storefront.toolbar_divider_colour;

                        if (filtergroups_json_obj.has("toolbar_divider_colour")) {
                            filtergroup.toolbar_divider_colour = colour(filtergroups_json_obj, "toolbar_divider_colour");
                        }

                        filtergroup.toolbar_logo_image = storefront.toolbar_logo_image;

                        if (filtergroups_json_obj.has("toolbar_logo_image")) {
                            filtergroup.toolbar_logo_image = filtergroups_json_obj.optString("toolbar_logo_image");
                        }

                        // The group is stored under its JSON key. Duplicate keys cannot occur
                        // because they come from one JSON object.
                        storefront.filtergroups.put(filtergroups_key,filtergroup);
                    }
                }

                // this.storefront is the class map. The local variable of the same name is the
                // Storefront just built.
                this.storefront.put(key,storefront);
            }
        }
    }

    /**
     * Builds help_screen_theme from the required "help_screen_theme" object, then checks it
     * against the help screens listed in config.
     */
    private void loadHelpScreenTheme() throws IllegalArgumentException {
        // Clearing keeps the map to just the entries of this load.
        help_screen_theme.clear();

        final Map<String, HelpScreenTheme> hst_map = help_screen_theme;
        final JSONObject json;

        json = theme.optJSONObject("help_screen_theme");

        if (json == null) {
            throw new IllegalArgumentException("missing 'help_screen_theme' object in theme.json");
        }

        {
            final Iterator<String> hst_keys = json.keys();

            while (hst_keys.hasNext()) {
                final String hst_key = hst_keys.next();
                // Each entry is expected to be an object, and all its fields are read from it
                // directly.
                final JSONObject hst_item = json.optJSONObject(hst_key);

                final HelpScreenTheme hst = new HelpScreenTheme();

                // Every field is read, and each font and font style is required, so one incomplete
                // entry stops construction.
                hst.help_screen_backgroundColour = colour(hst_item, "help_screen_backgroundColour");
                hst.help_screen_title_font_colour = colour(hst_item, "help_screen_title_font_colour");
                hst.help_screen_title_font = font(hst_item, "help_screen_title_font");
                hst.help_screen_title_fontstyle = fontStyle(hst_item, "help_screen_title_fontstyle");
                hst.help_screen_body_font_colour = colour(hst_item, "help_screen_body_font_colour");
                hst.help_screen_body_font = font(hst_item, "help_screen_body_font");
                hst.help_screen_body_fontstyle = fontStyle(hst_item, "help_screen_body_fontstyle");
                hst.help_screen_action_button_background_colour = colour(hst_item, "help_screen_action_button_background_colour");
                hst.help_screen_action_button_border_colour = colour(hst_item, "help_screen_action_button_border_colour");
                hst.help_screen_action_button_tint_colour = colour(hst_item, "help_screen_action_button_tint_colour");
                hst.help_screen_action_button_font = font(hst_item, "help_screen_action_button_font");
                hst.help_screen_next_button_background_colour = colour(hst_item, "help_screen_next_button_background_colour");
                hst.help_screen_next_button_border_colour = colour(hst_item, "help_screen_next_button_border_colour");
                hst.help_screen_next_button_tint_colour = colour(hst_item, "help_screen_next_button_tint_colour");
                hst.help_screen_next_button_font = font(hst_item, "help_screen_next_button_font");
                hst.help_screen_skip_button_background_colour = colour(hst_item, "help_screen_skip_button_background_colour");
                hst.help_screen_skip_button_tint_colour = colour(hst_item, "help_screen_skip_button_tint_colour");
                hst.help_screen_skip_button_font = font(hst_item, "help_screen_skip_button_font");

                hst_map.put(hst_key, hst);
            }
        }

        {
            // This second pass runs after every entry is parsed. It only checks names and changes
            // nothing.
            final ArrayList<BoltConfig.HelpScreen> config_help_screens = config.helpScreens;

            for (int config_help_screen_index = 0; config_help_screen_index < config_help_screens.size(); config_help_screen_index += 1) {
                final String current_help_screen_name = config_help_screens.get(config_help_screen_index).name;

                // A help screen named in config with no theme entry aborts construction. Theme
                // entries that config does not name are kept.
                if (hst_map.get(current_help_screen_name) == null) {
                    throw new IllegalArgumentException("missing help screen name key '" + current_help_screen_name + "' in 'help_screen_theme' object");
                }
            }
        }
    }
}
