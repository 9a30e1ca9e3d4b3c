package unnamed;

import android.view.animation.Animation;

import com.solteno.customui.RelativeLayoutAnim;

/**
 * RelativeLayoutAnim's hide animation: the layout stays without input once its fade-out has run.
 */
public final class HideAnimationListener implements Animation.AnimationListener {
    public final RelativeLayoutAnim layout;

    public HideAnimationListener(RelativeLayoutAnim layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        layout.setEnabled(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
