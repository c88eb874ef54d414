/*
 * Writes each analytics event and screen view to the app log instead of sending them anywhere;
 * setEnabled does nothing.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;

import com.altero.pugpigbolt.App;

import java.util.Map;

public class AnalyticsLog implements Analytics
{
    @Override
    public void setEnabled(boolean mustEnable)
    {

    }

    @Override
    public void sendEvent(final String type, final String category, final AnalyticsParam event, final Map<String, String> params)
    {
        // A null category or event value prints as "(null)". The event and params themselves must
        // be non-null.
        App.getLog().i("Analytics event: %s %s %s %s", type, category == null ? "(null)" : category, event.value != null ? event.value : "(null)", params.toString());
    }

    @Override
    public void setScreen(final Activity activity, final String screen, final Map<String, String> params)
    {
        App.getLog().i("Analytics screen: %s %s", screen, params.toString());
    }
}
