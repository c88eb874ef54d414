package com.altero.pugpigbolt.net.firebase;

import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.analytics.Push;

/**
 * Firebase features beyond analytics. Firebase is only available when the app carries a Firebase
 * configuration (google_app_id and the other google-services values) and App has initialised the
 * default FirebaseApp from it; every Crashlytics call is guarded by isFirebaseAvailable.
 */
public class AppFirebase {

    /**
     * Asks Firebase Messaging for the current push token and hands it to the push dispatcher, as
     * AppFirebaseMessagingService does when the token changes. The answer arrives on the main
     * thread, after the analytics providers have been added.
     */
    public AppFirebase() {
        if (!isFirebaseAvailable()) {
            App.getLog().i("Firebase is not configured");
            return;
        }
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    App.getLog().i("Firebase token: %s", task.getResult());
                    Push push = App.getAnalytics().pushDispatcher;
                    if (push != null) {
                        push.onNewToken(task.getResult());
                    }
                }
                else {
                    App.getLog().w("Firebase token unavailable: %s", task.getException());
                }
            });
        }
        catch (RuntimeException e) {
            App.getLog().w("Firebase messaging unavailable: %s", e);
        }
    }

    /**
     * @return true when the default FirebaseApp has been initialised from a configuration with an
     * application id. This may be called before the log exists, so it logs nothing.
     */
    public static boolean isFirebaseAvailable() {
        try {
            return !TextUtils.isEmpty(FirebaseApp.getInstance().getOptions().getApplicationId());
        }
        catch (IllegalStateException e) {
            return false;
        }
    }
}
