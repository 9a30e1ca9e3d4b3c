package unnamed;

import android.content.Context;

/**
 * The context whose notification service grants notification policy access (M and later).
 */
public final class NotificationHandler {
    public final Context context;

    public NotificationHandler(Context context) {
        this.context = context;
    }
}
