/*
 * Declares the typed view holder for the sign-in screen layout: eleven view references (buttons,
 * labels, logo, progress bar and two containers) plus a nullable BoltTheme that a subclass
 * applies. Every static inflate or bind overload ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.activity_auth_log_in. The overloads without a component
 * argument pass DataBindingUtil's default component. Callers get an instance from one of these
 * factories and then call setTheme to style the views.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivityAuthLogInBinding extends ViewDataBinding {
  @NonNull
  public final Button authCancel;

  @NonNull
  public final LinearLayout authContainer;

  @NonNull
  public final LinearLayout authFields;

  @NonNull
  public final Button authForgottenpassword;

  @NonNull
  public final TextView authHelpheading;

  @NonNull
  public final ImageView authLogo;

  @NonNull
  public final TextView authMessage;

  @NonNull
  public final Button authNeedhelp;

  @NonNull
  public final ProgressBar authProgress;

  @NonNull
  public final Button authSignin;

  @NonNull
  public final TextView authTitle;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * Views arrive in the order of this parameter list, which the subclass must match when it
   * unpacks its bindings array by slot.
   */
  protected ActivityAuthLogInBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button authCancel, LinearLayout authContainer, LinearLayout authFields,
      Button authForgottenpassword, TextView authHelpheading, ImageView authLogo,
      TextView authMessage, Button authNeedhelp, ProgressBar authProgress, Button authSignin,
      TextView authTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.authCancel = authCancel;
    this.authContainer = authContainer;
    this.authFields = authFields;
    this.authForgottenpassword = authForgottenpassword;
    this.authHelpheading = authHelpheading;
    this.authLogo = authLogo;
    this.authMessage = authMessage;
    this.authNeedhelp = authNeedhelp;
    this.authProgress = authProgress;
    this.authSignin = authSignin;
    this.authTitle = authTitle;
  }

  /**
   * Implementations store the theme and queue a rebind that applies its colours, font, logo and
   * backgrounds.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ActivityAuthLogInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // If attachToRoot is true, the inflated layout is added to root; either way the returned
    // binding wraps the newly inflated hierarchy.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_auth_log_in, root, attachToRoot, component)
   */
  @Deprecated
  @NonNull
  public static ActivityAuthLogInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends here with this layout id, so the bindings array always follows
    // the slot numbers of activity_auth_log_in.
    return ViewDataBinding.<ActivityAuthLogInBinding>inflateInternal(inflater, R.layout.activity_auth_log_in, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAuthLogInBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller places getRoot() into a view
    // hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_auth_log_in, null, false, component)
   */
  @Deprecated
  @NonNull
  public static ActivityAuthLogInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAuthLogInBinding>inflateInternal(inflater, R.layout.activity_auth_log_in, null, false, component);
  }

  public static ActivityAuthLogInBinding bind(@NonNull View view) {
    // Wraps an existing view of this layout instead of inflating a new one, using the default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ActivityAuthLogInBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from activity_auth_log_in.
    return (ActivityAuthLogInBinding)bind(component, view, R.layout.activity_auth_log_in);
  }
}
