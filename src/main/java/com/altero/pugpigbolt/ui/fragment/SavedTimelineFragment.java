/*
 * Shows the saved-items timeline as a TimelineFragment whose data comes from
 * App.getSavedTimeline() rather than from the arguments. The factory methods put the timeline
 * group and settings name into the arguments, and onCreate reads them back. onCreate also
 * registers a broadcast receiver that reloads the list on every saved-timeline update; onDestroy
 * unregisters it. An optional Runnable runs on each onCreateView before the parent builds the
 * view.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.ui.util.ScreenType;

import java.util.Locale;

public class SavedTimelineFragment extends TimelineFragment
{
    private String settingsName;

    /**
     * Held only in a field, not in the arguments, so a fragment rebuilt from its arguments has no
     * listener.
     */
    private Runnable onCreateViewListener;

    private AppBroadcastReceiver savedTimelineReceiver;

    public static SavedTimelineFragment create(final String timelineGroup, final String settingsName)
    {
        return SavedTimelineFragment.create(timelineGroup, settingsName, null);
    }

    public static SavedTimelineFragment create(final String timelineGroup, final Runnable onCreateViewListener)
    {
        return SavedTimelineFragment.create(timelineGroup, null, onCreateViewListener);
    }

    /**
     * Either settingsName or the listener may be null; a null listener is simply not set.
     */
    public static SavedTimelineFragment create(final String timelineGroup, final String settingsName, final Runnable onCreateViewListener)
    {
        SavedTimelineFragment result = new SavedTimelineFragment();

        Bundle args = new Bundle();
        args.putString(TIMELINE_GROUP, timelineGroup);
        args.putString(SettingsFragment.SETTINGS_KEY, settingsName);
        result.setArguments(args);

        if (onCreateViewListener != null)
        {
            result.setOnCreateViewListener(onCreateViewListener);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // These fields are assigned before super.onCreate runs, so they are in place for the
        // parent's own onCreate.
        timeline = App.getSavedTimeline();

        Bundle args = getArguments();
        if (args != null)
        {
            timelineGroup = args.getString(TIMELINE_GROUP);
            settingsName = args.getString(SettingsFragment.SETTINGS_KEY);
        }

        // Every SavedTimelineUpdated broadcast reloads the list through updateTimeline(null), until
        // onDestroy.
        savedTimelineReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.SavedTimelineUpdated, intent -> updateTimeline(null));

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (onCreateViewListener != null)
        {
            onCreateViewListener.run();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        // The receiver is always created in onCreate, so it exists here.
        savedTimelineReceiver.unregister();
        super.onDestroy();
    }

    @Override
    protected String getType()
    {
        return ScreenType.SavedTimeline.name();
    }

    public void setOnCreateViewListener(Runnable onCreateViewListener)
    {
        this.onCreateViewListener = onCreateViewListener;
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        // For group "news" and settings "bookmarks" this yields "/t/news/bookmarks". For an empty
        // group and null settings it yields "/t/UNKNOWN".
        String name = (timelineGroup != null) && !timelineGroup.isEmpty() ? timelineGroup : "UNKNOWN";

        String settings = (settingsName != null) && !settingsName.isEmpty() ? settingsName : null;

        return (settings != null) ? String.format(Locale.US, "/t/%s/%s", name, settings) : String.format(Locale.US, "/t/%s", name);
    }

}
