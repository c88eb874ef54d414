/*
 * Opens the image gallery from an article and drives it with synthetic touches. The gallery is
 * opened by calling the article page's openImageGallery bridge with three captioned images.
 * doubleTap toggles zoom, read back through the pager's private scrollingEnabled field, because a
 * zoomed image holds the pager still. A downward drag on the image then dismisses the gallery back
 * to the article.
 */
package com.altero.pugpigbolt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.views.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The image gallery (J32), opened by an article's page with three pictures of the harbour. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {
    private static final String IMAGE = "https://localhost:8443/images/gallery/latest-harbour-in-pictures-";

    @Test
    public void galleryFromAnArticleSwipesZoomsAndIsDismissed() throws Exception {
        AppRunner runner = new AppRunner().start(null).passGates();
        ContentActivity article = ContentActivityTest.open(runner, 1);
        // initialImage 0 starts on the first picture, so one swipe lands on item 1, captioned Two.
        AppRunner.callBridge(ContentActivityTest.page(article), "pugpigBridgeService", "openImageGallery",
                "{\"images\":[{\"src\":\"" + IMAGE + "1.png\",\"caption\":\"One\"},{\"src\":\"" + IMAGE + "2.png\",\"caption\":\"Two\"},"
                        + "{\"src\":\"" + IMAGE + "3.png\",\"caption\":\"Three\"}],\"initialImage\":0}");
        ImageGalleryActivity gallery = runner.settle().top(ImageGalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.imagepager);
        assertEquals(3, pager.getAdapter().getCount());

        runner.swipe(pager);
        assertEquals(1, pager.getCurrentItem());
        View image = imageCaptioned(pager, "Two");
        doubleTap(image);
        assertFalse("zoomed: the pager holds still", scrolling(pager));
        doubleTap(image);
        assertTrue(scrolling(pager));

        // Four events 10 ms apart: DOWN at y 50, MOVEs at 150 and 250, and UP at 350, a 300-pixel
        // downward drag that finishes the gallery.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= 3; i++) {
            touch(image, time, time + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50 + i * 100);
        }
        assertTrue(gallery.isFinishing());
        runner.settle().top(ContentActivity.class);
    }

    private static View imageCaptioned(ViewPager pager, String caption) {
        View view = AppRunner.find(pager, caption);
        while (view.getParent() != pager) view = (View) view.getParent();
        return view.findViewById(R.id.gallery_image);
    }

    private static void doubleTap(View view) {
        // Two DOWN/UP pairs at the same point, each tap lasting 50 ms and the second starting 150
        // ms after the first, so the second falls within the double-tap timeout.
        long time = SystemClock.uptimeMillis();
        touch(view, time, time, MotionEvent.ACTION_DOWN, 100);
        touch(view, time, time + 50, MotionEvent.ACTION_UP, 100);
        touch(view, time + 150, time + 150, MotionEvent.ACTION_DOWN, 100);
        touch(view, time + 150, time + 200, MotionEvent.ACTION_UP, 100);
    }

    private static void touch(View view, long down, long time, int action, float y) {
        // Each event carries its gesture's down time, with x fixed at 100; recycle returns it to
        // the pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(down, time, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static boolean scrolling(ViewPager pager) throws Exception {
        // scrollingEnabled is private to the app's ViewPager, so it is read by reflection.
        Field enabled = ViewPager.class.getDeclaredField("scrollingEnabled");
        enabled.setAccessible(true);
        return enabled.getBoolean(pager);
    }
}
