/*
 * Drives a touch-swallowing loading mask. startAnimating shows the mask and, through a posted
 * Runnable, runs an endlessly reversing ValueAnimator that sets the gradient radius of
 * GradientDrawable backgrounds under its first child. stopAnimating fades the mask out; when the
 * fade ends it discards the animator and hides the view. pause and resume record the wanted state
 * in isPaused, so an animator created later by the posted Runnable still honours an earlier pause.
 */
package com.altero.pugpigbolt.ui.util;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.altero.pugpigbolt.App;

public class TimelineLoadingMaskHelper {

    private View loadingIndicator;
    private ValueAnimator loadingMaskAnimator;
    /**
     * Kept apart from the animator because pause can be called before the posted Runnable creates
     * it.
     */
    private boolean isPaused = false;

    public TimelineLoadingMaskHelper(View loadingMask, int loadingIndicatorColor) {
        this.loadingIndicator = loadingMask;
        this.loadingIndicator.setBackgroundColor(loadingIndicatorColor);
        this.loadingIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // Do nothing with touch events except swallow them
            }
        });
    }

    public void startAnimating() {
        // A fade of an earlier stopAnimating that is still running is ended now, before the mask
        // shows again, so its end cannot later hide this mask or drop the animator made below.
        loadingIndicator.animate().cancel();
        loadingIndicator.setAlpha(1.0F);
        loadingIndicator.setVisibility(View.VISIBLE);
        // Creation is deferred to the view's message queue, and isPaused is checked right after
        // start.
        loadingIndicator.post(new Runnable() {
            @Override
            public void run() {
                // The radius swings from 1px up to the screen height over 2s, then back, repeating
                // without end.
                loadingMaskAnimator = ValueAnimator.ofFloat(1.0F, App.getDevice().getScreenHeight());
                loadingMaskAnimator.setDuration(2000);
                loadingMaskAnimator.setRepeatMode(ValueAnimator.REVERSE);
                loadingMaskAnimator.setRepeatCount(ValueAnimator.INFINITE);
                loadingMaskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Requires the mask to be a ViewGroup whose first child is also a
                        // ViewGroup. Only that child's children with GradientDrawable backgrounds
                        // change.
                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) loadingIndicator).getChildAt(0);
                        for (int i = 0; i < viewGroup.getChildCount(); i++) {
                            Drawable drawable = viewGroup.getChildAt(i).getBackground();
                            if (drawable instanceof GradientDrawable) {
                                ((GradientDrawable) drawable).setGradientRadius((Float) valueAnimator.getAnimatedValue());
                            }
                        }
                    }
                });
                loadingMaskAnimator.start();
                if (isPaused) {
                    pause();
                }
            }
        });
    }

    public void stopAnimating() {
        // A mask that is already hidden is left alone, so repeated stops start no new fade.
        if (loadingIndicator.getVisibility() != View.GONE) {
            loadingIndicator.animate().alpha(0.0F).setListener(new AnimatorListener() {
                @Override
                public void onAnimationFinish() {
                    // Null when the posted Runnable has not yet created the animator.
                    if (loadingMaskAnimator != null) {
                        loadingMaskAnimator.pause();
                        loadingMaskAnimator.removeAllUpdateListeners();
                        loadingMaskAnimator = null;
                    }
                    loadingIndicator.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    public void resume() {
        isPaused = false;
        if (loadingMaskAnimator != null) {
            loadingMaskAnimator.resume();
        }
    }

    public void pause() {
        isPaused = true;
        if (loadingMaskAnimator != null) {
            loadingMaskAnimator.pause();
        }
    }
}
