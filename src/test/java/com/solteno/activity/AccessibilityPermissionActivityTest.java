package com.solteno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.solteno.services.OverlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityPermissionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void thePromptOpensTheAccessibilitySettingsAndComesBackOnResumeWhileStillOff() {
        ActivityController<AccessibilityPermissionActivity> controller =
                Robolectric.buildActivity(AccessibilityPermissionActivity.class).setup();
        AccessibilityPermissionActivity activity = controller.get();
        AlertDialog dialog = activity.dialog;
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        boolean overlaysRemoved = false;
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            overlaysRemoved |= intent.getBooleanExtra("extraDestroyAllOverlayView", false)
                    && OverlayService.class.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue(overlaysRemoved);

        // Back from the settings with the service still off: the prompt again.
        dialog.dismiss();
        controller.pause().resume();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
