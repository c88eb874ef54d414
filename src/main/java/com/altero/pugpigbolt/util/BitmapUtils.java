/*
 * Decodes images from streams at reduced size, and picks an image URL from a srcset-style list.
 * loadBitmapOptions reads only the bounds, so the caller can pass the filled options to
 * loadScaledBitmap, which computes a power-of-two sample size from them. When no options are
 * given, loadScaledBitmap reads the bounds itself by marking and rewinding the stream. Both
 * decoders use the RGB_565 config. sourceImageFromSourceSet is independent and matches listed
 * densities against the device density.
 */
package com.altero.pugpigbolt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.altero.pugpigbolt.App;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * RGB_565 stores two bytes per pixel and has no alpha, which halves memory compared with
     * ARGB_8888.
     */
    private static final Bitmap.Config preferredConfig = Bitmap.Config.RGB_565;

    public static BitmapFactory.Options loadBitmapOptions(InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = preferredConfig;
        options.inJustDecodeBounds = true;
        // Only the header is decoded, filling outWidth and outHeight without producing a bitmap.
        // The stream has been read from, so the real decode needs a fresh stream.
        BitmapFactory.decodeStream(inputStream, null, options);
        return options;
    }

    public static Bitmap loadScaledBitmap(InputStream inputStream, BitmapFactory.Options options, int reqWidth, int reqHeight) {

        Bitmap bitmap = null;
        try {
            // Supplied options are taken to already carry outWidth and outHeight, as they do after
            // loadBitmapOptions, so the bounds pass below is skipped for them.
            boolean optionsProvided = (options != null);
            if (!optionsProvided) {
                options = new BitmapFactory.Options();
            }
            options.inPreferredConfig = preferredConfig;

            /* If actual dimensions have been provided then scale bitmap otherwise return image at default size */
            if (reqWidth == -1 || reqHeight == -1) {

                bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            } else {

                // Without mark support and without supplied options, no bounds are read. The
                // sample size is then computed from whatever outWidth and outHeight the new
                // options hold.
                if (!optionsProvided && inputStream.markSupported()) {
                    /* load and cache to get dimensions and determine sample size */
                    options.inJustDecodeBounds = true;
                    // The decoder may read far past the header, so the mark has no limit and
                    // reset() always returns to the start.
                    inputStream.mark(Integer.MAX_VALUE);
                    BitmapFactory.decodeStream(inputStream, null, options);

                    /* and reset */
                    inputStream.reset();
                }

                /* do the decode for real this time */
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            }
        } catch (Exception|Error exception) {
            // Error is caught as well as Exception, so an OutOfMemoryError on a large image is
            // logged and the method returns null.
            App.getLog().w("loadScaledBitmap error: %s", exception.getLocalizedMessage());
        } finally {
            // The stream is closed on every path, success or failure, so the caller must not reuse
            // it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth,
                                             int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image with a 1000x1000 request gives halves 2000 and 1500. At size
        // 1 both halves exceed 1000, so the size doubles to 2; then 1500/2 = 750 fails the test
        // and 2 is returned, decoding at 2000x1500. The result is always a power of two, and
        // doubling stops before either side would drop to or below the request.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Plain result holder for the chosen URL and its density; the fields are public and mutable.
     */
    public static class SourceImage {
        public SourceImage(String url, float density) {
            this.url = url;
            this.density = density;
        }
        public String url;
        public float density;
    }

    public static SourceImage sourceImageFromSourceSet(final String sourceSet) {
        float deviceDensity = App.getDevice().density();
        String[] proposals = sourceSet.split(",");
        String bestUrl = null;
        // Starting far above any real density lets the first entry become the candidate in the
        // first comparison.
        float bestDensity = 1000f;
        for (String proposal : proposals) {
            String[] urlAndDensity = proposal.trim().split(" ");
            float proposalDensity;
            // An entry with no density, with extra spaces, or with a number that fails to parse
            // counts as 1x. A trailing x is stripped, so "2x" and "2" both give 2.
            if (urlAndDensity.length == 2) {
                if (urlAndDensity[1].endsWith("x")) {
                    urlAndDensity[1] = urlAndDensity[1].substring(0, urlAndDensity[1].length()-1);
                }
                try {
                    proposalDensity = Float.parseFloat(urlAndDensity[1]);
                } catch (NumberFormatException e) {
                    proposalDensity = 1f;
                }
            } else {
                proposalDensity = 1f;
            }

            // The strict comparison keeps the earlier entry on a tie. With device density 2.5, "a
            // 1x, b 2x, c 3x" picks b, because c is also 0.5 away.
            if (Math.abs(proposalDensity - deviceDensity) < Math.abs(bestDensity - deviceDensity)) {
                bestUrl = urlAndDensity[0];
                bestDensity = proposalDensity;
            }
        }
        return new SourceImage(bestUrl, bestDensity);
    }
}
