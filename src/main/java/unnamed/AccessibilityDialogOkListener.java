package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.solteno.activity.PopupMenuActivity;
import com.solteno.assistivetouch.R;

/**
 * OK on the popup editor's accessibility dialog: opens the system accessibility settings, or
 * shows a toast when nothing handles them.
 */
public final class AccessibilityDialogOkListener implements DialogInterface.OnClickListener {
    public final PopupMenuActivity activity;

    public AccessibilityDialogOkListener(PopupMenuActivity popupMenuActivity) {
        activity = popupMenuActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        try {
            activity.startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), 0);
        } catch (Throwable e) {
            Toast.makeText(activity.context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
