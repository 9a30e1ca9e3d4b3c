/*
 * Static helper that puts a null binder under the Custom Tabs session extra.
 */
package unnamed;

import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

public final class CustomTabsBundles {
    public static void clearSessionBinder(Bundle bundle) {
        bundle.putBinder(CustomTabsIntent.EXTRA_SESSION, null);
    }
}
