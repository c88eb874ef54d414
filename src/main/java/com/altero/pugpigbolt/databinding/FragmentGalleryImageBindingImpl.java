package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

/**
 * Applies the gallery image colours and fonts from the theme: the background behind the image, and
 * the caption and copyright text.
 */
public class FragmentGalleryImageBindingImpl extends FragmentGalleryImageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.gallery_image, 3);
        sViewsWithIds.put(R.id.gallery_progress, 4);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentGalleryImageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the slot count, covering slots 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentGalleryImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (com.altero.pugpigbolt.ui.views.ZoomableImageView) bindings[3]
            , (android.widget.ProgressBar) bindings[4]
            );
        this.galleryCaption.setTag(null);
        this.galleryCopyright.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last so the first pass runs even if no theme is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 survives the 0x3 mask, so a full invalidation restyles both text views and
                // the background.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than theme returns false. A theme value of another type throws
        // ClassCastException.
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of getTheme hear the change at once, and the views follow on the scheduled
        // rebind.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing in one locked step means a concurrent setTheme either lands before
        // the snapshot or leaves its own bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        int contentImageBackgroundColour = 0;
        android.graphics.Typeface contentImageCaptionFont = null;
        int contentImageCaptionFontColour = 0;
        android.graphics.Typeface contentImageCopyrightFont = null;
        int contentImageCopyrightFontColour = 0;

        // Example: flags 0x1 from setTheme give 0x1 & 0x3 = 0x1, so the values are read. Flags of
        // 0 would skip both blocks and leave the views as they are.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null theme, the text colours and the background colour stay 0, fully
                // transparent, and the typefaces stay null.
                if (theme != null) {
                    // read theme.content_image_backgroundColour
                    contentImageBackgroundColour = theme.getContent_image_backgroundColour();
                    // read theme.content_image_caption_font
                    contentImageCaptionFont = theme.getContent_image_caption_font();
                    // read theme.content_image_caption_font_colour
                    contentImageCaptionFontColour = theme.getContent_image_caption_font_colour();
                    // read theme.content_image_copyright_font
                    contentImageCopyrightFont = theme.getContent_image_copyright_font();
                    // read theme.content_image_copyright_font_colour
                    contentImageCopyrightFontColour = theme.getContent_image_copyright_font_colour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.galleryCaption.setTextColor(contentImageCaptionFontColour);
            this.galleryCaption.setTypeface(contentImageCaptionFont);
            this.galleryCopyright.setTextColor(contentImageCopyrightFontColour);
            this.galleryCopyright.setTypeface(contentImageCopyrightFont);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(contentImageBackgroundColour));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
