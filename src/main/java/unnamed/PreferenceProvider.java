package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Hands out the one SettingsStore over the default shared preferences, so the service, the
 * floating button and the popup hear each other's changes.
 */
public final class PreferenceProvider {

    private static SettingsStore store;

    private PreferenceProvider() {
    }

    public static synchronized SettingsStore get(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // A new store only when the preferences behind it are new (a new process or application).
        if (store == null || store.preferences != preferences) {
            store = new SettingsStore(preferences);
        }
        return store;
    }
}
