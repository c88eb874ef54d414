/*
 * Receives the system's memory and configuration callbacks and only logs them: trim level and low
 * memory at info level, configuration changes at debug level.
 */
package com.altero.pugpigbolt.android;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.altero.pugpigbolt.App;

public class AppComponentCallbacks implements ComponentCallbacks2 {
    @Override
    public void onTrimMemory(int level) {
        App.getLog().i("onTrimMemory %s", level);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        App.getLog().d("onConfigurationChanged %s", configuration);
    }

    @Override
    public void onLowMemory() {
        App.getLog().i("onLowMemory");
    }
}
