/*
 * Exposes the metered paywall banner's button and text view as typed fields and carries its theme
 * variable. Every static factory ends in the data binding library with
 * R.layout.fragment_metered_paywall_banner, and the forms without a component argument supply
 * DataBindingUtil.getDefaultComponent(). The subclass's setTheme fills mTheme, which getTheme
 * returns.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Holds the views of fragment_metered_paywall_banner plus the BoltTheme that styles them: the
 * description of the remaining free views and the call to action.
 */
public abstract class FragmentMeteredPaywallBannerBinding extends ViewDataBinding {
  @NonNull
  public final Button cta;

  @NonNull
  public final TextView description;

  @Bindable
  protected BoltTheme mTheme;

  protected FragmentMeteredPaywallBannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button cta, TextView description) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cta = cta;
    this.description = description;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentMeteredPaywallBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. root lends layout parameters and receives the view
    // only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMeteredPaywallBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMeteredPaywallBannerBinding>inflateInternal(inflater, R.layout.fragment_metered_paywall_banner, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMeteredPaywallBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMeteredPaywallBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no layout parameters come from a container.
    return ViewDataBinding.<FragmentMeteredPaywallBannerBinding>inflateInternal(inflater, R.layout.fragment_metered_paywall_banner, null, false, component);
  }

  @NonNull
  public static FragmentMeteredPaywallBannerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMeteredPaywallBannerBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must already be inflated from fragment_metered_paywall_banner.
    return (FragmentMeteredPaywallBannerBinding)bind(component, view, R.layout.fragment_metered_paywall_banner);
  }
}
