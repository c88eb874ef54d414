/*
 * Drives the sample app to the editions tab and checks that it shows one page per filter group.
 * Each page answers timelinesInfo over the JavaScript bridge with its base URL, stylesheet and own
 * filter, and its timelines call lists only the editions that filter picks. The test then selects
 * the second tab, opens the same deep link again, and checks that the view pager is still on that
 * tab.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.webkit.WebView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.views.ViewPager;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The sample's Editions storefront tab (J11): grouped by format, monthly and special. */
@RunWith(RobolectricTestRunner.class)
public class StorefrontGroupFragmentTest {
    @Test
    public void onePagePerFilterGroupAnsweringItsPageAndKeepingTheFilter() throws Exception {
        AppRunner runner = new AppRunner().start(null).passGates().start(Uri.parse("https://localhost/t/editions"));
        TabLayout tabs = runner.top().findViewById(R.id.tabbar);
        assertEquals(2, tabs.getTabCount());
        List<WebView> pages = runner.webViews();
        JSONObject info = new JSONObject(AppRunner.callBridge(pages.get(0), "pugpigBridgeService", "timelinesInfo"));
        assertEquals(App.getNoxyBaseUrl() + "/timelines.json", info.getString("baseurl"));
        assertEquals(App.getNoxyBaseUrl() + "/css/storefront.css", info.getJSONArray("css").getString(0));
        // The filter is compared as JSON text, so this check also depends on the order in which
        // the bridge's JSON keeps its keys.
        assertEquals("{\"format\":\"monthly\",\"timeline_groups\":\"editions\"}", info.getJSONObject("filter").toString());
        assertEquals(List.of("edition-2024-05", "edition-2024-06"), ids(pages.get(0), info.getJSONObject("filter")));
        JSONObject special = new JSONObject(AppRunner.callBridge(pages.get(1), "pugpigBridgeService", "timelinesInfo")).getJSONObject("filter");
        assertEquals(List.of("special-summer"), ids(pages.get(1), special));

        tabs.getTabAt(1).select();
        runner.settle().start(Uri.parse("https://localhost/t/editions"));
        assertEquals(1, ((ViewPager) runner.top().findViewById(R.id.viewpager)).getCurrentItem());
    }

    /**
     * Sends the filter as JSON text to the page's timelines bridge call and returns the ids of the
     * matching timelines in the order they come back.
     */
    private static List<String> ids(WebView page, JSONObject filter) throws Exception {
        JSONArray timelines = new JSONArray(AppRunner.callBridge(page, "pugpigBridgeService", "timelines", filter.toString()));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < timelines.length(); i++) ids.add(timelines.getJSONObject(i).getString("id"));
        return ids;
    }
}
