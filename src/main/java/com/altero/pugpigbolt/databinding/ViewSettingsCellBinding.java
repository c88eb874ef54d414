/*
 * Turns view_settings_cell into a typed object with direct access to its two text views. Each
 * inflate and bind overload ends in ViewDataBinding with R.layout.view_settings_cell, and the
 * library picks the concrete subclass from that id. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;

/**
 * Holds the views of view_settings_cell. No variable is declared, so the title and detail are
 * filled in and styled by callers.
 */
public abstract class ViewSettingsCellBinding extends ViewDataBinding {
  /**
   * Final and fixed in the constructor, as is settingsCellTitle, so callers can hold these
   * references as long as the binding lives.
   */
  @NonNull
  public final TextView settingsCellDetail;

  @NonNull
  public final TextView settingsCellTitle;

  /**
   * Takes the detail view before the title, and a subclass must pass them in that order.
   */
  protected ViewSettingsCellBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView settingsCellDetail, TextView settingsCellTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsCellDetail = settingsCellDetail;
    this.settingsCellTitle = settingsCellTitle;
  }

  @NonNull
  public static ViewSettingsCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the caller's root and attach flag straight through; with attachToRoot true, the
    // inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSettingsCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewSettingsCellBinding>inflateInternal(inflater, R.layout.view_settings_cell, root, attachToRoot, component);
  }

  @NonNull
  public static ViewSettingsCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSettingsCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the caller must add the returned root view itself.
    return ViewDataBinding.<ViewSettingsCellBinding>inflateInternal(inflater, R.layout.view_settings_cell, null, false, component);
  }

  @NonNull
  public static ViewSettingsCellBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSettingsCellBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from view_settings_cell.
    return (ViewSettingsCellBinding)bind(component, view, R.layout.view_settings_cell);
  }
}
