package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solteno.fragment.SettingsFragment;

/**
 * Cancel on the accessibility dialog: dismisses the fragment's dialog, building it from the
 * builder first when the field is still empty.
 */
public final class AccessibilityCancelListener implements DialogInterface.OnClickListener {

    public final SettingsFragment fragment;
    public final AlertDialog.Builder builder;

    public AccessibilityCancelListener(SettingsFragment settingsFragment, AlertDialog.Builder builder) {
        this.fragment = settingsFragment;
        this.builder = builder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (fragment.accessibilityDialog == null) {
            fragment.accessibilityDialog = builder.create();
        }
        if (fragment.accessibilityDialog != null) {
            fragment.accessibilityDialog.dismiss();
        }
    }
}
