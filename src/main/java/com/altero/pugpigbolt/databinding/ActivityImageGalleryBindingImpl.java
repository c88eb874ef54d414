/*
 * Applies the bindable BoltTheme to the activity_image_gallery layout by setting the root
 * ConstraintLayout's background to the theme's content background colour. setTheme and
 * invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings clears those bits
 * under a lock and restyles the root when any was set. The constructor maps the views once and
 * forces an initial pass.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ViewPager;

public class ActivityImageGalleryBindingImpl extends ActivityImageGalleryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imagepager, 1);
        sViewsWithIds.put(R.id.mini_audio_player, 2);
    }

    public ActivityImageGalleryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: root, image pager and mini audio player.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityImageGalleryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ViewPager) bindings[1]
            , (FrameLayout) bindings[2]
            , (ConstraintLayout) bindings[0]
            );
        // Clears the root's binding tag after mapping; setRootTag then links the root back to this
        // binding.
        this.webviewParent.setTag(null);
        setRootTag(root);
        // Sets flag 0x2 so the background is applied on the first pass even without a theme.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x2, which the 0x3 mask in executeBindings still
                // catches.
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
     * Only BR.theme is recognised; other ids return false without side effects.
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
     * The theme is stored before flag 0x1 is raised, so the rebind sees it; observers of BR.theme
     * are notified after.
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
        // Always false since no observable fields are registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and resets the flags atomically, so a theme change during the pass schedules
            // another pass instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int themeContentBackgroundColour = 0;
        BoltTheme theme = mTheme;

        // Both flags fall within 0x3, so either setTheme (1) or invalidateAll (2) recomputes the
        // colour.
        if ((dirtyFlags & 0x3L) != 0) {
            if (theme != null) {
                themeContentBackgroundColour = theme.getContent_backgroundColour();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // A null theme leaves the colour at 0, producing a transparent background.
            ViewBindingAdapter.setBackground(this.webviewParent, Converters.convertColorToDrawable(themeContentBackgroundColour));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
