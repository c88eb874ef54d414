package com.altero.pugpig.util

import com.altero.pugpigbolt.App

/**
 * The static `Log.log(format, args…)` of the Pugpig classes: it writes through the app's log,
 * [App.getLog], at debug level, and to the system log until App has made its log part-way
 * through start-up.
 */
object Log {
    @JvmStatic
    fun log(format: String, vararg args: Any?) {
        val appLog = App.getLog()
        if (appLog != null) {
            appLog.d(format, *args)
        } else {
            android.util.Log.d("PugpigBolt", String.format(format, *args))
        }
    }
}
