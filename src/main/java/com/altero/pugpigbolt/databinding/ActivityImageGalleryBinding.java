/*
 * Holds typed references to the activity_image_gallery layout's image view pager, mini audio
 * player and the ConstraintLayout root, along with a bindable BoltTheme. The static inflate and
 * bind methods create or attach an instance via ViewDataBinding. The concrete subclass applies the
 * theme to the root when setTheme triggers a rebind.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ViewPager;

public abstract class ActivityImageGalleryBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager imagepager;

  @NonNull
  public final FrameLayout miniAudioPlayer;

  /**
   * Named webviewParent, yet in this binding it is the layout's root view and the view the theme
   * colours.
   */
  @NonNull
  public final ConstraintLayout webviewParent;

  /**
   * Holds the assigned theme for getTheme; remains null until the subclass setTheme stores a
   * value.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Receives views already found in the inflated tree; after construction the references never
   * change.
   */
  protected ActivityImageGalleryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager imagepager, FrameLayout miniAudioPlayer, ConstraintLayout webviewParent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imagepager = imagepager;
    this.miniAudioPlayer = miniAudioPlayer;
    this.webviewParent = webviewParent;
  }

  /**
   * Implementations defer styling to the next binding pass instead of touching views here.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * Delegates with the default binding component; root may be null only when attachToRoot is
   * false.
   */
  @NonNull
  public static ActivityImageGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityImageGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Fixed to R.layout.activity_image_gallery, matching the three view fields.
    return ViewDataBinding.<ActivityImageGalleryBinding>inflateInternal(inflater, R.layout.activity_image_gallery, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityImageGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, leaving the caller to place the root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityImageGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityImageGalleryBinding>inflateInternal(inflater, R.layout.activity_image_gallery, null, false, component);
  }

  /**
   * Binds an existing activity_image_gallery view rather than inflating a new one.
   */
  public static ActivityImageGalleryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityImageGalleryBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityImageGalleryBinding)bind(component, view, R.layout.activity_image_gallery);
  }
}
