/*
 * Turns OK into a start of the write-settings page for this package, launched through the
 * fragment, with a toast when the page cannot open.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.solteno.assistivetouch.R;
import com.solteno.fragment.UtilitySettingsFragment;

/**
 * OK on the clear-view dialog: opens the system page where this app is allowed to modify system
 * settings.
 */
public final class WriteSettingsOkListener implements DialogInterface.OnClickListener {

    public final UtilitySettingsFragment fragment;

    public WriteSettingsOkListener(UtilitySettingsFragment utilitySettingsFragment) {
        fragment = utilitySettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        try {
            // The package URI opens this app's own entry instead of the list of apps.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + fragment.context.getPackageName()));
            fragment.startActivity(intent);
        } catch (Throwable t) {
            Toast.makeText(fragment.context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
