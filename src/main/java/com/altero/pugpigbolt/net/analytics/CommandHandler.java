/*
 * One hook that gets a command string with the current activity and returns a boolean.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;

public interface CommandHandler
{
    boolean executeCommand(final Activity activity, final String cmdStr);
}
