/*
 * Shows a paywall for one story. start passes the story as a string extra, and onCreate rebuilds
 * it. The paywall fragment is fetched from the paywall manager and slid in from the bottom only
 * after the scene-transition entry animation has finished, and showing it records at most one
 * paywall-displayed analytics event per activity instance. closeActivity slides the fragment out
 * before finishing, and finish replaces the default exit animation with a fade.
 */
package com.altero.pugpigbolt.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.Story;

public class PaywallActivity extends AppCompatActivity {

    /**
     * Intent extra key whose value is the story's toString output, which onCreate hands back to
     * the Story string constructor.
     */
    public static final String STORY_JSON = "STORY_JSON";

    private Fragment paywallFragment = null;

    private Story story = null;

    /**
     * Keeps repeated calls to initPaywallFragment in the same activity from recording more than
     * one display.
     */
    private boolean hasTrackedDisplay = false;

    public static void start(final Activity parent, final Story story) {
        Intent intent = new Intent(parent, PaywallActivity.class);
        intent.putExtra(STORY_JSON, story.toString());
        parent.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(parent).toBundle());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paywall);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String storyJson = extras.getString(STORY_JSON);
            // Without extras, story stays null and that null is what reaches the paywall manager
            // and analytics.
            story = new Story(storyJson);
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        // Add the fragment on entry animation completion
        if (paywallFragment == null) {
            initPaywallFragment();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero gives the next screen no enter animation while this one fades out; it has to come
        // right after super.finish to take effect.
        overridePendingTransition(0, R.anim.abc_fade_out);
    }

    protected void initPaywallFragment() {
        // The transaction below uses replace, so calling this again swaps a fresh fragment for the
        // same story into the container.
        paywallFragment = App.getPaywallManager().getFragment(story);

        // Slide in from the bottom
        paywallFragment.setEnterTransition(new Slide(Gravity.BOTTOM));

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.paywall_container, paywallFragment)
                .commit();

        // Even if the fragment can be refreshed many times
        // a single display is tracked per activity being
        // created (per story)
        if (!hasTrackedDisplay) {
            App.getAnalytics().trackPaywallDisplayed(story);
            hasTrackedDisplay = true;
        }
    }

    public void closeActivity() {
        if (paywallFragment != null) {
            Slide slide = new Slide(Gravity.BOTTOM);
            slide.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    finish();
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    finish();
                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });

            // Slide out to the bottom, then finish
            paywallFragment.setExitTransition(slide);
            // Removing the fragment plays its exit slide, and finish runs only when that
            // transition ends or is cancelled. Clearing the field sends a second close straight to
            // finish.
            getSupportFragmentManager().beginTransaction().remove(paywallFragment).commit();
            paywallFragment = null;
        } else {
            finish();
        }
    }
}
