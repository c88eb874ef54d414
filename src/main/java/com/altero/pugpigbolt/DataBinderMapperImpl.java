/*
 * Builds Android data binding objects for this app's layouts: given an inflated root view and its
 * layout resource id, it creates the matching binding class, and it also answers reverse lookups
 * from root tags to layout ids and from numeric binding-variable ids to names.
 * INTERNAL_LAYOUT_ID_LOOKUP turns a resource id into a private constant from 1 to 27, which
 * getDataBinder switches on before checking the root view's tag against that layout's exact tag
 * string. InnerLayoutIdLookup holds the same tag strings in the other direction for getLayoutId,
 * and InnerBrLookup holds the two variable names read by convertBrIdToString. Adding a layout
 * means keeping four places in step: a new constant, its entry in the resource-id table, a switch
 * case, and its tag in InnerLayoutIdLookup. Every table is filled once in a static initializer and
 * only read afterwards.
 */
package com.altero.pugpigbolt;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.databinding.ActivityAnalyticsConsentBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityAudioPlayerBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityAuthLogInBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityContentBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityCustomSettingsBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityImageGalleryBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityLinkSubscriptionBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityOnboardingBindingImpl;
import com.altero.pugpigbolt.databinding.ActivitySavedTimelineBindingImpl;
import com.altero.pugpigbolt.databinding.ActivitySettingsContentBindingImpl;
import com.altero.pugpigbolt.databinding.ActivitySubSettingBindingImpl;
import com.altero.pugpigbolt.databinding.ActivitySubscribeBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityTabcontainerBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentContentBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentGalleryImageBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentMeteredPaywallBannerBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentOnboardingBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentPaywallBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentSettingsBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentStorefrontgroupBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentTimelinegroupBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentWebviewBindingImpl;
import com.altero.pugpigbolt.databinding.ViewSettingsBannerBindingImpl;
import com.altero.pugpigbolt.databinding.ViewSettingsCellBindingImpl;
import com.altero.pugpigbolt.databinding.ViewSettingsSectionBindingImpl;
import com.altero.pugpigbolt.databinding.ViewSettingsTextresizeBindingImpl;
import com.altero.pugpigbolt.databinding.ViewSubscribeOptionBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Supplies bindings for the 27 layouts listed below; for any layout not listed, the lookups return
 * null or 0. collectDependencies names one further mapper from the data binding base adapters
 * library.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Private ids for the 27 layouts, numbered from 1 so that 0 can mean an unknown layout:
     * SparseIntArray.get returns 0 for a missing key, and getDataBinder treats any value not above
     * 0 as unlisted. Each value must be unique, or the switch below would not compile.
     */
    private static final int LAYOUT_ACTIVITYANALYTICSCONSENT = 1;

    private static final int LAYOUT_ACTIVITYAUDIOPLAYER = 2;

    private static final int LAYOUT_ACTIVITYAUTHLOGIN = 3;

    private static final int LAYOUT_ACTIVITYCONTENT = 4;

    private static final int LAYOUT_ACTIVITYCUSTOMSETTINGS = 5;

    private static final int LAYOUT_ACTIVITYIMAGEGALLERY = 6;

    private static final int LAYOUT_ACTIVITYLINKSUBSCRIPTION = 7;

    private static final int LAYOUT_ACTIVITYONBOARDING = 8;

    private static final int LAYOUT_ACTIVITYSAVEDTIMELINE = 9;

    private static final int LAYOUT_ACTIVITYSETTINGSCONTENT = 10;

    /**
     * Subscribe is 12 and sub-setting is 11 even though they are declared in the other order; only
     * the numbers matter, because the static block and the switch refer to the constants by name.
     */
    private static final int LAYOUT_ACTIVITYSUBSCRIBE = 12;

    private static final int LAYOUT_ACTIVITYSUBSETTING = 11;

    private static final int LAYOUT_ACTIVITYTABCONTAINER = 13;

    private static final int LAYOUT_FRAGMENTCONTENT = 14;

    private static final int LAYOUT_FRAGMENTGALLERYIMAGE = 15;

    private static final int LAYOUT_FRAGMENTMETEREDPAYWALLBANNER = 16;

    private static final int LAYOUT_FRAGMENTONBOARDING = 17;

    private static final int LAYOUT_FRAGMENTPAYWALL = 18;

    private static final int LAYOUT_FRAGMENTSETTINGS = 19;

    private static final int LAYOUT_FRAGMENTSTOREFRONTGROUP = 20;

    private static final int LAYOUT_FRAGMENTTIMELINEGROUP = 21;

    private static final int LAYOUT_FRAGMENTWEBVIEW = 22;

    private static final int LAYOUT_VIEWSETTINGSBANNER = 23;

    private static final int LAYOUT_VIEWSETTINGSCELL = 24;

    private static final int LAYOUT_VIEWSETTINGSSECTION = 25;

    private static final int LAYOUT_VIEWSETTINGSTEXTRESIZE = 26;

    private static final int LAYOUT_VIEWSUBSCRIBEOPTION = 27;

    /**
     * Keys are R.layout resource ids and values are the private ids above; the capacity of 27
     * holds every entry without growing. A layout with a switch case but no entry here is never
     * bound, because its lookup yields 0.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(27);

    static {
        // Each layout gets exactly one entry; a second put for the same resource id would silently
        // replace the earlier mapping.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_analytics_consent, LAYOUT_ACTIVITYANALYTICSCONSENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_audio_player, LAYOUT_ACTIVITYAUDIOPLAYER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_auth_log_in, LAYOUT_ACTIVITYAUTHLOGIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_content, LAYOUT_ACTIVITYCONTENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_custom_settings, LAYOUT_ACTIVITYCUSTOMSETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_image_gallery, LAYOUT_ACTIVITYIMAGEGALLERY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_link_subscription, LAYOUT_ACTIVITYLINKSUBSCRIPTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_onboarding, LAYOUT_ACTIVITYONBOARDING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_saved_timeline, LAYOUT_ACTIVITYSAVEDTIMELINE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings_content, LAYOUT_ACTIVITYSETTINGSCONTENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sub_setting, LAYOUT_ACTIVITYSUBSETTING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_subscribe, LAYOUT_ACTIVITYSUBSCRIBE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tabcontainer, LAYOUT_ACTIVITYTABCONTAINER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_content, LAYOUT_FRAGMENTCONTENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_gallery_image, LAYOUT_FRAGMENTGALLERYIMAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_metered_paywall_banner, LAYOUT_FRAGMENTMETEREDPAYWALLBANNER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding, LAYOUT_FRAGMENTONBOARDING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_paywall, LAYOUT_FRAGMENTPAYWALL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_storefrontgroup, LAYOUT_FRAGMENTSTOREFRONTGROUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_timelinegroup, LAYOUT_FRAGMENTTIMELINEGROUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_webview, LAYOUT_FRAGMENTWEBVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_settings_banner, LAYOUT_VIEWSETTINGSBANNER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_settings_cell, LAYOUT_VIEWSETTINGSCELL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_settings_section, LAYOUT_VIEWSETTINGSSECTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_settings_textresize, LAYOUT_VIEWSETTINGSTEXTRESIZE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_subscribe_option, LAYOUT_VIEWSUBSCRIBEOPTION);
    }

    /**
     * Builds the binding for a single-root layout. Example: layoutId R.layout.fragment_paywall
     * maps to 18, the view's tag must then be the string "layout/fragment_paywall_0", and the
     * result is a new FragmentPaywallBindingImpl built from component and view. An unlisted
     * layoutId maps to 0, and the method returns null without reading the tag.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For example, R.layout.activity_subscribe gives 12 and R.layout.activity_sub_setting
        // gives 11; an id missing from the table gives 0.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Only listed layouts reach the tag checks, so a view from some other layout is never
        // inspected here.
        if(localizedLayoutId > 0) {
            // view must be non-null for a listed layout, since getTag is called on it with no
            // check; for an unlisted layout the view is never touched.
            final Object tag = view.getTag();
            // A missing tag fails for every listed layout before the switch, with a
            // RuntimeException instead of the IllegalArgumentException used for a wrong tag.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every case either returns a new binding or throws, so for a listed layout no path
            // reaches the null return at the end. Each comparison calls equals on the literal, so
            // a tag of another type simply fails the match and throws below rather than raising a
            // ClassCastException.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYANALYTICSCONSENT: {
                    // These tag strings must match the keys in InnerLayoutIdLookup character for
                    // character; changing only one side would make getLayoutId and this check
                    // disagree about the same view.
                    if ("layout/activity_analytics_consent_0".equals(tag)) {
                        return new ActivityAnalyticsConsentBindingImpl(component, view);
                    }
                    // Reached when the view has a tag, but not the one for this layout, for
                    // example a root inflated from a different layout passed with this layout's
                    // id. The message names the expected layout and shows the tag actually found.
                    throw new IllegalArgumentException("The tag for activity_analytics_consent is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYAUDIOPLAYER: {
                    if ("layout/activity_audio_player_0".equals(tag)) {
                        return new ActivityAudioPlayerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_audio_player is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYAUTHLOGIN: {
                    if ("layout/activity_auth_log_in_0".equals(tag)) {
                        return new ActivityAuthLogInBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_auth_log_in is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYCONTENT: {
                    if ("layout/activity_content_0".equals(tag)) {
                        return new ActivityContentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_content is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYCUSTOMSETTINGS: {
                    if ("layout/activity_custom_settings_0".equals(tag)) {
                        return new ActivityCustomSettingsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_custom_settings is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYIMAGEGALLERY: {
                    if ("layout/activity_image_gallery_0".equals(tag)) {
                        return new ActivityImageGalleryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_image_gallery is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYLINKSUBSCRIPTION: {
                    if ("layout/activity_link_subscription_0".equals(tag)) {
                        return new ActivityLinkSubscriptionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_link_subscription is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYONBOARDING: {
                    if ("layout/activity_onboarding_0".equals(tag)) {
                        return new ActivityOnboardingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_onboarding is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSAVEDTIMELINE: {
                    if ("layout/activity_saved_timeline_0".equals(tag)) {
                        return new ActivitySavedTimelineBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_saved_timeline is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSETTINGSCONTENT: {
                    if ("layout/activity_settings_content_0".equals(tag)) {
                        return new ActivitySettingsContentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_settings_content is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSUBSETTING: {
                    if ("layout/activity_sub_setting_0".equals(tag)) {
                        return new ActivitySubSettingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_sub_setting is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSUBSCRIBE: {
                    if ("layout/activity_subscribe_0".equals(tag)) {
                        return new ActivitySubscribeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_subscribe is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYTABCONTAINER: {
                    if ("layout/activity_tabcontainer_0".equals(tag)) {
                        return new ActivityTabcontainerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_tabcontainer is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTCONTENT: {
                    if ("layout/fragment_content_0".equals(tag)) {
                        return new FragmentContentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_content is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTGALLERYIMAGE: {
                    if ("layout/fragment_gallery_image_0".equals(tag)) {
                        return new FragmentGalleryImageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_gallery_image is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTMETEREDPAYWALLBANNER: {
                    if ("layout/fragment_metered_paywall_banner_0".equals(tag)) {
                        return new FragmentMeteredPaywallBannerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_metered_paywall_banner is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTONBOARDING: {
                    if ("layout/fragment_onboarding_0".equals(tag)) {
                        return new FragmentOnboardingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_onboarding is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTPAYWALL: {
                    if ("layout/fragment_paywall_0".equals(tag)) {
                        return new FragmentPaywallBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_paywall is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSETTINGS: {
                    if ("layout/fragment_settings_0".equals(tag)) {
                        return new FragmentSettingsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSTOREFRONTGROUP: {
                    if ("layout/fragment_storefrontgroup_0".equals(tag)) {
                        return new FragmentStorefrontgroupBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_storefrontgroup is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTTIMELINEGROUP: {
                    if ("layout/fragment_timelinegroup_0".equals(tag)) {
                        return new FragmentTimelinegroupBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_timelinegroup is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTWEBVIEW: {
                    if ("layout/fragment_webview_0".equals(tag)) {
                        return new FragmentWebviewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_webview is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWSETTINGSBANNER: {
                    if ("layout/view_settings_banner_0".equals(tag)) {
                        return new ViewSettingsBannerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_settings_banner is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWSETTINGSCELL: {
                    if ("layout/view_settings_cell_0".equals(tag)) {
                        return new ViewSettingsCellBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_settings_cell is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWSETTINGSSECTION: {
                    if ("layout/view_settings_section_0".equals(tag)) {
                        return new ViewSettingsSectionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_settings_section is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWSETTINGSTEXTRESIZE: {
                    if ("layout/view_settings_textresize_0".equals(tag)) {
                        return new ViewSettingsTextresizeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_settings_textresize is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWSUBSCRIBEOPTION: {
                    if ("layout/view_subscribe_option_0".equals(tag)) {
                        return new ViewSubscribeOptionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_subscribe_option is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when layoutId is absent from INTERNAL_LAYOUT_ID_LOOKUP and get returned 0.
        return null;
    }

    /**
     * Variant for a binding whose layout has several root views; it uses the same resource-id
     * table as the single-view method.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup, so views[0] below is always in
        // range.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is checked, and the other views are not examined. For a
            // listed layout, a missing tag still throws, as in the single-view method, while a tag
            // with any value falls through to null.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // No layout here binds multiple root views, so there is never a binding to return.
        return null;
    }

    /**
     * Reverse of the tag check: turns a root tag string into its R.layout id. Example:
     * "layout/fragment_webview_0" gives R.layout.fragment_webview, and an unknown string gives 0.
     */
    @Override
    public int getLayoutId(String tag) {
        // Null gets 0 before the map is touched, the same result an unknown tag gets.
        if (tag == null) {
            return 0;
        }
        // Touching InnerLayoutIdLookup here first loads that nested class and runs its static
        // block, so the HashMap is built on the first call with a non-null tag, not when this
        // class loads.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // The Integer is checked for null before unboxing; returning tmpVal directly for an
        // unknown tag would throw NullPointerException.
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Turns a numeric binding-variable id into its name: 0 gives "_all", 1 gives "theme", and any
     * other id gives null, because SparseArray.get returns null for a missing key.
     */
    @Override
    public String convertBrIdToString(int localId) {
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    /**
     * Each call makes a new list holding a new instance of the base adapters mapper, so callers
     * get no shared instance from here.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Keeping this table in a nested class means it is built on first use by convertBrIdToString,
     * not together with the outer class.
     */
    private static class InnerBrLookup {
        /**
         * Keys are the numeric ids passed to convertBrIdToString; the capacity matches its two
         * entries.
         */
        static final SparseArray<String> sKeys = new SparseArray<String>(2);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "theme");
        }
    }

    /**
     * Holds the tag-to-layout table. It loads on the first getLayoutId call that passes a non-null
     * tag.
     */
    private static class InnerLayoutIdLookup {
        /**
         * Keys are root tag strings and values are R.layout ids. It lists the same 27 layouts as
         * INTERNAL_LAYOUT_ID_LOOKUP, so a layout added to one table belongs in the other too.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(27);

        static {
            // Values are resource ids, not the private constants, so getLayoutId output can go
            // straight to getDataBinder as layoutId: "layout/activity_content_0" gives
            // R.layout.activity_content, which getDataBinder maps to 4.
            sKeys.put("layout/activity_analytics_consent_0", com.altero.pugpigbolt.R.layout.activity_analytics_consent);
            sKeys.put("layout/activity_audio_player_0", com.altero.pugpigbolt.R.layout.activity_audio_player);
            sKeys.put("layout/activity_auth_log_in_0", com.altero.pugpigbolt.R.layout.activity_auth_log_in);
            sKeys.put("layout/activity_content_0", com.altero.pugpigbolt.R.layout.activity_content);
            sKeys.put("layout/activity_custom_settings_0", com.altero.pugpigbolt.R.layout.activity_custom_settings);
            sKeys.put("layout/activity_image_gallery_0", com.altero.pugpigbolt.R.layout.activity_image_gallery);
            sKeys.put("layout/activity_link_subscription_0", com.altero.pugpigbolt.R.layout.activity_link_subscription);
            sKeys.put("layout/activity_onboarding_0", com.altero.pugpigbolt.R.layout.activity_onboarding);
            sKeys.put("layout/activity_saved_timeline_0", com.altero.pugpigbolt.R.layout.activity_saved_timeline);
            sKeys.put("layout/activity_settings_content_0", com.altero.pugpigbolt.R.layout.activity_settings_content);
            sKeys.put("layout/activity_sub_setting_0", com.altero.pugpigbolt.R.layout.activity_sub_setting);
            sKeys.put("layout/activity_subscribe_0", com.altero.pugpigbolt.R.layout.activity_subscribe);
            sKeys.put("layout/activity_tabcontainer_0", com.altero.pugpigbolt.R.layout.activity_tabcontainer);
            sKeys.put("layout/fragment_content_0", com.altero.pugpigbolt.R.layout.fragment_content);
            sKeys.put("layout/fragment_gallery_image_0", com.altero.pugpigbolt.R.layout.fragment_gallery_image);
            sKeys.put("layout/fragment_metered_paywall_banner_0", com.altero.pugpigbolt.R.layout.fragment_metered_paywall_banner);
            sKeys.put("layout/fragment_onboarding_0", com.altero.pugpigbolt.R.layout.fragment_onboarding);
            sKeys.put("layout/fragment_paywall_0", com.altero.pugpigbolt.R.layout.fragment_paywall);
            sKeys.put("layout/fragment_settings_0", com.altero.pugpigbolt.R.layout.fragment_settings);
            sKeys.put("layout/fragment_storefrontgroup_0", com.altero.pugpigbolt.R.layout.fragment_storefrontgroup);
            sKeys.put("layout/fragment_timelinegroup_0", com.altero.pugpigbolt.R.layout.fragment_timelinegroup);
            sKeys.put("layout/fragment_webview_0", com.altero.pugpigbolt.R.layout.fragment_webview);
            sKeys.put("layout/view_settings_banner_0", com.altero.pugpigbolt.R.layout.view_settings_banner);
            sKeys.put("layout/view_settings_cell_0", com.altero.pugpigbolt.R.layout.view_settings_cell);
            sKeys.put("layout/view_settings_section_0", com.altero.pugpigbolt.R.layout.view_settings_section);
            sKeys.put("layout/view_settings_textresize_0", com.altero.pugpigbolt.R.layout.view_settings_textresize);
            sKeys.put("layout/view_subscribe_option_0", com.altero.pugpigbolt.R.layout.view_subscribe_option);
        }
    }
}
