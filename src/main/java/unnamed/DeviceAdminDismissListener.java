package unnamed;

import android.content.DialogInterface;

import com.solteno.fragment.SettingsFragment;

/**
 * Lets the fragment build its device-admin dialog afresh the next time the lock action needs it.
 */
public final class DeviceAdminDismissListener implements DialogInterface.OnDismissListener {

    public final SettingsFragment fragment;

    public DeviceAdminDismissListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        fragment.deviceAdminDialog = null;
    }
}
