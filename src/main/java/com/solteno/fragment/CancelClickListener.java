/*
 * Dialog button handler that cancels the dialog passed to it and does nothing when that dialog is
 * null.
 */
package com.solteno.fragment;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        if (dialogInterface != null) {
            dialogInterface.cancel();
        }
    }
}
