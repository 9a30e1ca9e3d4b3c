/*
 * Asks the user to turn on the app's accessibility service and sends them to the system
 * accessibility settings screen. Each time the activity comes to the front, it tells
 * OverlayService to stop everything. It then shows the dialog again while AccessibilityUtils
 * reports the service as off. The dialog's OK button tells the service to remove its overlay views
 * before opening settings, and Cancel closes the activity. If the dialog cannot be built or shown,
 * settings are opened directly, and a toast appears when no settings screen can be launched.
 */
package com.solteno.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solteno.assistivetouch.R;
import com.solteno.services.OverlayService;

import unnamed.AccessibilityUtils;

public class AccessibilityPermissionActivity extends AppCompatActivity {
    
    /**
     * Request code for the settings launch; coming back from settings brings the activity to the
     * front again, so onResume checks the permission again.
     */
    public static final int REQUEST_CODE = 0;
    
    public final String tag = "AccessibilityPermission";
    
    public AlertDialog dialog;
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAccessibilityDialog();
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        
        // Runs on every resume, including the first one right after onCreate, so the overlays are
        // stopped whenever this prompt is visible.
        Intent intent = new Intent(this, OverlayService.class);
        intent.putExtra("extraStopEverything", true);
        startService(intent);
        
        // onCreate has already shown the dialog; because the dialog is kept in a field, this shows
        // the same instance again instead of stacking a second one.
        if (!AccessibilityUtils.isAccessibilityEnabled(this)) {
            showAccessibilityDialog();
        }
    }
    
    public final void showAccessibilityDialog() {
        try {
            final View view = getLayoutInflater().inflate(R.layout.accessibility_dialog_view, null);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            // With cancelable off, the back key and outside taps cannot close the dialog, so only
            // OK or Cancel can end it.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(R.string.acc_dialog_title);
            dialogBuilder.setView(view);
            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialogInterface, final int n) {
                    try {
                        // Remove all overlays before leaving for the accessibility settings screen
                        final Intent intent = new Intent(AccessibilityPermissionActivity.this, OverlayService.class);
                        // The overlays are removed first so they are not drawn on top of the
                        // settings screen.
                        intent.putExtra("extraDestroyAllOverlayView", true);
                        AccessibilityPermissionActivity.this.startService(intent);
                        AccessibilityPermissionActivity.this.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), AccessibilityPermissionActivity.REQUEST_CODE);
                    }
                    catch (Throwable t) {
                        Toast.makeText(AccessibilityPermissionActivity.this, R.string.application_not_found, Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialogInterface, final int n) {
                    // The dialog is normally already stored by the code below; building it here
                    // only covers a missing field, so dismiss always has an instance.
                    if (AccessibilityPermissionActivity.this.dialog == null) {
                        AccessibilityPermissionActivity.this.dialog = dialogBuilder.create();
                    }
                    if (AccessibilityPermissionActivity.this.dialog != null) {
                        AccessibilityPermissionActivity.this.dialog.dismiss();
                    }
                    // Leaves without the permission; nothing here retries after Cancel.
                    AccessibilityPermissionActivity.this.finish();
                }
            });
            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(final DialogInterface dialogInterface) {
                    final String dismissTag = AccessibilityPermissionActivity.this.tag;
                }
            });
            // Built once and reused, so later calls from onResume show the same dialog with the
            // same view.
            if (this.dialog == null) {
                this.dialog = dialogBuilder.create();
            }
            if (this.dialog != null) {
                this.dialog.show();
            }
        }
        catch (Throwable t) {
            t.getMessage();
            try {
                this.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), AccessibilityPermissionActivity.REQUEST_CODE);
            }
            catch (Throwable t2) {
                Toast.makeText(this, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
