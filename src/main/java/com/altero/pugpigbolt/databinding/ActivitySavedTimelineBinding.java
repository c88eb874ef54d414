/*
 * Base binding for the saved-timeline layout: it exposes six views found in it and a bindable
 * theme. It provides static inflate and bind helpers keyed to that layout. Subclasses implement
 * setTheme so a new theme reaches the views; getTheme only returns the last value set, which is
 * null until one is given.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

@SuppressWarnings("unchecked")
public abstract class ActivitySavedTimelineBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final FrameLayout miniAudioPlayer;

  @NonNull
  public final FrameLayout timelineContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout videoBackground;

  @NonNull
  public final LinearLayout webviewParent;

  @Bindable
  protected BoltTheme mTheme;

  protected ActivitySavedTimelineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backgroundImage, FrameLayout miniAudioPlayer, FrameLayout timelineContainer,
      Toolbar toolbar, FrameLayout videoBackground, LinearLayout webviewParent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundImage = backgroundImage;
    this.miniAudioPlayer = miniAudioPlayer;
    this.timelineContainer = timelineContainer;
    this.toolbar = toolbar;
    this.videoBackground = videoBackground;
    this.webviewParent = webviewParent;
  }

  /**
   * The subclass's version stores the theme, marks it dirty, notifies BR.theme observers and
   * requests a rebind.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ActivitySavedTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates using the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySavedTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_saved_timeline into a new binding; with attachToRoot false, the parent
    // only provides layout params.
    return ViewDataBinding.<ActivitySavedTimelineBinding>inflateInternal(inflater, R.layout.activity_saved_timeline, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySavedTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySavedTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the form above but with no parent, so the inflated view is not attached anywhere.
    return ViewDataBinding.<ActivitySavedTimelineBinding>inflateInternal(inflater, R.layout.activity_saved_timeline, null, false, component);
  }

  public static ActivitySavedTimelineBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySavedTimelineBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds to a view already inflated from activity_saved_timeline; the cast relies on the
    // library mapping that layout to this class.
    return (ActivitySavedTimelineBinding)bind(component, view, R.layout.activity_saved_timeline);
  }
}
