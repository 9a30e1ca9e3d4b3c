package unnamed;

import android.content.Context;

/**
 * The context whose settings the rotation and sound panel change.
 */
public final class RotationSettings {
    public final Context context;

    public RotationSettings(Context context) {
        this.context = context;
    }
}
