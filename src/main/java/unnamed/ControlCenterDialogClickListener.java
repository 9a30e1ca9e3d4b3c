package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.solteno.fragment.SettingsFragment;

/**
 * Ignores the clicked view or button and always asks the fragment to open the control center
 * store.
 */
public final class ControlCenterDialogClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    public final SettingsFragment fragment;

    public ControlCenterDialogClickListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.openControlCenterStore();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        fragment.openControlCenterStore();
    }
}
