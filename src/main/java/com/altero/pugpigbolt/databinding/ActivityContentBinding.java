/*
 * Holds typed references to the views of the activity_content layout (app bar, toolbar, view
 * pager, video background and mini audio player) together with a bindable BoltTheme. The static
 * inflate and bind methods create or attach an instance through ViewDataBinding, which returns the
 * concrete subclass holding the theme-applying logic. Callers inflate or bind first, then call
 * setTheme so the next binding pass can restyle the views.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ViewPager;

public abstract class ActivityContentBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final FrameLayout miniAudioPlayer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout videoBackground;

  @NonNull
  public final ViewPager viewpager;

  /**
   * Backing store for the theme variable, written by the subclass setTheme and read by getTheme;
   * it stays null until a theme is set.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Each view argument arrives already resolved from the inflated hierarchy, so the fields are
   * final and never reassigned; _localFieldCount is the number of observable fields the binding
   * watches.
   */
  protected ActivityContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar, FrameLayout miniAudioPlayer, Toolbar toolbar,
      FrameLayout videoBackground, ViewPager viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.miniAudioPlayer = miniAudioPlayer;
    this.toolbar = toolbar;
    this.videoBackground = videoBackground;
    this.viewpager = viewpager;
  }

  /**
   * Implementations store the theme, mark it dirty and schedule a rebind rather than restyling
   * views immediately.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * When attachToRoot is true the inflated tree is added to root; root may be null only if
   * attachToRoot is false.
   */
  @NonNull
  public static ActivityContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Always inflates R.layout.activity_content, so the returned object's fields match that
    // layout's views.
    return ViewDataBinding.<ActivityContentBinding>inflateInternal(inflater, R.layout.activity_content, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the tree is not attached and the root's layout_ attributes have
    // no parent to resolve against.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityContentBinding>inflateInternal(inflater, R.layout.activity_content, null, false, component);
  }

  /**
   * Wraps an already inflated activity_content view instead of inflating a new one.
   */
  public static ActivityContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityContentBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityContentBinding)bind(component, view, R.layout.activity_content);
  }
}
