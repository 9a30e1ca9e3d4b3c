package unnamed;

import android.os.Bundle;

public final class CustomTabsBundles {
    /**
     * Leaves the session key present but with a null binder. Bundle.putBinder needs API 18.
     */
    public static void clearSessionBinder(Bundle bundle) {
        bundle.putBinder("android.support.customtabs.extra.SESSION", null);
    }
}
