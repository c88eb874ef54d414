/*
 * Holds references to six views of the view_settings_banner layout: an action button, body,
 * subtitle and title texts, an image and the title container. Each inflate and bind method
 * resolves to ViewDataBinding with R.layout.view_settings_banner, and the non-deprecated overloads
 * use DataBindingUtil's default component. With no bindable variables, callers set content on
 * these views directly.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;

public abstract class ViewSettingsBannerBinding extends ViewDataBinding {
  @NonNull
  public final Button settingsBannercellActionbutton;

  @NonNull
  public final TextView settingsBannercellBody;

  @NonNull
  public final ImageView settingsBannercellImage;

  @NonNull
  public final TextView settingsBannercellSubtitle;

  @NonNull
  public final TextView settingsBannercellTitle;

  @NonNull
  public final LinearLayout titleContainer;

  /**
   * The references are assigned once and stay final; the local field count is passed straight to
   * ViewDataBinding.
   */
  protected ViewSettingsBannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button settingsBannercellActionbutton, TextView settingsBannercellBody,
      ImageView settingsBannercellImage, TextView settingsBannercellSubtitle,
      TextView settingsBannercellTitle, LinearLayout titleContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsBannercellActionbutton = settingsBannercellActionbutton;
    this.settingsBannercellBody = settingsBannercellBody;
    this.settingsBannercellImage = settingsBannercellImage;
    this.settingsBannercellSubtitle = settingsBannercellSubtitle;
    this.settingsBannercellTitle = settingsBannercellTitle;
    this.titleContainer = titleContainer;
  }

  @NonNull
  public static ViewSettingsBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is used; attachToRoot decides whether the banner is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSettingsBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id selects view_settings_banner, and the result is cast to this abstract type.
    return ViewDataBinding.<ViewSettingsBannerBinding>inflateInternal(inflater, R.layout.view_settings_banner, root, attachToRoot, component);
  }

  @NonNull
  public static ViewSettingsBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSettingsBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must attach the returned root view.
    return ViewDataBinding.<ViewSettingsBannerBinding>inflateInternal(inflater, R.layout.view_settings_banner, null, false, component);
  }

  @NonNull
  public static ViewSettingsBannerBinding bind(@NonNull View view) {
    // Delegates with the default component to bind the banner to an existing view.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSettingsBannerBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a view_settings_banner inflation, or the cast fails.
    return (ViewSettingsBannerBinding)bind(component, view, R.layout.view_settings_banner);
  }
}
