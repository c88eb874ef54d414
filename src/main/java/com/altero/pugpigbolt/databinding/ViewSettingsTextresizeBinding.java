/*
 * Turns view_settings_textresize into a typed object with direct access to its title, two icons
 * and slider. Each inflate and bind overload ends in ViewDataBinding with
 * R.layout.view_settings_textresize, and the library picks the concrete subclass from that id.
 * Overloads without a component pass DataBindingUtil.getDefaultComponent().
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;

/**
 * Holds the views of view_settings_textresize. No variable is declared, so the title, the two icons
 * and the size slider are set up by callers.
 */
public abstract class ViewSettingsTextresizeBinding extends ViewDataBinding {
  /**
   * Final and set once in the constructor, like the other three views, so the references stay
   * valid for the life of the binding.
   */
  @NonNull
  public final ImageView settingsTextresizeIconLarger;

  @NonNull
  public final ImageView settingsTextresizeIconSmaller;

  /**
   * A SeekBar, so the caller sets its range, progress and change listener through this field.
   */
  @NonNull
  public final SeekBar settingsTextresizeSelector;

  @NonNull
  public final TextView settingsTextresizeTitle;

  /**
   * Parameters follow alphabetical field order (larger icon, smaller icon, selector, title), and a
   * subclass must pass them in exactly that order.
   */
  protected ViewSettingsTextresizeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView settingsTextresizeIconLarger, ImageView settingsTextresizeIconSmaller,
      SeekBar settingsTextresizeSelector, TextView settingsTextresizeTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsTextresizeIconLarger = settingsTextresizeIconLarger;
    this.settingsTextresizeIconSmaller = settingsTextresizeIconSmaller;
    this.settingsTextresizeSelector = settingsTextresizeSelector;
    this.settingsTextresizeTitle = settingsTextresizeTitle;
  }

  @NonNull
  public static ViewSettingsTextresizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the caller's root and attach flag straight through.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSettingsTextresizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewSettingsTextresizeBinding>inflateInternal(inflater, R.layout.view_settings_textresize, root, attachToRoot, component);
  }

  @NonNull
  public static ViewSettingsTextresizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSettingsTextresizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the caller must add the returned root view itself.
    return ViewDataBinding.<ViewSettingsTextresizeBinding>inflateInternal(inflater, R.layout.view_settings_textresize, null, false, component);
  }

  @NonNull
  public static ViewSettingsTextresizeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSettingsTextresizeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from view_settings_textresize.
    return (ViewSettingsTextresizeBinding)bind(component, view, R.layout.view_settings_textresize);
  }
}
