/*
 * Turns OkHttp responses into either a bitmap or a string, and closes every non-null response once
 * its body has been read. The bitmap path decodes the body stream and, if the image is larger than
 * the requested size, re-encodes it and hands it to BitmapUtils.loadScaledBitmap. Its result goes
 * to a callback rather than being returned. The text path returns the body string directly. Both
 * paths yield null for a null or unsuccessful response.
 */
package com.altero.pugpigbolt.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.BitmapUtils;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.Response;

public class DownloaderUtils {

    // Utility to decode image
    public static void decodeBitmapFromResponse(final Response response,
                                                final Size desiredSize,
                                                final IRunnableWith<Bitmap> completion) {
        // Stays null when the response is null, unsuccessful or has no body, or when decoding
        // fails; the completion still runs, with null.
        Bitmap bitmapFromResponse = null;

        if (null != response) {
            if (response.isSuccessful() &&
                    null != response.body()) {
                // Load the bitmap stream
                bitmapFromResponse = BitmapFactory.decodeStream(response.body().byteStream());

                // Check if scaling is required
                boolean requiresResizing = bitmapFromResponse != null &&
                        desiredSize != null &&
                        (bitmapFromResponse.getWidth() > desiredSize.getWidth() ||
                                bitmapFromResponse.getHeight() > desiredSize.getHeight());

                // Resizing happens when either side is too large: a 2000x1000 image with a desired
                // 1000x1000 size is scaled, while an 800x600 one is kept as decoded.
                if (requiresResizing) {
                    // To resize, we pass the byte array to loadScaledBitmap
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The response stream was already consumed by decodeStream, so the bitmap is
                    // re-encoded as lossless PNG bytes to get a fresh stream for the scaler.
                    bitmapFromResponse.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

                    bitmapFromResponse =
                        BitmapUtils.loadScaledBitmap(bais,
                                                     null,
                                                     desiredSize.getWidth(),
                                                     desiredSize.getHeight());
                }
            }

            // Closing the response only after the body has been read and any scaling is done.
            response.close();
        }

        // return the image
        completion.run(bitmapFromResponse);
    }

    // Utility to decode text
    public static String getBodyFromResponse(final Response response) {
        String bodyFromResponse = null;

        if (null != response) {
            // An unsuccessful response or a missing body returns null without logging; only a null
            // response or a read failure is logged.
            if (response.isSuccessful()) {
                if (null != response.body()) {
                    try {
                        // Extract the body as string
                        bodyFromResponse = response.body().string();
                    } catch (IOException exception) {
                        // An IOException while reading the whole body leaves the result null, and
                        // the response is still closed below.
                        App.getLog().w("Downloader: Error extracting body: %s",
                                exception.getLocalizedMessage());
                    }
                }
            }

            response.close();
        } else {
            App.getLog().w("Downloader: Failed to extract body form response: response is null");
        }

        // return the text
        return bodyFromResponse;
    }
}
