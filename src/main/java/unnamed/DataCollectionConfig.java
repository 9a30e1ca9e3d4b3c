/*
 * Works out whether data collection is on by default for one app name and keeps the answer in an
 * atomic flag next to the caller's listener. The constructor picks device-protected storage where
 * the platform has it, opens a preferences file named after the app name in that storage, and
 * hands both to getPersistedValue. That method prefers a stored preference, then manifest
 * metadata, then true.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads whether data collection is enabled by default, from the preferences or,
 * when not stored there, from the manifest metadata.
 */
public final class DataCollectionConfig {
    /**
     * Whether data collection is enabled.
     */
    public final AtomicBoolean enabled;

    public final DataCollectionListener listener;

    public DataCollectionConfig(
            Context context, String firebaseAppName, DataCollectionListener listener) {
        Context storageContext = context;
        // Device-protected storage exists from API 24. Switching to it lets the preferences be
        // read before the user unlocks the device. The same context is then used for the manifest
        // lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!ContextCompat.isDeviceProtectedStorage(context)) {
                storageContext = ContextCompat.createDeviceProtectedStorageContext(context);
            }
        }

        // The preferences come from storageContext too, one file per firebaseAppName.
        SharedPreferences preferences =
                storageContext.getSharedPreferences(
                        "com.google.firebase.common.prefs:" + firebaseAppName, Context.MODE_PRIVATE);
        this.listener = listener;
        this.enabled =
                new AtomicBoolean(getPersistedValue(storageContext, preferences));
    }

    private static boolean getPersistedValue(
            Context context, SharedPreferences preferences) {
        // The default is true, so a missing preference, missing metadata, a null package manager
        // or an unknown package name all count as enabled.
        boolean enabled = true;
        // A stored preference wins over the manifest, even when it holds false.
        if (preferences.contains("firebase_data_collection_default_enabled")) {
            enabled = preferences.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            // Look for metadata in the AndroidManifest.
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo info =
                            packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (info != null
                            && info.metaData != null
                            && info.metaData.containsKey("firebase_data_collection_default_enabled")) {
                        // The one-argument getBoolean falls back to false, so the containsKey
                        // check above is what keeps an absent key at the default of true.
                        enabled = info.metaData.getBoolean("firebase_data_collection_default_enabled");
                    }
                }
            } catch (PackageManager.NameNotFoundException ex) {
            }
        }
        return enabled;
    }

}
