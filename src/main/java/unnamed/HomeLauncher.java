package unnamed;

import android.content.Context;

/**
 * The context the home screen is started from.
 */
public final class HomeLauncher {
    public final Context context;

    public HomeLauncher(Context context) {
        this.context = context;
    }
}
