package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.solteno.activity.DeviceAdminActivity;
import com.solteno.activity.PopupMenuActivity;

/**
 * Ties the action list and the device-admin dialog to the popup editor: the list's clicks read
 * the editor through it, and the dialog's OK button opens the device-admin request.
 */
public final class PopupMenuItemHolder implements ActionListAdapter.ItemClickListener,
        DialogInterface.OnClickListener {
    public final PopupMenuActivity activity;

    public PopupMenuItemHolder(PopupMenuActivity popupMenuActivity) {
        activity = popupMenuActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // DeviceAdminActivity asks the system for the rights, or says that nothing can.
        activity.startActivity(new Intent(activity, DeviceAdminActivity.class));
    }
}
