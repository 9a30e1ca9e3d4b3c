/*
 * Dialog button handler that dismisses the activity's accessibilityDialog.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solteno.activity.PopupMenuActivity;

public final class PopupDismissListener implements DialogInterface.OnClickListener {
    public final PopupMenuActivity activity;
    public final AlertDialog.Builder builder;

    public PopupDismissListener(PopupMenuActivity popupMenuActivity, AlertDialog.Builder builder) {
        this.activity = popupMenuActivity;
        this.builder = builder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        PopupMenuActivity popupMenuActivity = this.activity;
        // If the activity has no dialog yet, one is built from the builder and cached on the
        // activity, so later clicks reuse it; the dismiss below then acts on that instance.
        if (popupMenuActivity.accessibilityDialog == null) {
            popupMenuActivity.accessibilityDialog = this.builder.create();
        }
        AlertDialog dialog = popupMenuActivity.accessibilityDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
