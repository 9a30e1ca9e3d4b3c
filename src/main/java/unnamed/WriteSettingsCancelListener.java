package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solteno.fragment.UtilitySettingsFragment;

/**
 * Cancel on the clear-view dialog: without the permission clear view cannot work, so its switch
 * goes back off and the dialog closes.
 */
public final class WriteSettingsCancelListener implements DialogInterface.OnClickListener {

    public final UtilitySettingsFragment fragment;
    public final AlertDialog.Builder builder;

    public WriteSettingsCancelListener(UtilitySettingsFragment utilitySettingsFragment, AlertDialog.Builder builder) {
        this.fragment = utilitySettingsFragment;
        this.builder = builder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (fragment.clearViewPref != null) {
            fragment.clearViewPref.setChecked(false);
        }
        dialogInterface.dismiss();
    }
}
