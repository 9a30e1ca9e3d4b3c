package unnamed;

import android.content.Context;

/**
 * Starts the system screens the popup opens (airplane mode settings).
 */
public final class ScreenHelper {
    public final Context context;

    public ScreenHelper(Context context) {
        this.context = context;
    }
}
