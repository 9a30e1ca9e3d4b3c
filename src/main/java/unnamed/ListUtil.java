package unnamed;

import java.util.Collections;
import java.util.List;

public final class ListUtil {

    private ListUtil() {
    }

    /**
     * Drops every null entry in place; a null list is ignored.
     */
    public static void removeNullItems(List<?> list) {
        if (list != null) {
            list.removeAll(Collections.singleton(null));
        }
    }
}
