/*
 * Pages a group of feed timelines, one FeedTimelineFragment per feed reference, each given its
 * feed id and the group name. The constructor flattens the references into three parallel lists of
 * display title, hidden flag and feed id, so one position indexes all three. Draft titles get a
 * "[Draft] " prefix, and long titles are cut to at most 30 characters ending in an ellipsis.
 * setPrimaryItem keeps activeFragment pointing at the visible timeline.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.fragment.FeedTimelineFragment;
import com.altero.pugpigbolt.ui.fragment.TimelineFragment;

import java.util.ArrayList;

public class TimelinePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Counts characters of the final title, including any draft prefix and the ellipsis.
     */
    private static final int maxTitleLength = 30;

    /**
     * titles, feedids and hidden are filled together in the constructor, so their sizes always
     * match.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<String> feedids = new ArrayList<>();
    private final ArrayList<Boolean> hidden = new ArrayList<>();
    private String timelineGroup;

    public TimelineFragment activeFragment;

    public TimelinePagerAdapter(FragmentManager fm, final ArrayList<FeedReference> references, final String timelineGroup) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        for (FeedReference reference : references) {

            String title = reference.title;

            // The prefix is added before the length check, so it uses up 8 of the 30 characters.
            if (reference.isDraft) {
                title = "[Draft] " + title;
            }
            if (title.length() > maxTitleLength) {
                // A 40-character title keeps its first 29 characters, trimmed, plus the ellipsis,
                // giving at most 30; with the draft prefix, 21 characters of the original title
                // remain.
                title = title.substring(0, maxTitleLength - 1).trim() + "\u2026";
            }

            titles.add(title);
            hidden.add(reference.isHidden());
            feedids.add(reference.identifier);
        }

        this.timelineGroup = timelineGroup;
    }

    @Override
    public int getCount() {

        return titles.size();

    }

    @Override
    public Fragment getItem(int position) {

        FeedTimelineFragment fragment = new FeedTimelineFragment();

        Bundle args = new Bundle();
        // Every page gets the same group name but its own feed id.
        args.putString("TIMELINE_FEED_ID", getFeedId(position));
        args.putString("TIMELINE_GROUP", timelineGroup);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public String getFeedId (int position) {
        return feedids.get(position);
    }

    /**
     * Returns the boxed flag stored from reference.isHidden() in the constructor.
     */
    public Boolean isHidden (int position) { return hidden.get(position); }

    /**
     * Returns -1 when no page has that feed id.
     */
    public int indexOfFeedId(final String feedid) {
        return feedids.indexOf(feedid);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // The cast expects the primary object to be a TimelineFragment.
        if (activeFragment != object) {
            activeFragment = (TimelineFragment) object;
        }
    }

}
