/*
 * Checks that a scaled bitmap load succeeds on a JPEG whose header is padded with a 12 KB comment
 * segment when it is read through a buffered stream. The image is 640 by 480 and the requested
 * size is 160 by 120.
 */
package com.altero.pugpigbolt.util;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.altero.pugpigbolt.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
    @Test
    public void aScaledLoadReadsAPhotoWithALongHeaderFromABufferedStream() throws Exception {
        App.INSTANCE.initForTesting(RuntimeEnvironment.getApplication());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] image = jpeg.toByteArray();

        // a photo's header: a 12 KB comment segment after the start of image marker, as a camera's metadata would be
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        photo.write(image, 0, 2);
        int length = 12 * 1024;
        // The segment's two length bytes count themselves. For 12288 they are 0x30 and 0x00, so
        // 12286 zero bytes of payload follow.
        photo.write(new byte[] {(byte) 0xFF, (byte) 0xFE, (byte) (length >> 8), (byte) length});
        photo.write(new byte[length - 2]);
        // The rest of the encoded image follows, without its own two-byte start marker, which was
        // written first.
        photo.write(image, 2, image.length - 2);

        Bitmap bitmap = BitmapUtils.loadScaledBitmap(new BufferedInputStream(new ByteArrayInputStream(photo.toByteArray())), null, 160, 120);
        assertNotNull(bitmap);
    }
}
