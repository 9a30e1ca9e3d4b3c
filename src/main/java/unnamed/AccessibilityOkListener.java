package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.solteno.assistivetouch.R;
import com.solteno.fragment.SettingsFragment;

/**
 * OK on the accessibility dialog: opens the system's accessibility settings, where the user turns
 * the service on. The fragment checks the service again when it resumes.
 */
public final class AccessibilityOkListener implements DialogInterface.OnClickListener {

    public final SettingsFragment fragment;

    public AccessibilityOkListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        try {
            fragment.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), SettingsFragment.REQUEST_CODE);
        } catch (Throwable t) {
            Toast.makeText(fragment.context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
