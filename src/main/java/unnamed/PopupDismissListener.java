package unnamed;

import android.content.DialogInterface;

import com.solteno.activity.PopupMenuActivity;

/**
 * Dialog button handler that dismisses the activity's permission dialog.
 */
public final class PopupDismissListener implements DialogInterface.OnClickListener {
    public final PopupMenuActivity activity;
    public final androidx.appcompat.app.d.a builder;

    public PopupDismissListener(PopupMenuActivity popupMenuActivity, androidx.appcompat.app.d.a builder) {
        this.activity = popupMenuActivity;
        this.builder = builder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        PopupMenuActivity popupMenuActivity = this.activity;
        // If the dialog does not exist yet it is built from the builder first, so a click always
        // ends with a dismiss when a dialog can be made.
        if (popupMenuActivity.permissionDialog == null) {
            popupMenuActivity.permissionDialog = this.builder.a();
        }
        AppDialog dialog = popupMenuActivity.permissionDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
