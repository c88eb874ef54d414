package com.altero.pugpigbolt.android;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.altero.pugpig.util.Log;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;

import java.util.Date;

/**
 * Asks Play for an in-app review at most once per app version, after enough interaction time and
 * enough time since this version was first launched.
 */
public class ReviewManager {
    private static com.google.android.play.core.review.ReviewManager reviewManager;

    private static final String reviewInteractionTimeKey = "com.altero.bolt.reviewinteractiontime";
    private static final String hasRequestedReviewOnVersionKey = "com.altero.bolt.reviewrequestedonversion.";
    private static final String versionInstallDateKey = "com.altero.bolt.versioninstalldate.";

    private static long reviewInteractionTime = 0;

    public static void trackLaunch(){
        // The first-launch date is keyed by version code, so each new version restarts both the
        // wait and the interaction total.
        String installDateKey = versionInstallDateKey + App.getVersionCode();
        long installDate = UserDefaults.settings.getLong(installDateKey, 0);

        // Only the first launch of a version records the date and clears the interaction total.
        if (installDate == 0) {
            long nowTime = new Date().getTime();
            UserDefaults.settings.edit().putLong(installDateKey, nowTime).apply();
            resetTimeInteracted();
        }
    }

    /**
     * Resets the interaction timer.
     */
    public static void resetTimeInteracted() {
        UserDefaults.settings.edit().remove(reviewInteractionTimeKey).apply();
        reviewInteractionTime = 0;
    }

    /**
     * Adds to the interaction time and requests a review once the time and version criteria are met
     * and no review has been requested on this version.
     */
    public static void addTimeInteracted(long timeInMillis) {
        // Zero means the in-memory total was never loaded or was reset. After a reset the stored
        // value is also 0, so reloading is harmless.
        if (reviewInteractionTime == 0) {
            reviewInteractionTime = UserDefaults.settings.getLong(reviewInteractionTimeKey, 0);
        }

        reviewInteractionTime = reviewInteractionTime + timeInMillis;
        UserDefaults.settings.edit().putLong(reviewInteractionTimeKey, reviewInteractionTime).apply();

        boolean validToRequestReview;
        if (AppUtils.isDebugMode()) {
            validToRequestReview = (reviewInteractionTime > 30 * 1000) && (timeSinceLastInstall() > 60 * 1000);
        } else {
            // Release thresholds are over 10 minutes (600,000 ms) of interaction and over 72 hours
            // (259,200,000 ms, which fits in an int) since first launch. Debug thresholds are 30 s
            // and 60 s.
            validToRequestReview = (reviewInteractionTime > 10 * 60 * 1000) && (timeSinceLastInstall() > 72 * 60 * 60 * 1000);
        }
        if (validToRequestReview && canPromptForReview()) {
            requestReview();
        }
    }

    /**
     * @return - The time since installing this version of the app in milliseconds (or -1 if not found).
     */
    private static long timeSinceLastInstall() {
        String installDateKey = versionInstallDateKey + App.getVersionCode();
        long prevTimeInMillis = UserDefaults.settings.getLong(installDateKey, -1);
        // Returns -1 when no date is stored, which never passes the age check.
        if (prevTimeInMillis >= 0) {
            long timeInMillis = new Date().getTime();
            return timeInMillis - prevTimeInMillis;
        } else {
            return -1;
        }
    }

    /**
     * @return - True if user has not prompted for review on this version of the app.
     */
    private static boolean canPromptForReview() {
        String versionReviewKey = hasRequestedReviewOnVersionKey + App.getVersionCode();
        return !UserDefaults.settings.getBoolean(versionReviewKey, false);
    }

    /**
     * Requests a review flow from Play store.
     */
    private static void requestReview() {
        Log.log("Review requested");

        if (reviewManager == null) {
            reviewManager = ReviewManagerFactory.create(App.getContext());
        }
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                // With no foreground activity nothing is shown and the version stays unmarked, so
                // a later call can ask again.
                if (App.foregroundActivity() != null) {
                    Log.log("Launching review flow");
                    Task<Void> flow = reviewManager.launchReviewFlow(App.foregroundActivity(), reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        // Whatever the result, mark this version as having requested a review.
                        Log.log("Review flow completed");

                        String versionReviewKey = hasRequestedReviewOnVersionKey + App.getVersionCode();
                        UserDefaults.settings.edit().putBoolean(versionReviewKey, true).apply();
                    });
                }
            }
        });
    }
}
