/*
 * Turns view_settings_section into a typed object that exposes the heading text and the plain View
 * drawn as its line. Factories end in ViewDataBinding with R.layout.view_settings_section, and the
 * library chooses the concrete subclass from that id. Overloads without a component use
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
 * Holds the views of view_settings_section. No variable is declared, so the heading and its
 * separator line are filled in and styled by callers.
 */
public abstract class ViewSettingsSectionBinding extends ViewDataBinding {
  /**
   * Typed as View rather than a widget, so only View methods such as background colour or
   * visibility are available without a cast.
   */
  @NonNull
  public final View settingsSectioncellLine;

  /**
   * Final and set once in the constructor, like the line view.
   */
  @NonNull
  public final TextView settingsSectioncellTitle;

  /**
   * Takes the line before the title, and a subclass must keep that order.
   */
  protected ViewSettingsSectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View settingsSectioncellLine, TextView settingsSectioncellTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsSectioncellLine = settingsSectioncellLine;
    this.settingsSectioncellTitle = settingsSectioncellTitle;
  }

  @NonNull
  public static ViewSettingsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the caller's root and attach flag through unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSettingsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewSettingsSectionBinding>inflateInternal(inflater, R.layout.view_settings_section, root, attachToRoot, component);
  }

  @NonNull
  public static ViewSettingsSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSettingsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the caller places the returned root.
    return ViewDataBinding.<ViewSettingsSectionBinding>inflateInternal(inflater, R.layout.view_settings_section, null, false, component);
  }

  @NonNull
  public static ViewSettingsSectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSettingsSectionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from view_settings_section.
    return (ViewSettingsSectionBinding)bind(component, view, R.layout.view_settings_section);
  }
}
