/*
 * Checks the timeline page's add-to-calendar bridge call. A story without dates must launch
 * nothing. A story with dates must launch a chooser wrapping a calendar edit intent that carries
 * the story's title, location and start and end times.
 */
package com.altero.pugpigbolt.domain;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.CalendarContract;
import android.webkit.WebView;

import com.altero.pugpigbolt.AppRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.OffsetDateTime;

/** Add to calendar (J33) from the timeline page: only a story with dates becomes an event. */
@RunWith(RobolectricTestRunner.class)
public class ShareStoryTest {
    @Test
    public void timelineAddsAStoryWithDatesToTheCalendar() throws Exception {
        AppRunner runner = new AppRunner().start(null).passGates();
        WebView timeline = runner.webViews().get(0);
        JSONArray stories = new JSONObject(AppRunner.callBridge(timeline, "pugpigBridgeService", "stories")).getJSONArray("stories");
        // outside collects intents launched out of the app; its size before the call marks where a
        // new one will appear.
        int before = runner.outside.size();
        // Story 0 carries no dates, so the count must not grow.
        AppRunner.callBridge(timeline, "bridge", "addToCalendar", stories.getJSONObject(0).toString());
        assertEquals("no dates, no event", before, runner.settle().outside.size());

        AppRunner.callBridge(timeline, "bridge", "addToCalendar", stories.getJSONObject(2).toString());
        // The intent at index before is the first one launched by this second call.
        Intent chooser = runner.settle().outside.get(before);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real calendar intent in EXTRA_INTENT.
        Intent event = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Book fair comes to the town hall", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Town Hall", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The +01:00 offset counts: 10:00+01:00 is 09:00 UTC, and the extra holds epoch
        // milliseconds of that instant; a missing extra reads 0 and fails.
        assertEquals(OffsetDateTime.parse("2024-09-14T10:00:00+01:00").toInstant().toEpochMilli(), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(OffsetDateTime.parse("2024-09-15T18:00:00+01:00").toInstant().toEpochMilli(), event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }
}
