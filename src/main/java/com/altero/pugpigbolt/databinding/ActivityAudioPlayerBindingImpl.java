/*
 * Applies the audio player screen's theme to its root LinearLayout and toolbar using a dirty-mask
 * rebind cycle: setTheme sets bit 0x1, invalidateAll sets 0x2, and executeBindings consumes both
 * under the object lock. Only two theme values are read: a background colour for the root view and
 * a tint colour used as the toolbar's title text colour. The FrameLayout container in slot 2 has
 * no binding expression and is never touched.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivityAudioPlayerBindingImpl extends ActivityAudioPlayerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The container is found by id and gets slot 2, while slots 0 and 1 hold the root and the
        // toolbar.
        sViewsWithIds.put(R.id.containerView, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityAudioPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: root (0), toolbar (1) and container (2).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityAudioPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.Toolbar) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x2, and because the constructor calls this, the
                // first pass always applies the theme values.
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
        // Only BR.theme is accepted; any other id changes nothing and returns false.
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
            // Sets the bit before the rebind request so the pass that the request triggers sees
            // it.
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
            // Taking and zeroing the mask under the lock lets a setTheme that arrives during a
            // pass schedule a further pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int mboundView0AudioplayerToolbarBackgroundColour = 0;
        int toolbarAudioplayerToolbarTintColour = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        if ((dirtyFlags & 0x3L) != 0) {



                // Without a theme both colours stay 0, so the root background becomes a
                // transparent ColorDrawable and the title colour is set to 0.
                if (theme != null) {
                    // read Theme.audioplayer_toolbar_backgroundColour
                    mboundView0AudioplayerToolbarBackgroundColour = theme.getAudioplayer_toolbar_backgroundColour();
                    // read Theme.audioplayer_toolbar_tintColour
                    toolbarAudioplayerToolbarTintColour = theme.getAudioplayer_toolbar_tintColour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(mboundView0AudioplayerToolbarBackgroundColour));
            // android.widget.Toolbar exists only from API 21, so on older devices the title colour
            // is skipped while the root background is still set.
            if (getBuildSdkInt() >= 21) {
                this.toolbar.setTitleTextColor(toolbarAudioplayerToolbarTintColour);
            }
        }
    }
}
