package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.solteno.activity.PopupMenuActivity;

/**
 * Tapping the control center dialog, or its OK button, opens the control center app's store page,
 * where it is downloaded or updated.
 */
public final class ControlCenterDownloadListener implements View.OnClickListener,
        DialogInterface.OnClickListener {
    public final PopupMenuActivity activity;

    public ControlCenterDownloadListener(PopupMenuActivity popupMenuActivity) {
        activity = popupMenuActivity;
    }

    @Override
    public final void onClick(View view) {
        PopupMenuActivity.openControlCenterInStore(activity);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        PopupMenuActivity.openControlCenterInStore(activity);
    }
}
