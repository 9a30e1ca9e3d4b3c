package unnamed;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.solteno.fragment.SettingsFragment;

/**
 * Keeps the long-press action in force before a change, so the fragment can roll a choice back to
 * it while the service the new action needs is off.
 */
public final class LongPressChangeListener implements Preference.OnPreferenceChangeListener {

    public final SettingsFragment fragment;

    public LongPressChangeListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        fragment.longPressSavedValue = ((ListPreference) preference).getValue();
        return true;
    }
}
