/*
 * Stand-in for the library frame whose clicks ClickableToggleListener blocks during an animation
 * (nothing in the app shows it): a frame and the inner view it holds.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ClickableFrame extends FrameLayout {
    public View innerView;

    public ClickableFrame(Context context) {
        super(context);
    }
}
