/*
 * Holds typed references to the activity_link_subscription layout's toolbar, video background
 * frame, WebView and its LinearLayout parent, plus a bindable BoltTheme. The static inflate and
 * bind methods create an instance from the layout or attach one to an existing view through
 * ViewDataBinding. setTheme is left abstract, so storing the theme and restyling views belong to
 * the concrete binding class.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivityLinkSubscriptionBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout videoBackground;

  @NonNull
  public final WebView webview;

  @NonNull
  public final LinearLayout webviewParent;

  /**
   * Theme backing field, read by getTheme; null until setTheme stores a value.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * The four views arrive already resolved from the inflated hierarchy and are held in final
   * fields.
   */
  protected ActivityLinkSubscriptionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Toolbar toolbar, FrameLayout videoBackground, WebView webview,
      LinearLayout webviewParent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.videoBackground = videoBackground;
    this.webview = webview;
    this.webviewParent = webviewParent;
  }

  /**
   * Concrete bindings record the theme and schedule a rebind rather than restyling views at once.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * Uses the default binding component; root may be null only when attachToRoot is false.
   */
  @NonNull
  public static ActivityLinkSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLinkSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Always inflates R.layout.activity_link_subscription, so the fields line up with that
    // layout's views.
    return ViewDataBinding.<ActivityLinkSubscriptionBinding>inflateInternal(inflater, R.layout.activity_link_subscription, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLinkSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates a detached tree with no parent, for callers that attach the root themselves.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLinkSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityLinkSubscriptionBinding>inflateInternal(inflater, R.layout.activity_link_subscription, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_link_subscription instead of creating a new
   * hierarchy.
   */
  public static ActivityLinkSubscriptionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLinkSubscriptionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the superclass result to this binding type; the view must come from the
    // activity_link_subscription layout.
    return (ActivityLinkSubscriptionBinding)bind(component, view, R.layout.activity_link_subscription);
  }
}
