/*
 * Sets a window's layout params to blur whatever lies behind it at a fixed radius, and does
 * nothing for null params or on older releases.
 */
package unnamed;

import android.os.Build;
import android.view.WindowManager;

/**
 * Android 12's blur of what lies behind a window.
 */
public final class BlurUtils {

    public static final int BLUR_RADIUS = 40;

    private BlurUtils() {
    }

    public static void applyCrossWindowBlur(WindowManager.LayoutParams params) {
        // setBlurBehindRadius exists only from API 31 (S).
        if (params != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            params.flags |= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            params.setBlurBehindRadius(BLUR_RADIUS);
        }
    }
}
