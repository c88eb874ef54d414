/*
 * Its only themed effect is the outer frame's background, which it takes from the theme's timeline
 * background colour. The constructor maps seven views into slots, marks a full refresh and
 * requests a pass, and setTheme raises the theme bit and requests another. executeBindings takes
 * and clears the dirty bits under the lock. It sets the background when either the theme bit 0x1
 * or the refresh bit 0x2 is present.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivityTabcontainerBindingImpl extends ActivityTabcontainerBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // All six inner views are found by id, in slots 1 to 6. Only the root, in slot 0, comes from
    // its binding tag.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar_frame, 1);
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.toolbar_custom_view, 3);
    sViewsWithIds.put(R.id.contentview, 4);
    sViewsWithIds.put(R.id.mini_audio_player, 5);
    sViewsWithIds.put(R.id.navigationbar, 6);
  }

  /**
   * Every bit is set at the start, so a pass counts as pending until the first executeBindings
   * clears it.
   */
  private long mDirtyFlags = -1L;
  public ActivityTabcontainerBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ActivityTabcontainerBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The arguments follow the superclass parameter order rather than slot order: for example,
    // slot 4 is the content view and slot 0 is the outer frame.
    super(bindingComponent, root, 0
        , (android.widget.FrameLayout) bindings[4]
        , (android.widget.FrameLayout) bindings[5]
        , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[6]
        , (android.widget.LinearLayout) bindings[0]
        , (androidx.appcompat.widget.Toolbar) bindings[2]
        , (android.widget.FrameLayout) bindings[3]
        , (android.widget.FrameLayout) bindings[1]
        );
    // Only the root's tag is cleared, since the other views were matched by id.
    this.outerFrame.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The assignment drops a pending theme bit, but 0x2 still passes the 0x3 mask.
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
      // Returns false for ids the layout does not declare. A value of another type fails at the
      // cast.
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
        // The OR preserves a pending 0x2, giving 0x3 when both bits are set.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.theme);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // There are zero observable local fields, so there is never a field change to handle.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Reading and clearing together under the lock means a concurrent setTheme leaves a new bit
    // for a later pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
    int theme_timeline_backgroundColour = 0;

    if ((dirtyFlags & 0x3L) != 0) {



        // A null theme leaves the colour at 0, which is transparent, so the outer frame gets a
        // transparent background.
        if (theme != null) {
          // read theme.timeline_backgroundColour
          theme_timeline_backgroundColour = theme.getTimeline_backgroundColour();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.outerFrame, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_timeline_backgroundColour));
    }
  }
  // dirty flag
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
