/*
 * Ties one BoltTheme variable to the content fragment's views. setTheme stores the theme and marks
 * it dirty, and the binding framework later runs executeBindings, which copies the theme's
 * background image, scale type, visibility and colour onto the image view and the root frame.
 * Dirty state lives in mDirtyFlags and is only touched while synchronized on this: bit 0x1 means
 * the theme changed and bit 0x2 means a full invalidation. The constructor must end with
 * invalidateAll so the first pass applies values even before any theme is set.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

/**
 * Applies the content background from the theme: the image, its scale type and visibility, and
 * the layout's background colour.
 */
public class FragmentContentBindingImpl extends FragmentContentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The numbers are slots in the array that mapBindings fills, and the private constructor
        // reads each view back from the same slot, so both must change together. Slots 0 and 1,
        // the root frame and the background image, have no entry because they carry expressions
        // and are found by binding tag.
        sViewsWithIds.put(R.id.content_view, 2);
        sViewsWithIds.put(R.id.webview, 3);
        sViewsWithIds.put(R.id.loading_indicator, 4);
        sViewsWithIds.put(R.id.advert_container, 5);
        sViewsWithIds.put(R.id.paywall_banner_container, 6);
        sViewsWithIds.put(R.id.paywall_container, 7);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the slot count, one more than the highest slot, 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[7]
            , (android.webkit.WebView) bindings[3]
            );
        this.backgroundImage.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last, after every view field is assigned, so the scheduled pass can write to them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x2 alone still passes the 0x3 test in executeBindings,
                // so every theme-driven property is reapplied.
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
        // Only the theme id is accepted, and any other id returns false so the caller knows
        // nothing was set. A theme value of another type throws ClassCastException at the cast.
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
        // Listeners of the bindable theme property hear about the change now, but the views change
        // only when the scheduled executeBindings runs.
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
        // Snapshot and clear in one locked step. A setTheme that arrives during this pass sets a
        // fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        int contentBackgroundImageVisible = 0;
        android.graphics.drawable.Drawable contentBackgroundImage = null;
        android.widget.ImageView.ScaleType contentBackgroundImageScaleType = null;
        int contentBackgroundColour = 0;

        // Example: after setTheme only, dirtyFlags is 0x1, and 0x1 & 0x3 = 0x1, so the theme is
        // read. After invalidateAll it is 0x2, also non-zero.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null theme the defaults stand: visibility 0, which is View.VISIBLE, no
                // drawable, and colour 0, which becomes a transparent background.
                if (theme != null) {
                    // read theme.content_backgroundImageVisible
                    contentBackgroundImageVisible = theme.getContent_backgroundImageVisible();
                    // read theme.content_backgroundImage
                    contentBackgroundImage = theme.getContent_backgroundImage();
                    // read theme.content_backgroundColour
                    contentBackgroundColour = theme.getContent_backgroundColour();
                    // read theme.content_backgroundImageScaleType
                    contentBackgroundImageScaleType = theme.getContent_backgroundImageScaleType();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.backgroundImage, contentBackgroundImage);
            this.backgroundImage.setScaleType(contentBackgroundImageScaleType);
            this.backgroundImage.setVisibility(contentBackgroundImageVisible);
            // The int colour is wrapped in a drawable because setBackground takes a Drawable.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(contentBackgroundColour));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
