/*
 * Makes a ClickableFrame and its inner view unclickable when an animation starts, and clickable
 * again when it ends or is cancelled, so taps are ignored while the animation runs. Because cancel
 * restores clickability as well, a cancelled animation does not leave the views disabled.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ClickableToggleListener extends AnimatorListenerAdapter {
    public final ClickableFrame view;

    public ClickableToggleListener(ClickableFrame clickableFrame) {
        super();
        this.view = clickableFrame;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.view.setClickable(true);
        this.view.innerView.setClickable(true);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.view.setClickable(true);
        this.view.innerView.setClickable(true);
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.view.setClickable(false);
        this.view.innerView.setClickable(false);
    }
}
