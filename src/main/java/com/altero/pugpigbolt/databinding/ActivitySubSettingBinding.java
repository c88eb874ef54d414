/*
 * Holds the views of the activity_sub_setting layout and the BoltTheme variable that the layout
 * reads, using the androidx data binding library. The container, mini audio player frame and
 * toolbar are exposed as final fields. Callers get an instance from the static inflate or bind
 * methods, which pass the layout id to ViewDataBinding so that it builds the concrete subclass.
 * Callers then supply a theme through setTheme, and its colours are applied on the next binding
 * pass.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public abstract class ActivitySubSettingBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final FrameLayout miniAudioPlayer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Marked Bindable so that BR.theme exists for setVariable and notifyPropertyChanged. Stays null
   * until setTheme is called.
   */
  @Bindable
  protected BoltTheme mTheme;

  protected ActivitySubSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, FrameLayout miniAudioPlayer, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.miniAudioPlayer = miniAudioPlayer;
    this.toolbar = toolbar;
  }

  /**
   * The subclass implementation also raises the theme dirty bit and requests a rebind. Assigning
   * mTheme directly would skip both, and the views would not refresh.
   */
  public abstract void setTheme(BoltTheme theme);

  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ActivitySubSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default DataBindingComponent registered in DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySubSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters for the inflated view. The view becomes a child of root only
    // when attachToRoot is true.
    return ViewDataBinding.<ActivitySubSettingBinding>inflateInternal(inflater, R.layout.activity_sub_setting, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySubSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySubSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place the returned root
    // view itself.
    return ViewDataBinding.<ActivitySubSettingBinding>inflateInternal(inflater, R.layout.activity_sub_setting, null, false, component);
  }

  public static ActivitySubSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySubSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must have been inflated from activity_sub_setting, because the result is cast to
    // this type.
    return (ActivitySubSettingBinding)bind(component, view, R.layout.activity_sub_setting);
  }
}
