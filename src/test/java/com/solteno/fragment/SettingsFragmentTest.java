/*
 * Tests for SettingsFragment's gesture lists, plus static helpers that MainScreenFragmentsTest
 * imports. host builds and resumes a fresh SettingsActivity in the shared controller and returns
 * the fragment of the asked type, after clearing the dialogs and started activities left by the
 * screen's own start. choose mimics a pick from a list dialog. setService and installControlCenter
 * set the device state that decides which dialog a choice raises, and the tests read the
 * fragment's dialog fields and the started intents.
 */
package com.solteno.fragment;

import static com.solteno.activity.AccessibilityPermissionActivityTest.assertButtonsReadable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.solteno.assistivetouch.R;
import com.solteno.assistivetouch.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Static, so the helpers and the tests in both classes drive the same screen. Each host call
     * replaces it, so a fragment obtained earlier belongs to the previous activity.
     */
    static ActivityController<SettingsActivity> controller;

    /** The fragment as the main screen holds it, the screen set up and resumed. */
    static <T extends Fragment> T host(Class<T> type) {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        // Reset after setup, so a dialog the screen shows on start is not mistaken for one a test
        // brought up.
        ShadowDialog.reset();
        // What the main screen itself opens is not under test here.
        shadowOf(app()).clearNextStartedActivities();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Throwing here keeps a missing fragment from surfacing later as a null pointer.
        throw new AssertionError(type + " not on the main screen");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void setService(boolean on) {
        // The secure setting lists enabled accessibility services as package/class. The empty
        // string lists none, which the fragment reads as the service being off.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                on ? app().getPackageName() + "/com.solteno.services.OverlayService" : "");
    }

    static void installControlCenter(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.solteno.controlcenter";
        // versionCode is what the tests vary: 22 gets the Update dialog, and 23 passes the check.
        info.versionCode = versionCode;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    static String title(Dialog dialog) {
        // The dialog must have a title view, since its text is read directly.
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    static void press(AlertDialog dialog, int button) {
        // Every dialog pressed through here is also checked by assertButtonsReadable first.
        assertButtonsReadable(dialog);
        dialog.getButton(button).performClick();
        idle();
    }

    /** What the list dialog does when the user picks a value. */
    static void choose(ListPreference pref, String value) {
        // The fragment's listener runs first, and the value is stored only when it returns true,
        // as the real list dialog does.
        if (pref.callChangeListener(value)) {
            pref.setValue(value);
        }
        idle();
    }

    @Test
    public void gestureListsOfferTheTenActionsAndPopupImmediatelyDisablesDoubleTap() {
        SettingsFragment fragment = host(SettingsFragment.class);
        // Ten entries with values 0 to 9; index 9 is "Previous app".
        assertEquals(10, fragment.singleTapPref.getEntries().length);
        assertEquals("Previous app", fragment.longPressPref.getEntries()[9].toString());
        assertEquals("9", fragment.doubleTapPref.getEntryValues()[9].toString());
        assertEquals("Popup menu", fragment.singleTapPref.getSummary().toString());
        assertTrue(fragment.doubleTapPref.isEnabled());
        // The commit reaches the fragment's listener at once, so isEnabled changes without idling.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("show_popup_menu_immediately", true).commit();
        assertFalse(fragment.doubleTapPref.isEnabled());
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("show_popup_menu_immediately", false).commit();
        assertTrue(fragment.doubleTapPref.isEnabled());
    }

    @Test
    public void eachGestureValueWithTheServiceOffAndOn() {
        for (boolean service : new boolean[] {false, true}) {
            setService(service);
            SettingsFragment fragment = host(SettingsFragment.class);
            for (int value = 0; value <= 9; value++) {
                ShadowDialog.reset();
                // Choosing 3 first gives every round the same previous value to fall back to.
                choose(fragment.longPressPref, "3");
                choose(fragment.longPressPref, String.valueOf(value));
                Dialog dialog = ShadowDialog.getLatestDialog();
                // 1 and 5 need the service; 7 locks through it from API 28; 8 asks for the app.
                boolean needsService = value == 1 || value == 5 || value == 7;
                // For example, 5 with the service off expects the accessibility dialog. 8 expects
                // Download in both passes, since the control center app is never installed here. 0
                // expects no dialog.
                String expected = value == 8 ? "Download" : needsService && !service ? "Turn on the accessibility service" : null;
                assertEquals("value " + value + " service " + service, expected, dialog == null ? null : title(dialog));
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Pausing and resuming makes the fragment check the service again.
                controller.pause().resume();
                idle();
                // On resume a choice whose service is still off goes back to the one before it.
                String kept = !service && (value == 1 || value == 5) ? "3" : String.valueOf(value);
                assertEquals("value " + value, kept, fragment.longPressPref.getValue());
            }
        }
    }

    @Test
    public void accessibilityDialogOkOpensAccessibilitySettingsAndUnsavedChoiceFallsToNone() {
        setService(false);
        SettingsFragment fragment = host(SettingsFragment.class);
        choose(fragment.singleTapPref, "5");
        // Clearing the saved value leaves nothing earlier to fall back on, so after resume the
        // choice drops to 0.
        fragment.singleTapSavedValue = null;
        AlertDialog dialog = fragment.accessibilityDialog;
        assertTrue(dialog.isShowing());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(app()).getNextStartedActivity().getAction());
        controller.pause().resume();
        assertEquals("0", fragment.singleTapPref.getValue());
    }

    @Test
    public void controlCenterMissingOldAndCurrent() {
        SettingsFragment fragment = host(SettingsFragment.class);
        // false means the control center app cannot be used yet; the dialog left in
        // controlCenterDialog says why.
        assertFalse(fragment.checkControlCenterVersion());
        AlertDialog dialog = fragment.controlCenterDialog;
        assertEquals("Download", title(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=com.solteno.controlcenter", store.getDataString());
        // Pressing the button both opens the store and clears the field.
        assertNull(fragment.controlCenterDialog);

        installControlCenter(22);
        assertFalse(fragment.checkControlCenterVersion());
        assertEquals("Update", title(fragment.controlCenterDialog));
        ((ViewGroup) fragment.controlCenterDialog.findViewById(R.id.custom)).getChildAt(0).performClick();
        assertEquals("market://details?id=com.solteno.controlcenter", shadowOf(app()).getNextStartedActivity().getDataString());
        fragment.controlCenterDialog.dismiss();
        idle();

        installControlCenter(23);
        ShadowDialog.reset();
        // A current version passes without showing any dialog.
        assertTrue(fragment.checkControlCenterVersion());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deviceAdminDialogOkAsksToAddTheAdmin() {
        SettingsFragment fragment = host(SettingsFragment.class);
        fragment.showDeviceAdminDialog();
        press(fragment.deviceAdminDialog, AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals("android.app.action.ADD_DEVICE_ADMIN", intent.getAction());
        // The request names the fragment's adminComponent, so the system's prompt is for that
        // receiver.
        assertEquals(fragment.adminComponent, intent.getParcelableExtra("android.app.extra.DEVICE_ADMIN"));
    }
}
