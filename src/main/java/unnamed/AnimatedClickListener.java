/*
 * Click listener that restarts the held BrightnessView's own animation on any click, whichever
 * view was clicked.
 */
package unnamed;

import android.view.View;

public final class AnimatedClickListener implements View.OnClickListener {
    public final BrightnessView view;

    public AnimatedClickListener(BrightnessView mBrightnessView) {
        this.view = mBrightnessView;
    }

    @Override
    public final void onClick(View view) {
        this.view.startAnimation(this.view.animation);
    }
}
