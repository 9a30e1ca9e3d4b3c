package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.solteno.customui.circlelayout.CircleStaticLayout;

/**
 * Ends the fling of a CircleStaticLayout once its rotation animation is over, so the next touch
 * reaches the items again instead of being taken as stopping the fling.
 */
public final class CircleStaticAnimatorListener extends AnimatorListenerAdapter {
    public final CircleStaticLayout layout;

    public CircleStaticAnimatorListener(CircleStaticLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        layout.flinging = false;
    }
}
