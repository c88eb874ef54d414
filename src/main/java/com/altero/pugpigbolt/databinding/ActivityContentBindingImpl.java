/*
 * Applies the bindable BoltTheme to the activity_content layout by setting the root FrameLayout's
 * background from the theme's content background colour. setTheme or invalidateAll marks a bit in
 * mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits under a
 * lock and restyles the root if any are set. The constructor resolves all view references once and
 * forces an initial pass through invalidateAll.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ViewPager;

public class ActivityContentBindingImpl extends ActivityContentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.video_background, 1);
        sViewsWithIds.put(R.id.appbar, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.viewpager, 4);
        sViewsWithIds.put(R.id.mini_audio_player, 5);
    }
    /**
     * Root FrameLayout of the layout and the only view this binding restyles.
     */
    @NonNull
    private final FrameLayout mboundView0;

    public ActivityContentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 6 slots, the root plus the five ids listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppBarLayout) bindings[2]
            , (FrameLayout) bindings[5]
            , (Toolbar) bindings[3]
            , (FrameLayout) bindings[1]
            , (ViewPager) bindings[4]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        // Once the root is mapped its binding tag is no longer needed, so it is cleared before
        // setRootTag links the root back to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the 0x2 flag so the first pass applies the theme even when setTheme is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, but 0x2 alone still falls inside the 0x3 mask
                // checked in executeBindings.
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

    /**
     * Only BR.theme is accepted; any other id returns false and changes nothing, and a value that
     * is not a BoltTheme fails the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.theme == variableId) {
            setTheme((BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the value before raising flag 0x1, so a pass triggered by requestRebind reads the new
     * theme; notifyPropertyChanged tells observers of BR.theme.
     */
    public void setTheme(@Nullable BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false because no observable fields are registered, the local field count being 0.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so a setTheme during this pass raises a
            // fresh bit and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int themeContentBackgroundColour = 0;
        BoltTheme theme = mTheme;

        // Either flag triggers an update: after invalidateAll 0x2 & 0x3 is 2, after setTheme 0x1 &
        // 0x3 is 1.
        if ((dirtyFlags & 0x3L) != 0) {
            if (theme != null) {
                themeContentBackgroundColour = theme.getContent_backgroundColour();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null theme the colour stays 0, which gives a fully transparent ColorDrawable
            // and removes any visible background.
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(themeContentBackgroundColour));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
