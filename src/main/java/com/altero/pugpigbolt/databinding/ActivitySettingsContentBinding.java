/*
 * Base binding for the settings-content layout: it exposes five views, including a toolbar and a
 * WebView, plus a bindable theme. It provides static inflate and bind helpers tied to that
 * layout's id. The concrete subclass resolves the views and implements setTheme to refresh the
 * toolbar and background colours.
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

@SuppressWarnings("unchecked")
public abstract class ActivitySettingsContentBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final FrameLayout miniAudioPlayer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout videoBackground;

  @NonNull
  public final WebView webview;

  @NonNull
  public final LinearLayout webviewParent;

  /**
   * Set only through the subclass's setTheme and read when bindings execute; it is null until a
   * theme is given.
   */
  @Bindable
  protected BoltTheme mTheme;

  protected ActivitySettingsContentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout miniAudioPlayer, Toolbar toolbar,
      FrameLayout videoBackground, WebView webview, LinearLayout webviewParent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.miniAudioPlayer = miniAudioPlayer;
    this.toolbar = toolbar;
    this.videoBackground = videoBackground;
    this.webview = webview;
    this.webviewParent = webviewParent;
  }

  /**
   * The subclass's version stores the theme, marks it dirty, notifies BR.theme observers and
   * schedules executeBindings.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ActivitySettingsContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil; the four-argument form does the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingsContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_settings_content; when attachToRoot is false, root only supplies layout
    // params and the view is not added.
    return ViewDataBinding.<ActivitySettingsContentBinding>inflateInternal(inflater, R.layout.activity_settings_content, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingsContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingsContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent at all, leaving the caller to attach the root view.
    return ViewDataBinding.<ActivitySettingsContentBinding>inflateInternal(inflater, R.layout.activity_settings_content, null, false, component);
  }

  public static ActivitySettingsContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingsContentBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from activity_settings_content; the cast relies on the library
    // mapping that layout to this class.
    return (ActivitySettingsContentBinding)bind(component, view, R.layout.activity_settings_content);
  }
}
