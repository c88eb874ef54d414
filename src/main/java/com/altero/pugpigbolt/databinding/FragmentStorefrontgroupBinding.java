/*
 * Holds references to five views of the fragment_storefrontgroup layout: a container, a loading
 * progress bar, an error view, a tab bar and a pager. Each inflate and bind method resolves to
 * ViewDataBinding with R.layout.fragment_storefrontgroup. The non-deprecated overloads pass
 * DataBindingUtil's default component. It declares no variables, so nothing is rebound after the
 * views are captured.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.views.ViewPager;

public abstract class FragmentStorefrontgroupBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ProgressBar loadingMask;

  /**
   * Typed as plain View, so the layout may use any view type for the error element.
   */
  @NonNull
  public final View storefrontgroupError;

  @NonNull
  public final TabLayout tabbar;

  @NonNull
  public final ViewPager viewpager;

  /**
   * The view references are assigned once here and never changed, so they stay valid for the
   * binding's lifetime.
   */
  protected FragmentStorefrontgroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, ProgressBar loadingMask, View storefrontgroupError, TabLayout tabbar,
      ViewPager viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.loadingMask = loadingMask;
    this.storefrontgroupError = storefrontgroupError;
    this.tabbar = tabbar;
    this.viewpager = viewpager;
  }

  @NonNull
  public static FragmentStorefrontgroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates with the default binding component. When attachToRoot is true, the new view is
    // added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentStorefrontgroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id ties this binding type to fragment_storefrontgroup; the result is cast to this
    // abstract type.
    return ViewDataBinding.<FragmentStorefrontgroupBinding>inflateInternal(inflater, R.layout.fragment_storefrontgroup, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentStorefrontgroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentStorefrontgroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the view detached, so layout params from a
    // parent are not applied and the caller must add it.
    return ViewDataBinding.<FragmentStorefrontgroupBinding>inflateInternal(inflater, R.layout.fragment_storefrontgroup, null, false, component);
  }

  @NonNull
  public static FragmentStorefrontgroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentStorefrontgroupBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of a fragment_storefrontgroup inflation, or the cast to this type
    // fails.
    return (FragmentStorefrontgroupBinding)bind(component, view, R.layout.fragment_storefrontgroup);
  }
}
