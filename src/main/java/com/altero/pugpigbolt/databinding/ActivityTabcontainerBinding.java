/*
 * Holds the views of the activity_tabcontainer layout as final fields: the outer frame, the
 * toolbar frame, the toolbar, a custom toolbar view, the content frame, the mini audio player
 * frame and the bottom navigation bar. It also keeps the BoltTheme variable that the layout binds
 * to. Callers get an instance through the static inflate or bind methods, which pass the layout id
 * to ViewDataBinding so that it builds the concrete subclass. Callers then supply a theme through
 * setTheme, and its colours are applied on the next binding pass.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivityTabcontainerBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout contentview;

  @NonNull
  public final FrameLayout miniAudioPlayer;

  @NonNull
  public final BottomNavigationView navigationbar;

  @NonNull
  public final LinearLayout outerFrame;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout toolbarCustomView;

  @NonNull
  public final FrameLayout toolbarFrame;

  /**
   * Marked Bindable, so BR.theme exists and changes made through setTheme can be announced with
   * notifyPropertyChanged. Null until a theme is set.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * The views arrive already located; the subclass passes them in from its mapped view array, so
   * each field refers to one view inflated from this layout.
   */
  protected ActivityTabcontainerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout contentview, FrameLayout miniAudioPlayer, BottomNavigationView navigationbar,
      LinearLayout outerFrame, Toolbar toolbar, FrameLayout toolbarCustomView,
      FrameLayout toolbarFrame) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentview = contentview;
    this.miniAudioPlayer = miniAudioPlayer;
    this.navigationbar = navigationbar;
    this.outerFrame = outerFrame;
    this.toolbar = toolbar;
    this.toolbarCustomView = toolbarCustomView;
    this.toolbarFrame = toolbarFrame;
  }

  /**
   * The subclass implementation also raises the theme dirty bit and requests a rebind. Writing
   * mTheme directly would not refresh the views.
   */
  public abstract void setTheme(BoltTheme theme);

  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ActivityTabcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component registered in DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTabcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root provides layout parameters, and the inflated view is added to root only when
    // attachToRoot is true.
    return ViewDataBinding.<ActivityTabcontainerBinding>inflateInternal(inflater, R.layout.activity_tabcontainer, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTabcontainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTabcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given and nothing is attached, so the caller must place the returned root view.
    return ViewDataBinding.<ActivityTabcontainerBinding>inflateInternal(inflater, R.layout.activity_tabcontainer, null, false, component);
  }

  public static ActivityTabcontainerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTabcontainerBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view inflated from activity_tabcontainer, because the result is cast to this type.
    return (ActivityTabcontainerBinding)bind(component, view, R.layout.activity_tabcontainer);
  }
}
