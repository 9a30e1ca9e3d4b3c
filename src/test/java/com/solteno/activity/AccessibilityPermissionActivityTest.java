/*
 * Builds AccessibilityPermissionActivity under Robolectric and checks that its dialog shows with
 * readable buttons. Pressing OK must start the accessibility settings for a result and tell
 * OverlayService to remove every overlay. The test then dismisses the dialog and pauses and
 * resumes the activity, as if coming back from settings with the service still off. It expects the
 * same dialog to show again, then presses Cancel and expects the activity to finish.
 */
package com.solteno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.Button;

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

    /** The dialog's OK and Cancel stand out from the dialog's own background. */
    public static void assertButtonsReadable(AlertDialog dialog) {
        TypedValue background = new TypedValue();
        dialog.getContext().getTheme().resolveAttribute(android.R.attr.colorBackgroundFloating, background, true);
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            // The gap must be over 128, half the range; for example, white text on a black
            // background passes with 255.
            assertTrue(button.getText() + " unreadable",
                    Math.abs(brightness(button.getCurrentTextColor()) - brightness(background.data)) > 128);
        }
    }

    /**
     * Perceived brightness of an ARGB color, from 0 to 255, with red, green and blue weighted 299,
     * 587 and 114 per thousand; white gives 255 and black gives 0.
     */
    private static int brightness(int color) {
        return (299 * ((color >> 16) & 0xFF) + 587 * ((color >> 8) & 0xFF) + 114 * (color & 0xFF)) / 1000;
    }

    @Test
    public void thePromptOpensTheAccessibilitySettingsAndComesBackOnResumeWhileStillOff() {
        ActivityController<AccessibilityPermissionActivity> controller =
                Robolectric.buildActivity(AccessibilityPermissionActivity.class).setup();
        AccessibilityPermissionActivity activity = controller.get();
        AlertDialog dialog = activity.dialog;
        assertTrue(dialog.isShowing());
        assertButtonsReadable(dialog);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted on the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The settings must be started with startActivityForResult; otherwise nothing is recorded
        // here and the test fails.
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        boolean overlaysRemoved = false;
        // Drains every started service; one intent to OverlayService with the destroy extra set is
        // enough.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            overlaysRemoved |= intent.getBooleanExtra("extraDestroyAllOverlayView", false)
                    && OverlayService.class.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue(overlaysRemoved);

        // Back from the settings with the service still off: the prompt again.
        dialog.dismiss();
        // The dialog was dismissed first, so finding it shown again proves that resuming reopens
        // the activity's same dialog.
        controller.pause().resume();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
