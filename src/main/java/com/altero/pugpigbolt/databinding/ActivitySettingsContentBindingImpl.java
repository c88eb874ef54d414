/*
 * Applies three theme colours to the settings-content screen: the root frame background, the
 * toolbar background and the toolbar title text. Theme changes and full invalidations set bits in
 * mDirtyFlags and request a rebind. executeBindings swaps the bits out under the lock, reads the
 * theme once and writes the colours. The WebView, its parent, the mini audio player and the video
 * frame are only located for the base class.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public class ActivitySettingsContentBindingImpl extends ActivitySettingsContentBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // These fill slots 2 to 5 of the bindings array; the root (slot 0) and the toolbar (slot
        // 1) are found by their binding tags because they carry expressions.
        sViewsWithIds.put(R.id.webview_parent, 2);
        sViewsWithIds.put(R.id.webview, 3);
        sViewsWithIds.put(R.id.mini_audio_player, 4);
        sViewsWithIds.put(R.id.video_background, 5);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivitySettingsContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots are needed: root, toolbar and the four ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivitySettingsContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.FrameLayout) bindings[5]
            , (android.webkit.WebView) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clearing the lookup tags on the two bound views and tagging root with this binding lets
        // DataBindingUtil return it for that view later.
        this.toolbar.setTag(null);
        setRootTag(root);
        // Leaves a full rebind pending, so the colours are applied on the first pass even if no
        // theme is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means "rebind everything"; executeBindings handles it exactly like a
                // theme change.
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
        // The rebind requested below reads mTheme when it runs, so several quick setTheme calls
        // produce one pass with the last value.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers are told theme changed before the views themselves are refreshed.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched (local field count 0), so field changes never dirty
        // this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags in one locked step keeps a setTheme that arrives
            // mid-update from being lost, because it sets a new bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BoltTheme theme = mTheme;
        int settingsToolbarTintColourThemeGet = 0;
        int settingsBackgroundColourThemeGet = 0;
        int settingsToolbarBackgroundColourThemeGet = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null theme all three colours stay 0. For example, the root and the
                // toolbar get a transparent ColorDrawable and the title text becomes transparent.
                if (theme != null) {
                    // read theme.settings_toolbar_tintColour
                    settingsToolbarTintColourThemeGet = theme.getSettings_toolbar_tintColour();
                    // read theme.settings_backgroundColour
                    settingsBackgroundColourThemeGet = theme.getSettings_backgroundColour();
                    // read theme.settings_toolbar_backgroundColour
                    settingsToolbarBackgroundColourThemeGet = theme.getSettings_toolbar_backgroundColour();
                }
        }
        // Bit 0x1 (theme) or 0x2 (full invalidate) reapplies all three colours, since the 0x3 mask
        // covers both.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(settingsBackgroundColourThemeGet));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(settingsToolbarBackgroundColourThemeGet));
            this.toolbar.setTitleTextColor(settingsToolbarTintColourThemeGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
