/*
 * Sets the given action on a service intent and starts it through the application context, using
 * the foreground start call from Android O onward and a plain start before that; a null intent
 * does nothing.
 */
package com.altero.pugpigbolt.util;

import android.content.Intent;
import android.os.Build;

import com.altero.pugpigbolt.App;

public class ServiceUtils
{
    public static void start(final Intent intent, final String action)
    {
        if (intent != null)
        {
            intent.setAction(action);
            App.getContext().startService(intent);
        }
    }

    public static void startForeground(final Intent intent, final String action)
    {
        if (intent != null)
        {
            intent.setAction(action);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                App.getContext().startForegroundService(intent);
            else
                App.getContext().startService(intent);
        }
    }
}
