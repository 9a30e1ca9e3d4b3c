package unnamed;

import android.content.DialogInterface;

import com.solteno.fragment.SettingsFragment;

/**
 * Clears the fragment's control center dialog once it is gone, so the next check builds the
 * update or the download dialog, whichever then applies.
 */
public final class UpdateControlCenterDismissListener implements DialogInterface.OnDismissListener {

    public final SettingsFragment fragment;

    public UpdateControlCenterDismissListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        fragment.controlCenterDialog = null;
    }
}
