/*
 * Builds the system's add-device-admin request for the fragment's admin component, with an
 * explanation text, and starts it from the fragment.
 */
package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.solteno.assistivetouch.R;
import com.solteno.fragment.SettingsFragment;

/**
 * OK on the device-admin dialog: asks the system to make TurnOffReceiver a device admin, so the
 * lock action can turn the screen off.
 */
public final class DeviceAdminOkListener implements DialogInterface.OnClickListener {

    public final SettingsFragment fragment;

    public DeviceAdminOkListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        try {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, fragment.adminComponent);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, fragment.getString(R.string.device_management_explanation_dialog));
            // Started through the fragment, so the answer is delivered to the fragment under
            // REQUEST_CODE.
            fragment.startActivityForResult(intent, SettingsFragment.REQUEST_CODE);
        } catch (Throwable t) {
            // If no activity handles the request, starting it throws and the user gets a not-found
            // toast instead.
            Toast.makeText(fragment.context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
