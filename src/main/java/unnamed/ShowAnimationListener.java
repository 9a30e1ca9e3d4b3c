package unnamed;

import android.view.animation.Animation;

import com.solteno.customui.RelativeLayoutAnim;

/**
 * RelativeLayoutAnim's show animation: the layout takes input again once its zoom-in has run.
 */
public final class ShowAnimationListener implements Animation.AnimationListener {
    public final RelativeLayoutAnim layout;

    public ShowAnimationListener(RelativeLayoutAnim layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        layout.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
