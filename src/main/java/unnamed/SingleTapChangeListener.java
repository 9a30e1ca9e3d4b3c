package unnamed;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.solteno.fragment.SettingsFragment;

/**
 * Keeps the single-tap action in force before a change, so the fragment can roll a choice back to
 * it while the service the new action needs is off.
 */
public final class SingleTapChangeListener implements Preference.OnPreferenceChangeListener {

    public final SettingsFragment fragment;

    public SingleTapChangeListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        fragment.singleTapSavedValue = ((ListPreference) preference).getValue();
        return true;
    }
}
