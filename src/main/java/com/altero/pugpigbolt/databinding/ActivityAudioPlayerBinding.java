/*
 * Binds the activity_audio_player layout to typed view fields and a theme. Every inflate and bind
 * overload ends in a ViewDataBinding call with R.layout.activity_audio_player; the overloads
 * without a component first fill in DataBindingUtil.getDefaultComponent(). The constructor sets
 * the two views once, and getTheme reads mTheme back, while a concrete subclass decides how
 * setTheme stores and applies it.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Holds the views of activity_audio_player plus the BoltTheme that styles them. The toolbar is the
 * platform android.widget.Toolbar, as AudioPlayerActivity hands it to setActionBar.
 */
public abstract class ActivityAudioPlayerBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout containerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Backing field of the bindable "theme" property; getTheme returns it as is, so it may be null.
   */
  @Bindable
  protected BoltTheme mTheme;

  protected ActivityAudioPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout containerView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerView = containerView;
    this.toolbar = toolbar;
  }

  /**
   * Left abstract, so the concrete subclass chooses how the theme is stored and pushed into the
   * views.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ActivityAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload, using the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters and the returned root view
    // is not added to it.
    return ViewDataBinding.<ActivityAudioPlayerBinding>inflateInternal(inflater, R.layout.activity_audio_player, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout parameters until the caller adds it
    // somewhere.
    return ViewDataBinding.<ActivityAudioPlayerBinding>inflateInternal(inflater, R.layout.activity_audio_player, null, false, component);
  }

  @NonNull
  public static ActivityAudioPlayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAudioPlayerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of an inflated activity_audio_player layout.
    return (ActivityAudioPlayerBinding)bind(component, view, R.layout.activity_audio_player);
  }
}
