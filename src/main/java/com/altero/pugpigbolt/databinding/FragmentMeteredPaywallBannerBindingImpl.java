/*
 * Styles the paywall banner from a BoltTheme. setTheme stores the theme and sets dirty bit 0x1,
 * and invalidateAll sets bit 0x2. The binding framework later calls executeBindings, which clears
 * the bits under the lock and copies the theme's call-to-action and description colours and
 * typefaces and the banner background onto the views. All three views carry expressions, so none
 * is looked up by id.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;

/**
 * Applies the metered paywall banner colours and fonts from the theme: the banner background, the
 * description and the call to action.
 */
public class FragmentMeteredPaywallBannerBindingImpl extends FragmentMeteredPaywallBannerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id lookups, mapBindings finds the root layout, the description and the button
        // only through their binding tags, in slots 0, 1 and 2.
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentMeteredPaywallBannerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the slot count. The private constructor reads slot 2 as the button and slot 1 as
        // the description, in the superclass's argument order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentMeteredPaywallBannerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.cta.setTag(null);
        this.description.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after every view field is assigned, so the first pass can style them even if no
        // theme is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR drops any pending theme bit. 0x2 alone passes the 0x3
                // test, so everything is still restyled from the current mTheme.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the theme id is recognised, and other ids return false. A value that is not a
        // BoltTheme throws ClassCastException.
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners are told of the new theme before the views change, which happens on the
        // scheduled pass.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags together keeps a setTheme made during the pass from being
        // swallowed.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        int paywallBannerBackgroundColour = 0;
        android.graphics.Typeface paywallBannerCtaFont = null;
        int paywallBannerCtaTextColour = 0;
        android.graphics.Typeface paywallBannerDescriptionFont = null;
        int paywallBannerDescriptionTextColour = 0;

        // Example: setTheme followed by invalidateAll before a pass leaves 0x2, and 0x2 & 0x3 =
        // 0x2, so the latest mTheme is still applied.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null theme leaves both text colours and the background at 0, fully
                // transparent, and both typefaces null.
                if (theme != null) {
                    // read theme.paywall_banner_background_colour
                    paywallBannerBackgroundColour = theme.getPaywall_banner_background_colour();
                    // read theme.paywall_banner_cta_font
                    paywallBannerCtaFont = theme.getPaywall_banner_cta_font();
                    // read theme.paywall_banner_cta_text_colour
                    paywallBannerCtaTextColour = theme.getPaywall_banner_cta_text_colour();
                    // read theme.paywall_banner_description_font
                    paywallBannerDescriptionFont = theme.getPaywall_banner_description_font();
                    // read theme.paywall_banner_description_text_colour
                    paywallBannerDescriptionTextColour = theme.getPaywall_banner_description_text_colour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.cta.setTextColor(paywallBannerCtaTextColour);
            this.cta.setTypeface(paywallBannerCtaFont);
            this.description.setTextColor(paywallBannerDescriptionTextColour);
            this.description.setTypeface(paywallBannerDescriptionFont);
            // The colour int is turned into a drawable because setBackground takes a Drawable.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(paywallBannerBackgroundColour));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
