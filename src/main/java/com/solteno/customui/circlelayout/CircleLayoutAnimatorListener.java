/*
 * Listens to a CircleLayout animator and records whether the run was cancelled. Start and repeat
 * events are ignored, and onAnimationEnd returns early once a cancel has been seen.
 */
package com.solteno.customui.circlelayout;

import android.animation.Animator;

public final class CircleLayoutAnimatorListener implements Animator.AnimatorListener {
    public final CircleLayout layout;
    /**
     * Set by onAnimationCancel and not cleared by this class, so one instance fits a single
     * animation run.
     */
    public boolean cancelled;

    public CircleLayoutAnimatorListener(CircleLayout layout) {
        this.layout = layout;
        cancelled = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after onAnimationCancel too, so this flag tells a cancelled
        // run from a finished one.
        if (cancelled) {
            return;
        }

        int quadrant = CircleLayout.startQuadrant;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }
}
