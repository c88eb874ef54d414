package com.altero.pugpigbolt.ui.util;

import android.animation.Animator;

/**
 * An animator listener that only needs to know when the animation is over. A cancelled animation
 * also ends, so onAnimationFinish runs for it too.
 */
public abstract class AnimatorListener implements Animator.AnimatorListener {

    public abstract void onAnimationFinish();

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onAnimationFinish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
