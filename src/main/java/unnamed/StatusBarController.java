package unnamed;

import android.content.Context;

/**
 * The context whose status bar service expands the notification panel.
 */
public final class StatusBarController {
    public final Context context;

    public StatusBarController(Context context) {
        this.context = context;
    }
}
