/*
 * Checks that a changed timelines list on the server reaches the tabs when the app returns to the
 * foreground. A FeedsUpdated receiver counts broadcasts. A return with an unchanged list must send
 * none. After the server's state is switched to another list, one return sends exactly one, and
 * the news tab then shows a Sport entry. The finally block resets the server state so later tests
 * see the default list.
 */
package com.altero.pugpigbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedListTest {
    @Test
    public void aChangedTimelinesListReachesTheTabsOnTheNextForeground() throws Exception {
        AppRunner runner = new AppRunner().start(null);
        runner.passGates();
        runner.top(TabContainerActivity.class);
        // A one-element array lets the receiver's lambda increment the count.
        int[] updates = {0};
        AppBroadcastReceiver.register(RuntimeEnvironment.getApplication(), AppBroadcastReceiver.Action.FeedsUpdated, data -> updates[0]++);

        runner.leaveAndReturn();
        assertEquals("the same list is no update", 0, updates[0]);

        String standIn = "https://" + App.getLiveDomain();
        // The _stub/state request switches which timelines file the live domain serves.
        AppRunner.fetch(standIn + "/_stub/state?timelines=timelines-updated.json");
        try {
            runner.leaveAndReturn();
            assertEquals(1, updates[0]);
            runner.tap(StringUtils.getNamedLocalisableString("menu_editions"));
            runner.tap(StringUtils.getNamedLocalisableString("menu_news"));
            assertTrue(runner.describe(), runner.describe().contains("TextView: Sport"));
        } finally {
            AppRunner.fetch(standIn + "/_stub/reset");
        }
    }
}
