/*
 * Tests for the other preference fragments on the main screen. Each is obtained through
 * SettingsFragmentTest.host, which builds a fresh SettingsActivity and returns the fragment of the
 * asked type. Entries are clicked or their preferences written directly. The test then checks what
 * was started, which dialog or snackbar came up, and which entries exist at the running API level.
 * nextStarted pops the shared started-activity queue, and the Material snackbar singleton is
 * cleared before each test.
 */
package com.solteno.fragment;

import static com.solteno.fragment.SettingsFragmentTest.app;
import static com.solteno.fragment.SettingsFragmentTest.controller;
import static com.solteno.fragment.SettingsFragmentTest.host;
import static com.solteno.fragment.SettingsFragmentTest.idle;
import static com.solteno.fragment.SettingsFragmentTest.installControlCenter;
import static com.solteno.fragment.SettingsFragmentTest.press;
import static com.solteno.fragment.SettingsFragmentTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.solteno.activity.FloatingViewActivity;
import com.solteno.activity.PopupMenuActivity;
import com.solteno.assistivetouch.R;
import com.solteno.assistivetouch.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenFragmentsTest {

    @Before
    public void forgetSnackbarsOfEarlierTests() throws Exception {
        // Material's SnackbarManager is one per class loader and its time-outs go with each test's
        // looper, so a snackbar an earlier test left showing would hold back every later one.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        // Once the private static field is null, the next snackbar gets a fresh manager, so
        // nothing queued by an earlier test remains.
        manager.set(null, null);
    }

    static void click(PreferenceFragmentCompat fragment, String key) {
        // The key must be on the fragment's screen, because findPreference returns null otherwise;
        // idle lets the click's posted work finish.
        fragment.findPreference(key).performClick();
        idle();
    }

    static String nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static String snackbarText() {
        // The snackbar is searched from the root of the activity's view tree; null means no
        // snackbar is showing.
        View content = controller.get().findViewById(android.R.id.content);
        TextView text = content.getRootView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static void writeSettings(int mode) {
        // Sets the WRITE_SETTINGS app op for this app's uid, which is what the system consults
        // when the app asks whether it may write system settings.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app().getPackageName(), mode);
    }

    @Test
    public void floatingButtonEntriesOpenTheEditor() {
        FloatingViewFragment fragment = host(FloatingViewFragment.class);
        click(fragment, "floating_size");
        assertEquals(FloatingViewActivity.class.getName(), nextStarted());
        click(fragment, "floating_color");
        assertEquals(FloatingViewActivity.class.getName(), nextStarted());
    }

    @Test
    public void popupMenuEntriesOpenTheEditorAndBlurStaysWhereSupported() {
        PopupMenuFragment fragment = host(PopupMenuFragment.class);
        click(fragment, "popup_menu_layout");
        assertEquals(PopupMenuActivity.class.getName(), nextStarted());
        click(fragment, "popup_menu_color");
        assertEquals(PopupMenuActivity.class.getName(), nextStarted());
        // API 31+ blurs behind windows, so the switch stays.
        assertNotNull(fragment.findPreference("blur_screen_behind"));
    }

    @Test
    public void controlCenterEntryMissingOldAndCurrent() {
        ControlCenterFragment fragment = host(ControlCenterFragment.class);
        click(fragment, "control_center_settings");
        // The control center app is not installed yet, so the entry offers Download, and its
        // positive button opens the store page.
        assertEquals("Download", title(fragment.downloadDialog));
        press(fragment.downloadDialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.intent.action.VIEW market://details?id=com.solteno.controlcenter", nextStarted());

        // Version code 22 gets the Update dialog, and 23 opens the app's main activity with
        // hideLayoutIntro set.
        installControlCenter(22);
        // Each host call builds a new activity, so the fragment is looked up again after every
        // install.
        fragment = host(ControlCenterFragment.class);
        click(fragment, "control_center_settings");
        assertEquals("Update", title(fragment.updateDialog));

        installControlCenter(23);
        fragment = host(ControlCenterFragment.class);
        click(fragment, "control_center_settings");
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.solteno.controlcenter.MainActivity", intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("hideLayoutIntro", false));
        // The current-version path creates no dialog, so the field stays null.
        assertNull(fragment.updateDialog);
    }

    @Test
    public void languageChangeRestartsFromSplash() {
        host(UtilitySettingsFragment.class);
        // Writing changeLanguage while the screen is up reaches the fragment's listener. The
        // listener finishes the activity and restarts from SplashActivity, where the stored
        // language is applied.
        prefs().edit().putString("changeLanguage", "ko").commit();
        idle();
        assertTrue(controller.get().isFinishing());
        assertEquals(SplashActivity.class.getName(), nextStarted());
    }

    @Test
    public void clearViewNeedsWriteSettings() {
        UtilitySettingsFragment fragment = host(UtilitySettingsFragment.class);
        // MODE_ERRORED denies the permission, so switching Clear view on brings up its permission
        // dialog.
        writeSettings(AppOpsManager.MODE_ERRORED);
        fragment.clearViewPref.setChecked(true);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Clear view", title(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the write-settings page aimed at this package.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS + " package:" + app().getPackageName(), nextStarted());
        // Coming back without the permission turns the switch off; with it the switch stays on.
        controller.pause();
        assertFalse(fragment.clearViewPref.isChecked());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        fragment.clearViewPref.setChecked(true);
        controller.resume().pause();
        assertTrue(fragment.clearViewPref.isChecked());
    }

    @Test
    public void utilitySwitchesShowTheirSnackbarsAndShowOnEverythingIsGoneFromApi26() {
        UtilitySettingsFragment fragment = host(UtilitySettingsFragment.class);
        // The running API level is 26 or above here, where this entry is removed.
        assertNull(fragment.findPreference("show_on_everything"));
        // Writing the preference directly fires the fragment's change listener just as a tap
        // would; idle lets the snackbar appear.
        prefs().edit().putBoolean("show_popup_menu_immediately", true).commit();
        idle();
        assertEquals(app().getString(R.string.disable_double_tap), snackbarText());
        prefs().edit().putBoolean("show_notification", false).commit();
        idle();
        assertEquals(app().getString(R.string.show_notification_content), snackbarText());
    }

    @Test
    public void privacyPolicyOpensItsLinkAndDeviceAdminEntryRemovesTheAdmin() {
        PolicyFragment fragment = host(PolicyFragment.class);
        click(fragment, "privacy_policy");
        assertEquals("android.intent.action.VIEW", shadowOf(app()).getNextStartedActivity().getAction());
        // The device admin entry is absent while no admin is active.
        assertNull(fragment.findPreference("device_admin"));

        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(fragment.adminComponent);
        // Pausing and resuming makes the fragment check the admin again, which brings the entry
        // back.
        controller.pause().resume();
        click(fragment, "device_admin");
        assertFalse(dpm.isAdminActive(fragment.adminComponent));
        assertEquals(app().getString(R.string.deactivate_device_admin_success), snackbarText());
        controller.pause().resume();
        // With the admin removed, the next resume takes the entry away again.
        assertNull(fragment.findPreference("device_admin"));
    }
}
