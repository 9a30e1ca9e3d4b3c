package unnamed;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The app's settings: the default shared preferences, read with the caller's default when a key
 * is missing, and every change handed to each listener that registered.
 */
public final class SettingsStore implements SharedPreferences.OnSharedPreferenceChangeListener {

    public interface OnPrefChangedListener {
        void onPreferenceChanged(String key);

        // Only listeners that keep state across a wipe of every setting need to react.
        default void onSettingsCleared() {
        }
    }

    public final SharedPreferences preferences;
    public final ArrayList<OnPrefChangedListener> listeners = new ArrayList<>();

    public SettingsStore(SharedPreferences preferences) {
        this.preferences = preferences;
        // The preferences hold their listeners weakly; this store stays referenced by
        // PreferenceProvider, so the registration lives as long as the store.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public void addListener(OnPrefChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A copy, so a listener may register another one while the change is handed out. A null
        // key is how the preferences report clear().
        for (OnPrefChangedListener listener : new ArrayList<>(listeners)) {
            try {
                if (key == null) {
                    listener.onSettingsCleared();
                } else {
                    listener.onPreferenceChanged(key);
                }
            } catch (Throwable e) {
                e.getMessage();
            }
        }
    }
}
