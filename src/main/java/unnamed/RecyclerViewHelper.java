package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewHelper {

    private RecyclerViewHelper() {
    }

    /**
     * The lists it prepares never change size while shown; a null list is ignored.
     */
    public static void applyDefaults(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
        }
    }
}
