/*
 * Applies the theme's timeline background image, scale type, visibility and background colour. The
 * constructor fills seven slots: 0 to 2 are found by binding tag (the root LinearLayout, a
 * FrameLayout and the background image), and 3 to 6 by the ids in sViewsWithIds. setTheme sets
 * dirty bit 0x1 and invalidateAll sets 0x2. executeBindings clears both under the lock, reads the
 * four theme values when the theme is not null and writes them to the image and the root.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentTimelinegroupBindingImpl extends FragmentTimelinegroupBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id maps to a fixed slot: loading indicator 3, error view 4, tab bar 5, pager 6.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.loading_indicator, 3);
        sViewsWithIds.put(R.id.timelinegroup_error, 4);
        sViewsWithIds.put(R.id.tabbar, 5);
        sViewsWithIds.put(R.id.viewpager, 6);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.FrameLayout mboundView1;

    public FragmentTimelinegroupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots, numbered 0 to 6, matching the indices used in the constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentTimelinegroupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: the error view is slot 4 but is passed after
        // the tab bar in slot 5.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.view.View) bindings[3]
            , (com.google.android.material.tabs.TabLayout) bindings[5]
            , (android.view.View) bindings[4]
            , (com.altero.pugpigbolt.ui.views.ViewPager) bindings[6]
            );
        // Only the views found by tag, in slots 0 to 2, have their tags reset; the id-found views
        // keep theirs.
        this.backgroundImage.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Bit 0x2 guarantees a first bind even when no theme has been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Only BR.theme is accepted; a value of another type throws ClassCastException.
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
            // Taking and clearing the flags under the lock means a setTheme arriving mid-pass sets
            // a new bit and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        int timelineBackgroundImageVisible = 0;
        android.graphics.drawable.Drawable timelineBackgroundImage = null;
        android.widget.ImageView.ScaleType timelineBackgroundImageScaleType = null;
        int timelineBackgroundColour = 0;

        // Mask 0x3 matches either the theme bit or the invalidate bit, e.g. flags 0x1 after
        // setTheme gives 1 & 0x3 = 1.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null theme, visibility stays 0, which equals View.VISIBLE, the image and
                // scale type stay null, and the colour stays 0.
                if (theme != null) {
                    // read theme.timeline_backgroundImageVisible
                    timelineBackgroundImageVisible = theme.getTimeline_backgroundImageVisible();
                    // read theme.timeline_backgroundImage
                    timelineBackgroundImage = theme.getTimeline_backgroundImage();
                    // read theme.timeline_backgroundColour
                    timelineBackgroundColour = theme.getTimeline_backgroundColour();
                    // read theme.timeline_backgroundImageScaleType
                    timelineBackgroundImageScaleType = theme.getTimeline_backgroundImageScaleType();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The image, its scale type and its visibility all come from the theme; the root's
            // background comes from the colour below.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.backgroundImage, timelineBackgroundImage);
            this.backgroundImage.setScaleType(timelineBackgroundImageScaleType);
            // The theme's int is passed straight to setVisibility, so it has to be one of
            // View.VISIBLE, INVISIBLE or GONE.
            this.backgroundImage.setVisibility(timelineBackgroundImageVisible);
            // The root LinearLayout's background is the timeline colour wrapped in a
            // ColorDrawable.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(timelineBackgroundColour));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
