package unnamed;

import android.content.Context;

/**
 * The context the screen capture screen is started from, where global screenshots are missing.
 */
public final class ScreenshotHelper {
    public final Context context;

    public ScreenshotHelper(Context context) {
        this.context = context;
    }
}
