/*
 * Paints the scroll area and the toolbar of activity_sub_setting from the current BoltTheme. The
 * constructor maps the inflated views into five slots, clears their binding tags and marks a full
 * refresh. setTheme raises a dirty bit and requests a rebind. The library later calls
 * executeBindings, which copies and clears the dirty bits under the lock and pushes the theme
 * colours onto the views. Bit 0x1 means the theme changed and bit 0x2 means a full refresh.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivitySubSettingBindingImpl extends ActivitySubSettingBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // These views are found by id rather than by binding tag: slot 3 is the container and slot 4
    // is the mini audio player. Slots 0 to 2 come from tags in the layout.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.container, 3);
    sViewsWithIds.put(R.id.mini_audio_player, 4);
  }
  // views
  @NonNull
  private final LinearLayout rootLayout;
  @NonNull
  private final androidx.core.widget.NestedScrollView mboundView2;

  /**
   * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
   * invalidateAll narrows the value to 0x2.
   */
  private long mDirtyFlags = -1L;
  public ActivitySubSettingBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Five slots, indices 0 to 4, matching the highest index used below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private ActivitySubSettingBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Zero local observable fields are declared. The toolbar is slot 1, while the container and
    // the mini player are the id-mapped slots 3 and 4.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.FrameLayout) bindings[4]
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    // Clearing the tags removes the binding markers, so they do not linger as the views' tags.
    this.rootLayout.setTag(null);
    this.mboundView2 = (androidx.core.widget.NestedScrollView) bindings[2];
    this.mboundView2.setTag(null);
    this.toolbar.setTag(null);
    // Registers this binding on the root view so that DataBindingUtil.getBinding can find it.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, so a pending theme bit is dropped. The 0x2 bit alone still
        // passes the 0x3 mask, so every view is rebound anyway.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any non-zero value, including the starting -1, counts as a pending pass.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Unknown ids return false so the caller can tell that the layout has no such variable. A
      // value that is not a BoltTheme throws ClassCastException at the cast.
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
        // The OR keeps a pending 0x2 from invalidateAll, so after both calls the flags are 0x3.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.theme);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so there is nothing here to react to.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking the snapshot and clearing it under the lock means a setTheme that arrives during
    // binding sets a fresh bit and gets its own pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
    int theme_settings_toolbar_tintColour = 0;
    int theme_settings_backgroundColour = 0;
    int theme_settings_toolbar_backgroundColour = 0;

    if ((dirtyFlags & 0x3L) != 0) {



        // With a null theme the three colours stay 0, a fully transparent ARGB value. Both
        // backgrounds and the title text then become transparent.
        if (theme != null) {
          // read theme.settings_toolbar_tintColour
          theme_settings_toolbar_tintColour = theme.getSettings_toolbar_tintColour();
          // read theme.settings_backgroundColour
          theme_settings_backgroundColour = theme.getSettings_backgroundColour();
          // read theme.settings_toolbar_backgroundColour
          theme_settings_toolbar_backgroundColour = theme.getSettings_toolbar_backgroundColour();
        }
    }
    // Uses the same 0x3 mask as the read step, so either a theme change or a full refresh triggers
    // it. Example: flags 0x1 & 0x3 = 0x1, so the views are updated, while flags 0 skip both
    // blocks.
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView2, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_settings_backgroundColour));
      // The int colour is wrapped in a ColorDrawable because setBackground takes a Drawable.
      androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_settings_toolbar_backgroundColour));
      this.toolbar.setTitleTextColor(theme_settings_toolbar_tintColour);
    }
  }
  // dirty flag
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
