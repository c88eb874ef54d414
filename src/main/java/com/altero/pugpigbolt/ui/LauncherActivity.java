/*
 * Entry screen that decides where the app goes at launch. onCreate resolves a pending deep link
 * from a push bundle, the intent data, or the static futureDeepLink, in that order. It passes auth
 * redirect URLs to the auth handler, then shows a one-time Lottie animation or a spinner before
 * calling startAppWhenReady. startApp checks, in order, required login, onboarding screens and
 * analytics consent. Each check launches another screen and returns; startApp runs again from the
 * auth listener or from onActivityResult. Once every check passes, it handles the deep link or
 * opens TabContainerActivity and finishes.
 */
package com.altero.pugpigbolt.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.net.analytics.Push;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class LauncherActivity extends GooglePlayServicesUpdateBaseActivity
{
    /**
     * Request codes that onActivityResult uses to tell login, onboarding and consent results
     * apart.
     */
    private static final int REQUIRED_LOGIN_REQUEST_CODE = 0x1000;
    private static final int ONBOARDING_REQUEST_CODE = 0x1100;
    private static final int ANALYTICS_CONSENT_REQUEST_CODE = 0x1101;
    /**
     * True from when startApp launches the required login until its result returns to
     * onActivityResult.
     */
    public static boolean isLoggingIn = false;
    /**
     * Consumed once in onCreate, and only when the intent itself carried no deep link.
     */
    public static Uri futureDeepLink = null;
    /**
     * Static, so the launch animation plays at most once per process even if this activity is
     * created again.
     */
    private static boolean hasSeenLaunchAnimation = false;
    /**
     * Cleared when it is an auth redirect or once startApp has handled it, so a link is acted on
     * at most once.
     */
    private Uri pendingDeepLink = null;
    private AppBroadcastReceiver localBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Capture a deep link (which might be inside a push bundle... which needs extracting)
        if (getIntent() != null) {
            Push pushDispatcher = App.getAnalytics().pushDispatcher;
            if (pushDispatcher != null) {
                // A deep link inside a push bundle takes precedence over the intent's data URI.
                pendingDeepLink = pushDispatcher.getDeeplinkfromBundle(getIntent().getExtras());
            }
            if (pendingDeepLink == null)
                pendingDeepLink = getIntent() != null ? getIntent().getData() : null;
        }


        // Make note of any pending deep link if we're starting from scratch
        if (pendingDeepLink == null && futureDeepLink != null)
        {
            pendingDeepLink = futureDeepLink;
            futureDeepLink = null;
        }

        // Auth redirects are handed to the auth handler and cleared here so startApp does not also
        // treat them as deep links.
        if (App.getAuth().isRedirectUrl(pendingDeepLink))
        {
            App.getAuth().handleAuthorisationRedirectUrl(this, pendingDeepLink);
            pendingDeepLink = null;
        }

        // A second launcher instance in an existing task with nothing to open simply closes,
        // leaving that task as it is.
        if (!isTaskRoot() && pendingDeepLink == null)
        {
            // Not the task root and no deep link to handle, so abort this launch
            finish();
            return;
        }

        // Hide the status and navigation bars
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);


        if (!hasSeenLaunchAnimation && App.getTheme().get_interstitial_ad_type() == BoltTheme.InterstitialAdTypes.lottie) {
            hasSeenLaunchAnimation = true;
            LottieAnimationView root = new LottieAnimationView(this);
            root.setBackgroundColor(App.getTheme().getInterstitial_ad_background_colour());
            // The animation JSON is read from the active bundle at the theme's configured path.
            root.setAnimationFromJson(BoltBundle.activeBundle.getFileAsString(App.getTheme().getInterstitial_ad_animation_url()), "interstitial_ad");
            root.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    // The app starts only after the animation has finished, and runOnUiThread
                    // keeps startAppWhenReady on the UI thread.
                    LauncherActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startAppWhenReady();
                        }
                    });
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animator) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animator) {

                }
            });
            setContentView(root);
            root.playAnimation();
        } else {
            FrameLayout root = new FrameLayout(this);
            root.setBackgroundColor(App.getTheme().getTimeline_backgroundColour());

            ProgressBar spinnerView = new ProgressBar(this);
            // Chooses a spinner colour that contrasts with the background, e.g. a white background
            // has luminance 1.0 and gets a black spinner.
            int color = ColorUtils.calculateLuminance(App.getTheme().getTimeline_backgroundColour()) > 0.5 ? Color.BLACK : Color.WHITE;

            spinnerView.setIndeterminateTintList(ColorStateList.valueOf(color));
            spinnerView.setLayoutParams(new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
            root.addView(spinnerView);

            setContentView(root, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));

            startAppWhenReady();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the original launch
        // intent.
        setIntent(intent);

        Uri deepLink = intent != null ? intent.getData() : null;

        if (App.getAuth().isRedirectUrl(deepLink))
        {
            App.getAuth().handleAuthorisationRedirectUrl(this, deepLink);
        }
        else {
            // Replaces any earlier pending link, even with null; it is used the next time startApp
            // runs.
            pendingDeepLink = deepLink;
        }
    }

    @Override
    protected void onDestroy()
    {
        if (localBroadcastReceiver != null)
            localBroadcastReceiver.unregister();
        // Removes the auth listener that startApp registers under this same hashCode key.
        App.getAuth().removeOnAuthChanged(hashCode());

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login result only clears the flag; startApp resumes through the auth listener once
        // the user is authorised.
        if (requestCode == REQUIRED_LOGIN_REQUEST_CODE)
           {
            isLoggingIn = false;
        }
        else if (requestCode == ONBOARDING_REQUEST_CODE || requestCode == ANALYTICS_CONSENT_REQUEST_CODE)
        {
            // Runs startApp again whatever the result code, so all three checks are evaluated
            // afresh.
            startApp();
        }
    }

    private void startAppWhenReady()
    {
        if (App.isReady())
        {
            startApp();
        }
        else
        {

            HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> broadcastActions = new HashMap<>();
            broadcastActions.put(AppBroadcastReceiver.Action.AppIsReady, new IRunnableWith<Bundle>()
            {
                @Override
                public void run(Bundle value)
                {
                    startApp();
                }
            });
            localBroadcastReceiver = AppBroadcastReceiver.register(this, broadcastActions);
        }
    }

    private void startApp()
    {
        // The checks run in a fixed order, and each returns, so at most one blocking screen is
        // launched per call.
        if (!TextUtils.isEmpty(App.getConfig().requiredAuth) && !App.getAuth().isAuthorised())
        {
            App.getAuth().launchLoginActivity(this, REQUIRED_LOGIN_REQUEST_CODE, true);
            isLoggingIn = true;
            // compareAndSet lets the listener restart startApp at most once, however many auth
            // changes follow.
            final AtomicBoolean startedApp = new AtomicBoolean(false);
            App.getAuth().addOnAuthChanged(hashCode(), (isAuthorised) -> {
                if (App.getAuth().isAuthorised() && startedApp.compareAndSet(false, true))
                {
                    startApp();
                }
            });
            return;
        }
        else if (!App.getConfig().helpScreens.isEmpty() && !OnboardingActivity.hasShownOnboarding())
        {
            // Keep on waiting while the onboarding screens are shown.
            Intent intent = new Intent(this, OnboardingActivity.class);
            startActivityForResult(intent, ONBOARDING_REQUEST_CODE);
            return;
        }
        else if (App.getAnalytics().isConsentEnabled() && !AnalyticsConsentActivity.hasShown())
        {
            Intent intent = new Intent(this, AnalyticsConsentActivity.class);
            intent.putExtra(AnalyticsConsentActivity.EXTRA_REQUIRE_RESPONSE, true);
            startActivityForResult(intent, ANALYTICS_CONSENT_REQUEST_CODE);
            return;
        }

        if (pendingDeepLink != null) {
            // When the deep link is handled, this returns without opening the tabs or finishing
            // here.
            boolean deepLinkHandled = App.handleDeepLink(this, pendingDeepLink, true);
            // Cleared before checking the result so a later call to startApp cannot handle the
            // same link again.
            pendingDeepLink = null;
            if (deepLinkHandled) {
                return;
            }
        }

        Intent intent = new Intent(this, TabContainerActivity.class);
        startActivity(intent);
        // A zero transition makes the tabs screen replace the launcher without any animation.
        overridePendingTransition(0, 0); // don't animate the transition to the new activity
        finish();
    }
}
