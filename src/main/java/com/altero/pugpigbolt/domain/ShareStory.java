package com.altero.pugpigbolt.domain;

import com.altero.pugpigbolt.App;

/**
 * Shares a story, or adds a story that is an event to the calendar, through the app's Share.
 * Stories without a share URL, or without a title and dates, are ignored.
 */
public class ShareStory {

    public void shareItem(final Story story) {
        if (story == null || !story.isShareable()) {
            return;
        }
        App.getShare().sendShareIntent(story.getTitle(), story.getShareUrl());
        App.getAnalytics().trackShare(story.getFeedId(), story, story.indexInTimeline);
    }

    public void addToCalendar(final Story story) {
        if (story == null || !story.isCalendarEvent()) {
            return;
        }
        // The share URL, the story's public link, goes with the event; it may be absent.
        App.getShare().sendCalendarIntent(story.getTitle(), story.getLocation(), story.getDescription(), story.getShareUrl(),
                story.isAllDay(), story.getStartDate(), story.getEndDate());
    }
}
