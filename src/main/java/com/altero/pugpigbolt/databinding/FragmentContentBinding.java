/*
 * Holds the views of the fragment_content layout as final fields, together with the BoltTheme
 * variable the layout can bind. The views are a web view, a loading indicator, a background image,
 * an advert container, two paywall containers and a content constraint layout. Instances come from
 * the static inflate and bind methods, which give the layout id to ViewDataBinding so that it
 * builds the concrete subclass. A caller then sets a theme through setTheme and works with the
 * exposed views directly.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class FragmentContentBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout advertContainer;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final FrameLayout paywallBannerContainer;

  @NonNull
  public final FrameLayout paywallContainer;

  @NonNull
  public final WebView webview;

  /**
   * Exposed through getTheme and marked Bindable, so a BR.theme id exists for setVariable and
   * change notification. Null until set.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Each view argument is stored as given; the subclass supplies them from its mapped view array.
   */
  protected FragmentContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout advertContainer, ImageView backgroundImage, ConstraintLayout contentView,
      ProgressBar loadingIndicator, FrameLayout paywallBannerContainer,
      FrameLayout paywallContainer, WebView webview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.advertContainer = advertContainer;
    this.backgroundImage = backgroundImage;
    this.contentView = contentView;
    this.loadingIndicator = loadingIndicator;
    this.paywallBannerContainer = paywallBannerContainer;
    this.paywallContainer = paywallContainer;
    this.webview = webview;
  }

  /**
   * The protected field has no refresh logic of its own here, so setting the theme goes through
   * this abstract method.
   */
  public abstract void setTheme(BoltTheme theme);

  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters for the inflated view, which is attached to root only when
    // attachToRoot is true.
    return ViewDataBinding.<FragmentContentBinding>inflateInternal(inflater, R.layout.fragment_content, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, leaving placement to the caller.
    return ViewDataBinding.<FragmentContentBinding>inflateInternal(inflater, R.layout.fragment_content, null, false, component);
  }

  public static FragmentContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentContentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must have been inflated from fragment_content, because the result is cast to this
    // type.
    return (FragmentContentBinding)bind(component, view, R.layout.fragment_content);
  }
}
