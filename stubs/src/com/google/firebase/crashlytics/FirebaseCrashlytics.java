/*
 * Stand-in for firebase-crashlytics (com.google.firebase:firebase-crashlytics), which no registry
 * here serves. Only the members the app calls. Like the library, getInstance needs the default
 * FirebaseApp (firebase-common, served) and throws IllegalStateException without it; keys and
 * exceptions are written to android.util.Log and reported nowhere.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseCrashlytics {
    private static final String TAG = "CrashlyticsStub";
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
    }
}
