/*
 * Implements the analytics consent binding by keeping a bit mask of pending changes and, when a
 * rebind runs, copying colours, fonts and a header image from the current BoltTheme onto six
 * views. setTheme stores the theme, sets bit 0x1 and requests a rebind, and invalidateAll sets bit
 * 0x2. executeBindings takes and clears the mask under the object lock, then restyles every themed
 * view if either bit was set. A null theme does not skip the pass: each colour is applied as 0 and
 * each font and image as null. No observable fields are tracked, so only setTheme or invalidateAll
 * cause work.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivityAnalyticsConsentBindingImpl extends ActivityAnalyticsConsentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Lists views that have an id but no binding expression, with their slot in the bindings
        // array: the button row goes to slot 6 and receives no theme values.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.analytics_consent_buttons, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x2 before
     * any pass runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityAnalyticsConsentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: 0 is the root ConstraintLayout, 1 to 5 are the themed views, and 6 is the
        // button row from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityAnalyticsConsentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.Button) bindings[5]
            , (androidx.appcompat.widget.SwitchCompat) bindings[4]
            );
        // Clears the binding tag that each bound view carried so it could be found during mapping;
        // afterwards these tags hold null.
        this.analyticsConsentBody.setTag(null);
        this.analyticsConsentImage.setTag(null);
        this.analyticsConsentTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.trackingConfirm.setTag(null);
        this.trackingToggle.setTag(null);
        // Records this binding on the root view, then invalidateAll queues the first pass with bit
        // 0x2.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites instead of ORing, because 0x2 alone is enough to make the next pass
                // apply every theme value.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero mask means a pass is owed, whether it is 0x1, 0x2 or the initial
            // all-ones value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id is ignored and reported back as false, so the caller can tell that
        // it was not consumed.
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            // Sets the bit before requestRebind so the scheduled pass sees it;
            // notifyPropertyChanged tells listeners on this binding that the theme changed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because the constructor registered zero observable fields, so nothing here
        // ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and zeroed under the lock, so a setTheme that lands after this point
        // sets its bit afresh and gets another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int analyticsConsentBodyAnalyticsConsentBodyFontColour = 0;
        android.graphics.Typeface analyticsConsentBodyAnalyticsConsentBodyFont = null;
        android.graphics.drawable.Drawable analyticsConsentImageAnalyticsConsentHeaderImage = null;
        int analyticsConsentTitleAnalyticsConsentTitleFontColour = 0;
        android.graphics.Typeface analyticsConsentTitleAnalyticsConsentTitleFont = null;
        int mboundView0AnalyticsConsentBackgroundColour = 0;
        int trackingConfirmAnalyticsConsentCloseButtonBackgroundColour = 0;
        int trackingConfirmAnalyticsConsentCloseButtonTextColour = 0;
        android.graphics.Typeface trackingConfirmAnalyticsConsentCloseButtonFont = null;
        int trackingToggleAnalyticsConsentSwitchLabelFontColour = 0;
        android.graphics.Typeface trackingToggleAnalyticsConsentSwitchLabelFont = null;
        // Reads mTheme once, so both blocks below use the same theme even if setTheme runs in the
        // meantime.
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null theme the defaults above stay: for example, the body text colour is
                // applied as 0, which is fully transparent, and its typeface as null.
                if (theme != null) {
                    // read Theme.analytics_consent_body_font_colour
                    analyticsConsentBodyAnalyticsConsentBodyFontColour = theme.getAnalytics_consent_body_font_colour();
                    // read Theme.analytics_consent_body_font
                    analyticsConsentBodyAnalyticsConsentBodyFont = theme.getAnalytics_consent_body_font();
                    // read Theme.analytics_consent_header_image
                    analyticsConsentImageAnalyticsConsentHeaderImage = theme.getAnalytics_consent_header_image();
                    // read Theme.analytics_consent_title_font_colour
                    analyticsConsentTitleAnalyticsConsentTitleFontColour = theme.getAnalytics_consent_title_font_colour();
                    // read Theme.analytics_consent_title_font
                    analyticsConsentTitleAnalyticsConsentTitleFont = theme.getAnalytics_consent_title_font();
                    // read Theme.analytics_consent_background_colour
                    mboundView0AnalyticsConsentBackgroundColour = theme.getAnalytics_consent_background_colour();
                    // read Theme.analytics_consent_close_button_background_colour
                    trackingConfirmAnalyticsConsentCloseButtonBackgroundColour = theme.getAnalytics_consent_close_button_background_colour();
                    // read Theme.analytics_consent_close_button_tint_colour
                    trackingConfirmAnalyticsConsentCloseButtonTextColour = theme.getAnalytics_consent_close_button_tint_colour();
                    // read Theme.analytics_consent_close_button_font
                    trackingConfirmAnalyticsConsentCloseButtonFont = theme.getAnalytics_consent_close_button_font();
                    // read Theme.analytics_consent_switch_label_font_colour
                    trackingToggleAnalyticsConsentSwitchLabelFontColour = theme.getAnalytics_consent_switch_label_font_colour();
                    // read Theme.analytics_consent_switch_label_font
                    trackingToggleAnalyticsConsentSwitchLabelFont = theme.getAnalytics_consent_switch_label_font();
                }
        }
        // Mask 0x3 covers both setTheme (0x1) and invalidateAll (0x2); for example, the mask 0x2
        // left by the constructor still restyles every view.
        if ((dirtyFlags & 0x3L) != 0) {

            this.analyticsConsentBody.setTextColor(analyticsConsentBodyAnalyticsConsentBodyFontColour);
            this.analyticsConsentBody.setTypeface(analyticsConsentBodyAnalyticsConsentBodyFont);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.analyticsConsentImage, analyticsConsentImageAnalyticsConsentHeaderImage);
            this.analyticsConsentTitle.setTextColor(analyticsConsentTitleAnalyticsConsentTitleFontColour);
            this.analyticsConsentTitle.setTypeface(analyticsConsentTitleAnalyticsConsentTitleFont);
            // convertColorToDrawable wraps the int colour in a ColorDrawable, because
            // setBackground takes a Drawable.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(mboundView0AnalyticsConsentBackgroundColour));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.trackingConfirm, androidx.databinding.adapters.Converters.convertColorToDrawable(trackingConfirmAnalyticsConsentCloseButtonBackgroundColour));
            this.trackingConfirm.setTypeface(trackingConfirmAnalyticsConsentCloseButtonFont);
            this.trackingConfirm.setTextColor(trackingConfirmAnalyticsConsentCloseButtonTextColour);
            this.trackingToggle.setTypeface(trackingToggleAnalyticsConsentSwitchLabelFont);
            this.trackingToggle.setTextColor(trackingToggleAnalyticsConsentSwitchLabelFontColour);
        }
    }
}
