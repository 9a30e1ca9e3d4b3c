/*
 * Class with no fields whose constructor allocates a SparseIntArray and a HashMap without keeping
 * them.
 */
package unnamed;

import android.util.SparseIntArray;

import java.util.HashMap;

public final class LookupCache {
    public LookupCache() {
        new SparseIntArray();
        new HashMap<>();
    }
}
