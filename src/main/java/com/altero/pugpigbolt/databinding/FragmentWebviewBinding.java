/*
 * Turns the fragment_webview layout into a typed object with direct access to the WebView and its
 * progress bar. Each inflate and bind overload ends in ViewDataBinding with
 * R.layout.fragment_webview, and the library picks the concrete subclass from that id. mTheme is
 * read by getTheme, while the abstract setTheme leaves storing the theme and scheduling a rebind
 * to the subclass.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Holds the views of fragment_webview plus the BoltTheme that styles them.
 */
public abstract class FragmentWebviewBinding extends ViewDataBinding {
  /**
   * Final and fixed in the constructor, as is webviewprogress, so callers can keep these
   * references for as long as the binding lives.
   */
  @NonNull
  public final WebView webview;

  @NonNull
  public final ProgressBar webviewprogress;

  /**
   * Protected so the concrete setTheme can store into it; getTheme returns the last value stored,
   * null included.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Takes the WebView before the progress bar, and a subclass must pass them in that order.
   */
  protected FragmentWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView webview, ProgressBar webviewprogress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webview = webview;
    this.webviewprogress = webviewprogress;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Overloads without a component pass DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentWebviewBinding>inflateInternal(inflater, R.layout.fragment_webview, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller must add the returned root view to a hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentWebviewBinding>inflateInternal(inflater, R.layout.fragment_webview, null, false, component);
  }

  @NonNull
  public static FragmentWebviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWebviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from fragment_webview.
    return (FragmentWebviewBinding)bind(component, view, R.layout.fragment_webview);
  }
}
