package unnamed;

import android.content.Context;

/**
 * The context whose settings hold the auto-rotate switch.
 */
public final class RotationHelper {
    public final Context context;

    public RotationHelper(Context context) {
        this.context = context;
    }
}
