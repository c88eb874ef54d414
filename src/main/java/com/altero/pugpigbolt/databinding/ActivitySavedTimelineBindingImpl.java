/*
 * Pushes the theme's saved-screen values onto the saved-timeline layout: the background image's
 * drawable, scale type and visibility, the root frame's colour, and the toolbar's background and
 * title colours. setTheme or invalidateAll sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears the bits under the lock, reads six values from the theme
 * once and applies them. The remaining views are located only so the base class can expose them.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public class ActivitySavedTimelineBindingImpl extends ActivitySavedTimelineBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // These fill slots 3 to 6 of the bindings array. Slots 0 to 2 (the root, the background
        // image and the toolbar) carry expressions and are found by their binding tags instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.webview_parent, 3);
        sViewsWithIds.put(R.id.timeline_container, 4);
        sViewsWithIds.put(R.id.mini_audio_player, 5);
        sViewsWithIds.put(R.id.video_background, 6);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivitySavedTimelineBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots are needed: root, background image, toolbar and the four ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivitySavedTimelineBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[3]
            );
        // Only views carrying expressions had lookup tags, so only these three get their tags
        // cleared.
        this.backgroundImage.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        // Leaves a full rebind pending, so the first pass applies the theme values even without a
        // setTheme call.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the full-invalidate flag; it overwrites rather than joins earlier
                // bits, which is harmless because both bits trigger the same work.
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
        // Any id other than theme is turned away with false.
        if (BR.theme == variableId) {
            setTheme((BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTheme(@Nullable BoltTheme Theme) {
        // The theme is stored before the flag is marked, so the rebind requested below reads this
        // value. Repeated calls before that rebind merge into one pass with the last theme.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding learn that theme changed before the views are refreshed.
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
        synchronized(this) {
            // Copying and zeroing the flags together under the lock lets a concurrent setTheme set
            // a new bit that triggers another pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BoltTheme theme = mTheme;
        int savedToolbarBackgroundColourThemeGet = 0;
        android.widget.ImageView.ScaleType savedBackgroundImageScaleTypeThemeGet = null;
        int themeSavedBackgroundImageVisible = 0;
        int savedBackgroundColourThemeGet = 0;
        int savedToolbarTintColourThemeGet = 0;
        android.graphics.drawable.Drawable themeSavedBackgroundImage = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null theme the colours and the visibility stay 0 and the drawable stays
                // null, so the image shows nothing.
                if (theme != null) {
                    // read theme.saved_backgroundImageScaleType
                    savedBackgroundImageScaleTypeThemeGet = theme.getSaved_backgroundImageScaleType();
                    // read theme.saved_toolbar_backgroundColour
                    savedToolbarBackgroundColourThemeGet = theme.getSaved_toolbar_backgroundColour();
                    // read theme.saved_backgroundImageVisible
                    themeSavedBackgroundImageVisible = theme.getSaved_backgroundImageVisible();
                    // read theme.saved_backgroundColour
                    savedBackgroundColourThemeGet = theme.getSaved_backgroundColour();
                    // read theme.saved_toolbar_tintColour
                    savedToolbarTintColourThemeGet = theme.getSaved_toolbar_tintColour();
                    // read theme.saved_backgroundImage
                    themeSavedBackgroundImage = theme.getSaved_backgroundImage();
                }
        }
        // The 0x3 mask covers both the theme bit and the full-invalidate bit, so either one
        // reapplies all six values.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.backgroundImage, themeSavedBackgroundImage);
            this.backgroundImage.setScaleType(savedBackgroundImageScaleTypeThemeGet);
            // The theme value goes straight to setVisibility, so it must be View.VISIBLE,
            // INVISIBLE or GONE; the default of 0 is View.VISIBLE.
            this.backgroundImage.setVisibility(themeSavedBackgroundImageVisible);
            // convertColorToDrawable wraps the int in a ColorDrawable, so a colour of 0 gives a
            // fully transparent background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(savedBackgroundColourThemeGet));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(savedToolbarBackgroundColourThemeGet));
            this.toolbar.setTitleTextColor(savedToolbarTintColourThemeGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
