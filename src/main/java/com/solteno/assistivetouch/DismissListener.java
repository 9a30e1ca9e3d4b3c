/*
 * Dialog button handler that only dismisses its dialog; SettingsActivity uses it for the guide's
 * OK button and the new-feature Cancel button.
 */
package com.solteno.assistivetouch;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

}
