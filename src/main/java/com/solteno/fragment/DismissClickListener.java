/*
 * Dialog button handler that cancels the dialog passed to it and ignores a null one; the download
 * dialog's Cancel button uses it.
 */
package com.solteno.fragment;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        if (dialogInterface != null) {
            dialogInterface.cancel();
        }
    }
}
