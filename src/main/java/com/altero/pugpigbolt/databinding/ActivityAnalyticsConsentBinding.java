/*
 * Declares the typed view holder for the analytics consent screen layout: six view references
 * taken from the inflated hierarchy plus a nullable BoltTheme that a subclass applies to those
 * views. Every static inflate or bind overload ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.activity_analytics_consent. The overloads without a component
 * argument pass DataBindingUtil's default component. Callers get an instance from one of these
 * factories and then call setTheme, while getTheme only returns the stored field.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivityAnalyticsConsentBinding extends ViewDataBinding {
  @NonNull
  public final TextView analyticsConsentBody;

  @NonNull
  public final LinearLayout analyticsConsentButtons;

  @NonNull
  public final ImageView analyticsConsentImage;

  @NonNull
  public final TextView analyticsConsentTitle;

  @NonNull
  public final Button trackingConfirm;

  @NonNull
  public final SwitchCompat trackingToggle;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * Receives views already located in the inflated hierarchy, in the order of this parameter list;
   * _localFieldCount is how many observable fields the subclass tracks.
   */
  protected ActivityAnalyticsConsentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView analyticsConsentBody, LinearLayout analyticsConsentButtons,
      ImageView analyticsConsentImage, TextView analyticsConsentTitle, Button trackingConfirm,
      SwitchCompat trackingToggle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.analyticsConsentBody = analyticsConsentBody;
    this.analyticsConsentButtons = analyticsConsentButtons;
    this.analyticsConsentImage = analyticsConsentImage;
    this.analyticsConsentTitle = analyticsConsentTitle;
    this.trackingConfirm = trackingConfirm;
    this.trackingToggle = trackingToggle;
  }

  /**
   * The implementing subclass stores the theme and queues a rebind, so calling this is what
   * restyles the views with the theme's colours, fonts and image.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ActivityAnalyticsConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component, so this overload behaves like the deprecated one with a
    // default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_analytics_consent, root, attachToRoot, component)
   */
  @Deprecated
  @NonNull
  public static ActivityAnalyticsConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityAnalyticsConsentBinding>inflateInternal(inflater, R.layout.activity_analytics_consent, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAnalyticsConsentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must place getRoot() into a
    // view hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_analytics_consent, null, false, component)
   */
  @Deprecated
  @NonNull
  public static ActivityAnalyticsConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAnalyticsConsentBinding>inflateInternal(inflater, R.layout.activity_analytics_consent, null, false, component);
  }

  public static ActivityAnalyticsConsentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ActivityAnalyticsConsentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Wraps a view that is already inflated from this layout instead of inflating a new one; the
    // result is cast to this type.
    return (ActivityAnalyticsConsentBinding)bind(component, view, R.layout.activity_analytics_consent);
  }
}
