/*
 * Gives callers typed access to the gallery image layout's views and to its theme variable. Every
 * static inflate and bind method routes through the data binding library with
 * R.layout.fragment_gallery_image and returns the concrete subclass. The overloads without a
 * component pass DataBindingUtil.getDefaultComponent(). The subclass implements setTheme and
 * writes mTheme, which getTheme reads back.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ZoomableImageView;

/**
 * Holds the views of fragment_gallery_image plus the BoltTheme that styles them: the zoomable
 * image, its progress indicator, caption and copyright line.
 */
public abstract class FragmentGalleryImageBinding extends ViewDataBinding {
  @NonNull
  public final TextView galleryCaption;

  @NonNull
  public final TextView galleryCopyright;

  @NonNull
  public final ZoomableImageView galleryImage;

  @NonNull
  public final ProgressBar galleryProgress;

  @Bindable
  protected BoltTheme mTheme;

  protected FragmentGalleryImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView galleryCaption, TextView galleryCopyright, ZoomableImageView galleryImage,
      ProgressBar galleryProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.galleryCaption = galleryCaption;
    this.galleryCopyright = galleryCopyright;
    this.galleryImage = galleryImage;
    this.galleryProgress = galleryProgress;
  }

  /**
   * The implementation stores the theme and schedules the views to be restyled on the next binding
   * pass. Null is allowed.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentGalleryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. root lends layout parameters to the inflated view and
    // receives it as a child only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGalleryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentGalleryImageBinding>inflateInternal(inflater, R.layout.fragment_gallery_image, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGalleryImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGalleryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout parameters from a container.
    return ViewDataBinding.<FragmentGalleryImageBinding>inflateInternal(inflater, R.layout.fragment_gallery_image, null, false, component);
  }

  @NonNull
  public static FragmentGalleryImageBinding bind(@NonNull View view) {
    // Binds a view that is already inflated, which must come from fragment_gallery_image.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGalleryImageBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentGalleryImageBinding)bind(component, view, R.layout.fragment_gallery_image);
  }
}
