package com.altero.pugpigaudio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;

public class BitmapUtils {

    /**
     * Decodes a Base64 encoded image, such as the "encoded_image" metadata of an audio item.
     * @param encodedImage the Base64 text of the image file
     * @return the decoded {@link Bitmap}, or null when the text is empty, not Base64 or not an image
     */
    public static Bitmap decodeBitmapFromString(final String encodedImage) {
        if (TextUtils.isEmpty(encodedImage)) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(encodedImage, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Shows an item's image: its own bitmap, else the one at its image uri, loaded through the
     * UIEventListener, with the fallback until it comes. The view is hidden when there is nothing
     * to show. The view's tag holds the uri it waits for, so a late image of an item the view no
     * longer shows is dropped.
     */
    public static void showItemImage(final ImageView imageView, final AudioItem item, final Drawable fallback) {
        final Bitmap bitmap = item.getImage();
        final Uri imageUri = item.getImageUri();
        imageView.setTag((bitmap == null && imageUri != null) ? imageUri.toString() : null);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(fallback);
        }
        imageView.setVisibility((bitmap != null || imageUri != null || fallback != null) ? View.VISIBLE : View.GONE);
        if (bitmap == null && imageUri != null) {
            final String url = imageUri.toString();
            PugpigAudioPlayer.getUIEventListener().retrieveBitmapFromUri(url, null, bmp -> {
                if (bmp != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bmp);
                }
            });
        }
    }
}
