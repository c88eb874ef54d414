package com.altero.pugpigbolt.app;

import android.app.Application;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.ShareProvider;

/**
 * The application: starts App with the authority of the content provider that serves shared
 * files.
 */
public class BoltApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        App.INSTANCE.init(this, ShareProvider.authority(this));
    }
}
