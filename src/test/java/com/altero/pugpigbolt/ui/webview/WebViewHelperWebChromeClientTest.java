/*
 * Opens the first article of the sample app and drives its web view's chrome client as a page
 * video would. Showing a custom view must put it inside the article's video background, make that
 * background visible and let the screen turn with the sensor. Hiding it must detach the view, hide
 * the background, restore the article's earlier orientation and call the callback given with the
 * view.
 */
package com.altero.pugpigbolt.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebChromeClient;

import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.ContentActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Full-screen web video (J46): the page's video asks its web view for a custom view, then gives it up. */
@RunWith(RobolectricTestRunner.class)
public class WebViewHelperWebChromeClientTest {
    @Test
    public void fullScreenVideoIsShownOverTheArticleAndHidden() throws Exception {
        ContentActivity article = ContentActivityTest.open(new AppRunner().start(null).passGates(), 0);
        WebChromeClient chrome = shadowOf(ContentActivityTest.page(article)).getWebChromeClient();
        int orientation = article.getRequestedOrientation();
        View video = new View(article);
        // A one-element array lets the lambda record that the callback ran, since a lambda can
        // capture only effectively final locals.
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        View background = article.findViewById(R.id.video_background);
        assertSame(background, video.getParent());
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, article.getRequestedOrientation());

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.GONE, background.getVisibility());
        assertEquals(orientation, article.getRequestedOrientation());
        assertTrue(hidden[0]);
    }
}
