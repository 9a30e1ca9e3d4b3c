package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewHelper {

    private ViewHelper() {
    }

    /**
     * A settings screen shown inside the main screen's scrolling layout leaves the scrolling to
     * it; a null view is ignored.
     */
    public static void prepareView(View view) {
        if (view != null) {
            ViewCompat.setNestedScrollingEnabled(view, false);
        }
    }
}
