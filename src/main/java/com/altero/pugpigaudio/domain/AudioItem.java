package com.altero.pugpigaudio.domain;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.altero.pugpigaudio.util.BitmapUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

/**
 * A class representing an 'AudioItem' for playback.
 */
public class AudioItem {

    /**
     * Returned when "length" is absent, empty or not a whole number.
     */
    public static final long NO_DURATION = -1;

    // Metadata 'keys' used when reading the metadata JSONObject
    public static final String METADATA_TITLE = "title";
    public static final String METADATA_SUBTITLE = "subtitle";
    public static final String METADATA_DURATION = "length";
    public static final String METADATA_USER_DEFINED_URL = "url_source";
    public static final String METADATA_IMAGE_URI = "image_uri";
    public static final String METADATA_ENCODED_IMAGE = "encoded_image";

    // Identifier of this item; a random UUID when none is given
    @NonNull
    private final String id;
    // The Uri of the track
    @NonNull
    private final Uri sourceUri;
    // Track information
    private final JSONObject metadata;
    // Bitmap decoded from the encoded image metadata
    private Bitmap image;
    // A hash map with all the Analytic Dimensions associated with this AudioItem
    private final HashMap<String, String> analyticDimensions = new HashMap<>();

    /**
     * metadata must be non-null, since both helpers below read it. The image and analytic
     * dimensions are derived once here, so later edits to the JSONObject are not reflected in
     * them.
     */
    public AudioItem(@NonNull final String id,
                     @NonNull final Uri sourceUri,
                     final JSONObject metadata) {
        this.id = id;
        this.sourceUri = sourceUri;
        this.metadata = metadata;
        updateBitmapFromMetadata();
        updateAnalyticDimensionsFromMetadata();
    }

    public AudioItem(@NonNull final Uri sourceUri,
                     final JSONObject metadata) {
        this(UUID.randomUUID().toString(), sourceUri, metadata);
    }

    public void setImage(final Bitmap image) {
        this.image = image;
    }

    public String getId() {
        return id;
    }

    @NonNull
    public Uri getSourceUri() {
        return sourceUri;
    }

    public String getTitle() {
        return metadata.optString(METADATA_TITLE);
    }
    public String getSubtitle() { return metadata.optString(METADATA_SUBTITLE); }
    public long getDuration() {
        // optString turns a numeric JSON value into text, so 120 and "120" both give 120. "12.5"
        // fails to parse and gives NO_DURATION.
        String duration = metadata.optString(METADATA_DURATION);
        if (!TextUtils.isEmpty(duration)) {
            try {
                return Long.parseLong(duration);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return NO_DURATION;
    }

    /**
     * User Defined URL for this item, as provided in the metadata
     *
     * @return The user defined url
     */
    public String getUserDefineUrl() { return metadata.optString(METADATA_USER_DEFINED_URL); }
    /**
     * Returns the image Uri as provided in the metadata
     * @return the image Uri as provided in the metadata
     */
    public Uri getImageUri() {
        final String imageUri = metadata.optString(METADATA_IMAGE_URI);
        return !TextUtils.isEmpty(imageUri) ? Uri.parse(imageUri) : null;
    }

    /**
     * Returns a {@link Bitmap} representation of this {@link AudioItem} if available
     * @return a {@link Bitmap} representation of this {@link AudioItem} if available, or null
     * otherwise
     */
    public Bitmap getImage() {
        return image;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    /**
     * Updates {@link #image} {@link Bitmap} using the encoded Image metadata value
     */
    private void updateBitmapFromMetadata() {
        image = BitmapUtils.decodeBitmapFromString(metadata.optString(METADATA_ENCODED_IMAGE));
    }

    /**
     * Updates {@link #analyticDimensions} {@link HashMap} using the metadata values
     */
    private void updateAnalyticDimensionsFromMetadata() {
        analyticDimensions.clear();
        Iterator<String> itr = metadata.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            // Only these five keys become dimensions. Other keys, including encoded_image, are
            // ignored.
            switch (key) {
                case METADATA_TITLE:
                case METADATA_SUBTITLE:
                case METADATA_DURATION:
                case METADATA_USER_DEFINED_URL:
                case METADATA_IMAGE_URI:
                    analyticDimensions.put(key, metadata.optString(key));
                    break;
            }
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, String> getAnalyticDimensions() {
        return analyticDimensions;
    }

    public AudioItem copy() {
        // The copy gets a new random id and shares the same metadata object. Its image is decoded
        // again from metadata, so an image set with setImage is not carried over.
        return new AudioItem(sourceUri, metadata);
    }
}
