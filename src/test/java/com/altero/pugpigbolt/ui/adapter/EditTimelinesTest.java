/*
 * Drives the edit-timelines screen as a user would and then checks the news tab that a fresh app
 * run builds from what was saved. Moving an item and later tapping one happen on separate runs of
 * the edit screen. Each run is finished and settled before a new AppRunner opens the news tab, so
 * the tab reads the stored order and enabled set.
 */
package com.altero.pugpigbolt.ui.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.ui.EditTimelinesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Edit timelines: the news group's feeds reordered and one disabled; the timeline tab follows what is saved. */
@RunWith(RobolectricTestRunner.class)
public class EditTimelinesTest {
    private static final Uri EDIT = Uri.parse("https://localhost/t/settings/timelines");
    private static final Uri NEWS = Uri.parse("https://localhost/t/news");

    @Test
    public void feedsReorderedAndDisabledShapeTheTimelineTab() {
        AppRunner runner = new AppRunner().start(EDIT).passGates();
        RecyclerView list = AppRunner.find(runner.top(EditTimelinesActivity.class).getWindow().getDecorView(), RecyclerView.class, null);
        // what a long-press drag of Culture above Latest does
        ((RecyclerSelectableOrderableListAdapter) list.getAdapter()).onItemMove(1, 0);
        // Finishing and settling the edit screen lets the new order be stored before the news tab
        // is opened.
        runner.top().finish();
        runner.settle();

        String news = new AppRunner().start(NEWS).describe();
        // describe() lists views one per line with indentation, so this text only matches when the
        // Culture title comes straight before the Latest title.
        assertTrue(news, news.contains("TextView: Culture\n  TextView: Latest"));

        runner = new AppRunner().start(EDIT);
        // A tap on an item in the list disables that feed, so it should vanish from the tab.
        runner.tap("Latest");
        runner.top().finish();
        runner.settle();

        news = new AppRunner().start(NEWS).describe();
        assertFalse(news, news.contains("Latest"));
    }
}
