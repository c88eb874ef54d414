/*
 * Applies the bindable BoltTheme to the activity_custom_settings layout. It gives the clear-cache
 * and force-crash buttons the theme's sign-in button background and text colour, and gives the
 * toolbar its background and title colours. Both setTheme and invalidateAll raise bits in
 * mDirtyFlags and request a rebind. executeBindings reads and clears those bits under a lock, then
 * writes every themed property in one block. The constructor maps the views once, clears their
 * binding tags and forces a first pass.
 */
package com.altero.pugpigbolt.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public class ActivityCustomSettingsBindingImpl extends ActivityCustomSettingsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.configuration_mode, 4);
        sViewsWithIds.put(R.id.log_level_selection, 5);
        sViewsWithIds.put(R.id.mini_audio_player, 6);
    }
    /**
     * Root LinearLayout; it receives no themed properties and is kept only to clear its tag.
     */
    @NonNull
    private final LinearLayout mboundView0;

    public ActivityCustomSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Requests 7 slots, covering the root, the three tagged views and the three id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityCustomSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[2]
            , (SwitchCompat) bindings[4]
            , (Button) bindings[3]
            , (Spinner) bindings[5]
            , (FrameLayout) bindings[6]
            , (Toolbar) bindings[1]
            );
        // The tagged views bound to theme values have their binding tags cleared after mapping,
        // since their references are now held in fields.
        this.clearCache.setTag(null);
        this.forceCrash.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        // Raises flag 0x2 so the buttons and toolbar are themed on the first pass even with no
        // theme set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; 0x2 still passes the 0x3 test in executeBindings.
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
     * Returns true only for BR.theme; any other id is ignored and reports false.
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
     * The field is written before the 0x1 bit is set, so the rebind that follows reads this theme,
     * and observers of BR.theme are then notified.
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
        // No observable fields are tracked, so field changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot then clear under the same lock: a setTheme racing with this pass sets a new
            // bit rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BoltTheme theme = mTheme;
        // Defaults used when the theme is null: a null background drawable and colour 0 for both
        // text and toolbar colours.
        Drawable themeSignInButtonBackground = null;
        int themeSignInButtonTextColour = 0;
        int themeSettingsToolbarTintColour = 0;
        int themeSettingsToolbarBackgroundColour = 0;

        // Any set flag recomputes all four values, since both flags share the 0x3 mask; 0x1 gives
        // 1 and 0x2 gives 2, both non-zero.
        if ((dirtyFlags & 0x3L) != 0) {
            if (theme != null) {
                themeSignInButtonTextColour = theme.getSign_in_sign_in_button_text_colour();
                themeSettingsToolbarTintColour = theme.getSettings_toolbar_tintColour();
                // Unlike the other values this one is already a Drawable, so it is passed to the
                // buttons without conversion.
                themeSignInButtonBackground = theme.getSign_in_sign_in_button_background_colour();
                themeSettingsToolbarBackgroundColour = theme.getSettings_toolbar_backgroundColour();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Both buttons get the same background and text colour, so changing the sign-in button
            // theme values also restyles them.
            ViewBindingAdapter.setBackground(this.clearCache, themeSignInButtonBackground);
            this.clearCache.setTextColor(themeSignInButtonTextColour);
            ViewBindingAdapter.setBackground(this.forceCrash, themeSignInButtonBackground);
            this.forceCrash.setTextColor(themeSignInButtonTextColour);
            // The toolbar background is a plain colour wrapped in a ColorDrawable; a null theme
            // gives colour 0, which is transparent.
            ViewBindingAdapter.setBackground(this.toolbar, Converters.convertColorToDrawable(themeSettingsToolbarBackgroundColour));
            this.toolbar.setTitleTextColor(themeSettingsToolbarTintColour);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
