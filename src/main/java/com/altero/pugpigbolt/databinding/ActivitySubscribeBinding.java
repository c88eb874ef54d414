/*
 * Binds the activity_subscribe layout to six typed view fields and a theme. Every inflate and bind
 * overload reaches ViewDataBinding with R.layout.activity_subscribe; the overloads without a
 * component pass DataBindingUtil.getDefaultComponent(). The constructor assigns each view once,
 * getTheme reads mTheme, and setTheme is left to a concrete subclass, so callers inflate or bind
 * first and then set the theme.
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
 * Holds the views of activity_subscribe plus the BoltTheme that styles them. One option view per
 * store subscription is added to subscribeOptions by the caller.
 */
public abstract class ActivitySubscribeBinding extends ViewDataBinding {
  @NonNull
  public final Button subscribeCancelbutton;

  @NonNull
  public final TextView subscribeNotes;

  /**
   * Only the container is bound here; its children are whatever the caller adds, so it starts
   * empty.
   */
  @NonNull
  public final LinearLayout subscribeOptions;

  @NonNull
  public final Button subscribeSigninbutton;

  @NonNull
  public final TextView subscribeSubtitle;

  @NonNull
  public final TextView subscribeTitle;

  /**
   * Backing field of the bindable "theme" property; getTheme hands it back unchanged, null
   * included.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * The view arguments come in alphabetical order of their ids, so a new view in the layout
   * changes this signature.
   */
  protected ActivitySubscribeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button subscribeCancelbutton, TextView subscribeNotes, LinearLayout subscribeOptions,
      Button subscribeSigninbutton, TextView subscribeSubtitle, TextView subscribeTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subscribeCancelbutton = subscribeCancelbutton;
    this.subscribeNotes = subscribeNotes;
    this.subscribeOptions = subscribeOptions;
    this.subscribeSigninbutton = subscribeSigninbutton;
    this.subscribeSubtitle = subscribeSubtitle;
    this.subscribeTitle = subscribeTitle;
  }

  /**
   * Abstract, so how the theme reaches the title, subtitle, notes and buttons is decided by the
   * subclass.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, the usual entry point for an activity or fragment.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only provides layout parameters; with true, the inflated views
    // are added to it.
    return ViewDataBinding.<ActivitySubscribeBinding>inflateInternal(inflater, R.layout.activity_subscribe, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent and therefore no layout parameters on the root view.
    return ViewDataBinding.<ActivitySubscribeBinding>inflateInternal(inflater, R.layout.activity_subscribe, null, false, component);
  }

  @NonNull
  public static ActivitySubscribeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySubscribeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is valid only for a view that is the root of an activity_subscribe layout.
    return (ActivitySubscribeBinding)bind(component, view, R.layout.activity_subscribe);
  }
}
