/*
 * Applies BoltTheme colours, fonts and button backgrounds to the subscribe screen: the title,
 * subtitle, notes label, sign-in and cancel buttons, and the root layout. Construction maps seven
 * view slots, clears the binding tags and requests a full refresh, and setTheme raises a theme bit
 * and requests another pass. executeBindings takes and clears the dirty bits under the lock, reads
 * every theme property once when a theme is present, and writes them all to the views in one
 * block. Bit 0x1 is the theme and 0x2 is a full refresh, and both share a single 0x3 mask.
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

public class ActivitySubscribeBindingImpl extends ActivitySubscribeBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the options container is found by id, in slot 6. Slots 0 to 5 are located through
    // binding tags in the layout.
    sViewsWithIds.put(R.id.subscribe_options, 6);
  }
  // views
  @NonNull
  private final android.widget.LinearLayout rootLayout;

  /**
   * All bits are set at first, so a pass counts as pending before invalidateAll narrows the value
   * to 0x2.
   */
  private long mDirtyFlags = -1L;
  public ActivitySubscribeBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Seven slots, indices 0 to 6.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ActivitySubscribeBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots 1 to 6 are passed to the superclass in a fixed order, so these casts must stay in step
    // with its constructor parameters. Slot 0, the root, is held here in rootLayout.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.LinearLayout) bindings[6]
        , (android.widget.Button) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    // Tags are cleared on slots 0 to 5 only; slot 6 is left untouched.
    this.rootLayout.setTag(null);
    this.subscribeCancelbutton.setTag(null);
    this.subscribeNotes.setTag(null);
    this.subscribeSigninbutton.setTag(null);
    this.subscribeSubtitle.setTag(null);
    this.subscribeTitle.setTag(null);
    // Registers this binding on the root view so that DataBindingUtil.getBinding can find it.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites any pending theme bit with 0x2, but the 0x3 mask in executeBindings still
        // covers it.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any remaining bit, including the starting -1, means a pass is pending.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Returns false for variables the layout does not declare. A value of the wrong type fails
      // at the cast.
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
        // The OR keeps an earlier 0x2, so the flags become 0x3 when both are pending.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.theme);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With zero local fields registered, nothing triggers a rebind from this path.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot, then clear, inside the lock, so a setTheme during binding raises a new bit and
      // schedules another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
    int theme_subscribe_cancel_button_tint_colour = 0;
    // The button backgrounds are Drawables taken from the theme as they are, unlike the root
    // background, whose int colour is wrapped later.
    android.graphics.drawable.Drawable theme_subscribe_cancel_button_background_colour = null;
    android.graphics.Typeface theme_subscribe_label_font = null;
    android.graphics.drawable.Drawable theme_subscribe_sign_in_button_background_colour = null;
    int theme_subscribe_label_colour = 0;
    int theme_subscribe_subtitle_colour = 0;
    int theme_subscribe_background_colour = 0;
    android.graphics.Typeface theme_subscribe_sign_in_button_font = null;
    int theme_subscribe_sign_in_button_tint_colour = 0;
    android.graphics.Typeface theme_subscribe_cancel_button_font = null;
    android.graphics.Typeface theme_subscribe_subtitle_font = null;
    android.graphics.Typeface theme_subscribe_title_font = null;
    int theme_subscribe_title_colour = 0;

    if ((dirtyFlags & 0x3L) != 0) {



        // With a null theme every int stays 0 and every Drawable and Typeface stays null. Those
        // defaults are still written below, so the text colours turn transparent and the buttons
        // lose their backgrounds.
        if (theme != null) {
          // read theme.subscribe_cancel_button_tint_colour
          theme_subscribe_cancel_button_tint_colour = theme.getSubscribe_cancel_button_tint_colour();
          // read theme.subscribe_cancel_button_background_colour
          theme_subscribe_cancel_button_background_colour = theme.getSubscribe_cancel_button_background_colour();
          // read theme.subscribe_sign_in_button_font
          theme_subscribe_sign_in_button_font = theme.getSubscribe_sign_in_button_font();
          // read theme.subscribe_label_font
          theme_subscribe_label_font = theme.getSubscribe_label_font();
          // read theme.subscribe_sign_in_button_background_colour
          theme_subscribe_sign_in_button_background_colour = theme.getSubscribe_sign_in_button_background_colour();
          // read theme.subscribe_label_colour
          theme_subscribe_label_colour = theme.getSubscribe_label_colour();
          // read theme.subscribe_subtitle_colour
          theme_subscribe_subtitle_colour = theme.getSubscribe_subtitle_colour();
          // read theme.subscribe_background_colour
          theme_subscribe_background_colour = theme.getSubscribe_background_colour();
          // read theme.subscribe_sign_in_button_tint_colour
          theme_subscribe_sign_in_button_tint_colour = theme.getSubscribe_sign_in_button_tint_colour();
          // read theme.subscribe_cancel_button_font
          theme_subscribe_cancel_button_font = theme.getSubscribe_cancel_button_font();
          // read theme.subscribe_subtitle_font
          theme_subscribe_subtitle_font = theme.getSubscribe_subtitle_font();
          // read theme.subscribe_title_font
          theme_subscribe_title_font = theme.getSubscribe_title_font();
          // read theme.subscribe_title_colour
          theme_subscribe_title_colour = theme.getSubscribe_title_colour();
        }
    }
    // Example: setTheme after construction leaves 0x3, and 0x3 & 0x3 is non-zero, so all thirteen
    // values are written in one go.
    if ((dirtyFlags & 0x3L) != 0) {

      // The background colour is an int, so it is wrapped in a ColorDrawable before it is set.
      androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.rootLayout, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_subscribe_background_colour));
      this.subscribeCancelbutton.setTextColor(theme_subscribe_cancel_button_tint_colour);
      androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.subscribeCancelbutton, theme_subscribe_cancel_button_background_colour);
      this.subscribeCancelbutton.setTypeface(theme_subscribe_cancel_button_font);
      // The notes text takes the theme's label colour and label font.
      this.subscribeNotes.setTextColor(theme_subscribe_label_colour);
      this.subscribeNotes.setTypeface(theme_subscribe_label_font);
      this.subscribeSigninbutton.setTextColor(theme_subscribe_sign_in_button_tint_colour);
      androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.subscribeSigninbutton, theme_subscribe_sign_in_button_background_colour);
      this.subscribeSigninbutton.setTypeface(theme_subscribe_sign_in_button_font);
      this.subscribeSubtitle.setTextColor(theme_subscribe_subtitle_colour);
      this.subscribeSubtitle.setTypeface(theme_subscribe_subtitle_font);
      this.subscribeTitle.setTextColor(theme_subscribe_title_colour);
      this.subscribeTitle.setTypeface(theme_subscribe_title_font);
    }
  }
  // dirty flag
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
