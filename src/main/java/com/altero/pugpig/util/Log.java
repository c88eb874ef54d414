package com.altero.pugpig.util;

import com.altero.pugpigbolt.App;

/**
 * The static Log.log(format, args...) of the Pugpig classes: it writes through the app's log,
 * App.getLog(), at debug level, and to the system log until App has made its log part-way
 * through start-up.
 */
public class Log {
    public static void log(String format, Object... args) {
        com.altero.pugpigbolt.io.Log appLog = App.getLog();
        if (appLog != null) {
            appLog.d(format, args);
        } else {
            android.util.Log.d("PugpigBolt", String.format(format, args));
        }
    }
}
