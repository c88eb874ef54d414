/*
 * Holds references to five views of the fragment_timelinegroup layout and a bindable BoltTheme.
 * Subclasses implement setTheme, which stores the theme and schedules a rebind; getTheme returns
 * whatever was last stored. Each inflate and bind method resolves to ViewDataBinding with
 * R.layout.fragment_timelinegroup, and the non-deprecated overloads pass DataBindingUtil's default
 * component.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ViewPager;

public abstract class FragmentTimelinegroupBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backgroundImage;

  /**
   * Typed as plain View, as is the error view, so the layout may use any view type for them.
   */
  @NonNull
  public final View loadingIndicator;

  @NonNull
  public final TabLayout tabbar;

  @NonNull
  public final View timelinegroupError;

  @NonNull
  public final ViewPager viewpager;

  @Bindable
  protected BoltTheme mTheme;

  protected FragmentTimelinegroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backgroundImage, View loadingIndicator, TabLayout tabbar, View timelinegroupError,
      ViewPager viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundImage = backgroundImage;
    this.loadingIndicator = loadingIndicator;
    this.tabbar = tabbar;
    this.timelinegroupError = timelinegroupError;
    this.viewpager = viewpager;
  }

  /**
   * An implementation must store the theme in mTheme and request a rebind so the views pick up its
   * values.
   */
  public abstract void setTheme(@Nullable BoltTheme Theme);

  @Nullable
  public BoltTheme getTheme() {
    // Null until setTheme is first called.
    return mTheme;
  }

  @NonNull
  public static FragmentTimelinegroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component; attachToRoot decides whether the new view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTimelinegroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTimelinegroupBinding>inflateInternal(inflater, R.layout.fragment_timelinegroup, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTimelinegroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTimelinegroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Returns a detached view; the caller is responsible for adding it to a parent.
    return ViewDataBinding.<FragmentTimelinegroupBinding>inflateInternal(inflater, R.layout.fragment_timelinegroup, null, false, component);
  }

  @NonNull
  public static FragmentTimelinegroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTimelinegroupBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a fragment_timelinegroup inflation, or the cast fails.
    return (FragmentTimelinegroupBinding)bind(component, view, R.layout.fragment_timelinegroup);
  }
}
