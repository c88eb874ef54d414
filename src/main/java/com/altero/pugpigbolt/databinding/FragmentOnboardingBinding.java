/*
 * Exposes the eleven views of the onboarding layout as typed final fields for code that drives the
 * page itself, since no variable, getter or setter is declared. The static inflate and bind
 * overloads pass R.layout.fragment_onboarding to the data binding library, which returns the
 * concrete subclass. Overloads without a component use DataBindingUtil.getDefaultComponent(). The
 * fields are set once in the constructor and never reassigned.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;

/**
 * Holds the views of fragment_onboarding. No variable is declared: each page is styled by the
 * caller from the help screen theme of its name.
 */
public abstract class FragmentOnboardingBinding extends ViewDataBinding {
  @NonNull
  public final Button onboardingActionbutton;

  @NonNull
  public final ImageView onboardingBackgroundImage;

  @NonNull
  public final TextView onboardingBody;

  /**
   * Typed only as View, like tabDotsPadding, so it offers only View methods.
   */
  @NonNull
  public final View onboardingButtonspacer;

  /**
   * Holds the layout's root view, which the subclass takes from slot 0.
   */
  @NonNull
  public final FrameLayout onboardingContainer;

  @NonNull
  public final ImageView onboardingImage;

  @NonNull
  public final Button onboardingNextbutton;

  @NonNull
  public final Button onboardingSkipbutton;

  @NonNull
  public final TextView onboardingTitle;

  @NonNull
  public final View tabDotsPadding;

  @NonNull
  public final RelativeLayout videoFrame;

  /**
   * The arguments follow the alphabetical order of the field names, not the layout order. The
   * subclass passes each view from its slot in this order, so any change here must be mirrored
   * there.
   */
  protected FragmentOnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button onboardingActionbutton, ImageView onboardingBackgroundImage, TextView onboardingBody,
      View onboardingButtonspacer, FrameLayout onboardingContainer, ImageView onboardingImage,
      Button onboardingNextbutton, Button onboardingSkipbutton, TextView onboardingTitle,
      View tabDotsPadding, RelativeLayout videoFrame) {
    super(_bindingComponent, _root, _localFieldCount);
    this.onboardingActionbutton = onboardingActionbutton;
    this.onboardingBackgroundImage = onboardingBackgroundImage;
    this.onboardingBody = onboardingBody;
    this.onboardingButtonspacer = onboardingButtonspacer;
    this.onboardingContainer = onboardingContainer;
    this.onboardingImage = onboardingImage;
    this.onboardingNextbutton = onboardingNextbutton;
    this.onboardingSkipbutton = onboardingSkipbutton;
    this.onboardingTitle = onboardingTitle;
    this.tabDotsPadding = tabDotsPadding;
    this.videoFrame = videoFrame;
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. root lends layout parameters and receives the view
    // only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentOnboardingBinding>inflateInternal(inflater, R.layout.fragment_onboarding, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout parameters from a container.
    return ViewDataBinding.<FragmentOnboardingBinding>inflateInternal(inflater, R.layout.fragment_onboarding, null, false, component);
  }

  @NonNull
  public static FragmentOnboardingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentOnboardingBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must already be inflated from fragment_onboarding.
    return (FragmentOnboardingBinding)bind(component, view, R.layout.fragment_onboarding);
  }
}
