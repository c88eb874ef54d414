/*
 * Checks where ad views end up. The timeline tab should show one ad container, for the feed that
 * has an ad unit. Opening each story with an ad unit through the page's JavaScript bridges should
 * then show the article's own ad container. A recursive view search collects every AdView, and the
 * ids of their parent containers are compared with the expected layout ids.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.webview.LegacyTimelineBridge;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvertsTest {

    /**
     * Walks the view tree depth-first from view, itself included, and appends every instance of
     * type in tree order.
     */
    private static void find(View view, Class<? extends View> type, List<View> found) {
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** The ids of the containers that hold an ad view. */
    private static List<Integer> adContainers(Activity activity) {
        List<View> ads = new ArrayList<>();
        find(activity.getWindow().getDecorView(), AdView.class, ads);
        List<Integer> ids = new ArrayList<>();
        for (View ad : ads) {
            // The id compared is the ad's parent container, not the AdView itself, and each
            // container must also be visible.
            ids.add(((View) ad.getParent()).getId());
            assertEquals(View.VISIBLE, ((View) ad.getParent()).getVisibility());
        }
        return ids;
    }

    @Test
    public void timelineAndArticleOfAnAdUnitGetTheAdView() throws Exception {
        // A null link starts the app at its default screen, which passGates then clears through to
        // the tab container.
        AppRunner runner = new AppRunner().start(null);
        runner.passGates();
        TabContainerActivity tabs = runner.top(TabContainerActivity.class);
        // the latest feed has an ad unit, culture has none
        assertEquals(List.of(R.id.timeline_advert_container), adContainers(tabs));

        // the page opens the story with an ad unit through its bridges
        List<View> webViews = new ArrayList<>();
        find(tabs.getWindow().getDecorView(), WebView.class, webViews);
        for (View webView : webViews) {
            // The stories() method of the "pugpigBridgeService" interface returns a JSON string
            // with a "stories" array. The method is called by reflection, made accessible first,
            // because only its name is known here.
            Object bridge = shadowOf((WebView) webView).getJavascriptInterface("pugpigBridgeService");
            Method stories = bridge.getClass().getMethod("stories");
            stories.setAccessible(true);
            JSONArray all = new JSONObject((String) stories.invoke(bridge)).getJSONArray("stories");
            for (int i = 0; i < all.length(); i++) {
                // Only stories whose getAdUnitId() is not null are opened, each through the
                // "bridge" interface as the page itself would do.
                if (new Story(all.getJSONObject(i)).getAdUnitId() != null) {
                    ((LegacyTimelineBridge) shadowOf((WebView) webView).getJavascriptInterface("bridge")).viewArticle(all.getJSONObject(i).toString());
                }
            }
        }
        // Settling lets the article screen start, so top() can return the ContentActivity.
        runner.settle();

        assertEquals(List.of(R.id.advert_container), adContainers(runner.top(ContentActivity.class)));
    }
}
