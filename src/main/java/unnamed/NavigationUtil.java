package unnamed;

import android.app.Activity;

/**
 * Up navigation for the editor screens. They are only opened from the settings screen, which stays
 * below them in the same task, so going up is closing the editor and showing that screen again.
 */
public final class NavigationUtil {

    private NavigationUtil() {
    }

    public static void navigateUp(Activity activity) {
        activity.finish();
    }
}
