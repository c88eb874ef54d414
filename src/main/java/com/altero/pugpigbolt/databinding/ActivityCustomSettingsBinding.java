/*
 * Holds typed references to the views of the activity_custom_settings layout: a clear-cache and a
 * force-crash button, a configuration mode switch, a log level spinner, the mini audio player and
 * the toolbar. It also keeps a bindable BoltTheme. The static inflate and bind methods create or
 * attach an instance through ViewDataBinding, and the concrete subclass applies the theme when
 * setTheme triggers a rebind.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivityCustomSettingsBinding extends ViewDataBinding {
  @NonNull
  public final Button clearCache;

  @NonNull
  public final SwitchCompat configurationMode;

  @NonNull
  public final Button forceCrash;

  @NonNull
  public final Spinner logLevelSelection;

  @NonNull
  public final FrameLayout miniAudioPlayer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Current theme, set through the subclass setTheme and returned by getTheme; null until one is
   * assigned.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * The views are already located in the inflated tree when passed in, so the final fields are
   * fixed for the binding's lifetime.
   */
  protected ActivityCustomSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button clearCache, SwitchCompat configurationMode, Button forceCrash,
      Spinner logLevelSelection, FrameLayout miniAudioPlayer, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clearCache = clearCache;
    this.configurationMode = configurationMode;
    this.forceCrash = forceCrash;
    this.logLevelSelection = logLevelSelection;
    this.miniAudioPlayer = miniAudioPlayer;
    this.toolbar = toolbar;
  }

  /**
   * Implementations only record the theme and request a rebind; colours reach the buttons and
   * toolbar on the next binding pass.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * Uses the default binding component; with attachToRoot false the parent only supplies layout
   * parameters.
   */
  @NonNull
  public static ActivityCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_custom_settings, whose views must match the six fields above.
    return ViewDataBinding.<ActivityCustomSettingsBinding>inflateInternal(inflater, R.layout.activity_custom_settings, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCustomSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree with no parent, suitable when the caller adds the root itself, for
    // example as an activity's content view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCustomSettingsBinding>inflateInternal(inflater, R.layout.activity_custom_settings, null, false, component);
  }

  /**
   * Attaches to a view already inflated from activity_custom_settings instead of creating a new
   * hierarchy.
   */
  public static ActivityCustomSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCustomSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the ViewDataBinding returned by the superclass bind to this layout's type.
    return (ActivityCustomSettingsBinding)bind(component, view, R.layout.activity_custom_settings);
  }
}
