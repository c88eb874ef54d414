/*
 * Gives typed access to the paywall layout's image, its two texts and its four buttons, and holds
 * the BoltTheme variable that a subclass applies. All inflate and bind overloads end in the data
 * binding library with R.layout.fragment_paywall, and those without a component pass
 * DataBindingUtil.getDefaultComponent(). setTheme is left abstract. getTheme returns whatever the
 * subclass last stored in mTheme, or null before any call.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Holds the views of fragment_paywall plus the BoltTheme that styles them. paywallBackground is the
 * root view, the mask around the paywall panel.
 */
public abstract class FragmentPaywallBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout paywallBackground;

  @NonNull
  public final Button paywallCancelButton;

  @NonNull
  public final ImageView paywallImage;

  @NonNull
  public final TextView paywallIntroduction;

  @NonNull
  public final TextView paywallMessage;

  @NonNull
  public final Button paywallPurchaseButton;

  @NonNull
  public final Button paywallSignInButton;

  @NonNull
  public final Button paywallSubscribeButton;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The parameters follow the alphabetical order of the field names. A subclass passes each view
   * in this order, so any change here must be matched in its call.
   */
  protected FragmentPaywallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout paywallBackground, Button paywallCancelButton, ImageView paywallImage,
      TextView paywallIntroduction, TextView paywallMessage, Button paywallPurchaseButton,
      Button paywallSignInButton, Button paywallSubscribeButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.paywallBackground = paywallBackground;
    this.paywallCancelButton = paywallCancelButton;
    this.paywallImage = paywallImage;
    this.paywallIntroduction = paywallIntroduction;
    this.paywallMessage = paywallMessage;
    this.paywallPurchaseButton = paywallPurchaseButton;
    this.paywallSignInButton = paywallSignInButton;
    this.paywallSubscribeButton = paywallSubscribeButton;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. root lends layout parameters and receives the view
    // only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentPaywallBinding>inflateInternal(inflater, R.layout.fragment_paywall, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout parameters from a container.
    return ViewDataBinding.<FragmentPaywallBinding>inflateInternal(inflater, R.layout.fragment_paywall, null, false, component);
  }

  @NonNull
  public static FragmentPaywallBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPaywallBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must already be inflated from fragment_paywall.
    return (FragmentPaywallBinding)bind(component, view, R.layout.fragment_paywall);
  }
}
