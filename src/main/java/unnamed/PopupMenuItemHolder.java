package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.solteno.activity.PopupMenuActivity;
import com.solteno.assistivetouch.R;

/**
 * Ties the action list and the device-admin dialog to the popup editor: the list's clicks read
 * the editor through it, and the dialog's OK button asks the system for device-admin rights.
 */
public final class PopupMenuItemHolder implements AppListAdapter2.ItemClickListener,
        DialogInterface.OnClickListener {
    public final PopupMenuActivity activity;

    public PopupMenuItemHolder(PopupMenuActivity popupMenuActivity) {
        activity = popupMenuActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        try {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, activity.adminComponent);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    activity.getString(R.string.device_management_explanation_dialog));
            activity.startActivity(intent);
        } catch (Throwable e) {
            Toast.makeText(activity.context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
