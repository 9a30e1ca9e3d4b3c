package unnamed;

import android.util.Log;

/**
 * Writes what the screens hand it to the debug log.
 */
public final class ClickLogger {

    private static final String TAG = "AssistiveTouch";

    private ClickLogger() {
    }

    public static void log(Object object) {
        Log.d(TAG, String.valueOf(object));
    }
}
