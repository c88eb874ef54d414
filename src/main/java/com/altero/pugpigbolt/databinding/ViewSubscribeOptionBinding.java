/*
 * Turns view_subscribe_option into a typed object that holds one option's background, button and
 * three text views, plus a slot for a BoltTheme. Factories end in ViewDataBinding with
 * R.layout.view_subscribe_option, and the library picks the concrete subclass from that id.
 * getTheme reads mTheme, while setTheme is abstract, so the subclass decides how a new theme is
 * stored and applied.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Holds the views of view_subscribe_option plus the BoltTheme. The caller styles each option from
 * the theme entries of its subscription id.
 */
public abstract class ViewSubscribeOptionBinding extends ViewDataBinding {
  /**
   * A LinearLayout, so the option's background colour or drawable can be set straight on it.
   */
  @NonNull
  public final LinearLayout subscribeOptionBackground;

  /**
   * Final and set once in the constructor, like every view field here.
   */
  @NonNull
  public final Button subscribeOptionButton;

  @NonNull
  public final TextView subscribeOptionDescription;

  @NonNull
  public final TextView subscribeOptionSmallprint;

  @NonNull
  public final TextView subscribeOptionTitle;

  /**
   * Protected so the concrete setTheme can store into it; getTheme returns the last value stored,
   * null included.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Views arrive in alphabetical field order (background, button, description, smallprint, title),
   * and a subclass must pass them the same way.
   */
  protected ViewSubscribeOptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout subscribeOptionBackground, Button subscribeOptionButton,
      TextView subscribeOptionDescription, TextView subscribeOptionSmallprint,
      TextView subscribeOptionTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subscribeOptionBackground = subscribeOptionBackground;
    this.subscribeOptionButton = subscribeOptionButton;
    this.subscribeOptionDescription = subscribeOptionDescription;
    this.subscribeOptionSmallprint = subscribeOptionSmallprint;
    this.subscribeOptionTitle = subscribeOptionTitle;
  }

  /**
   * Abstract, so the subclass stores the theme and schedules any view updates.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ViewSubscribeOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Overloads without a component pass DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSubscribeOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated view is added to root; with false, root only supplies
    // layout parameters.
    return ViewDataBinding.<ViewSubscribeOptionBinding>inflateInternal(inflater, R.layout.view_subscribe_option, root, attachToRoot, component);
  }

  @NonNull
  public static ViewSubscribeOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSubscribeOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the caller must add the returned root view.
    return ViewDataBinding.<ViewSubscribeOptionBinding>inflateInternal(inflater, R.layout.view_subscribe_option, null, false, component);
  }

  @NonNull
  public static ViewSubscribeOptionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSubscribeOptionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from view_subscribe_option.
    return (ViewSubscribeOptionBinding)bind(component, view, R.layout.view_subscribe_option);
  }
}
