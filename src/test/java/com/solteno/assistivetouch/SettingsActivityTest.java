/*
 * Tests for the main settings screen, each reached the way a launcher reaches it: SplashActivity
 * first, then SettingsActivity built from the intent the splash queued. Helpers launch with or
 * without the overlay permission and drain the queued OverlayService starts into a run/stop
 * string. Other helpers collect the overlay permission pages the screen opened and fetch the
 * latest dialog. The started-intent queues are popped as they are read, so each helper call
 * reports only what happened since the one before it.
 */
package com.solteno.assistivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.solteno.activity.AccessibilityPermissionActivity;
import com.solteno.activity.RatingActivity;
import com.solteno.receiver.TurnOffReceiver;
import com.solteno.services.OverlayService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch to the controller of the most recently launched screen, so a test can drive
     * that screen's lifecycle afterwards.
     */
    private ActivityController<SettingsActivity> controller;

    /**
     * The default shared preferences: the store where the tests write and read switchEnable,
     * changeLanguage, hideLayoutIntro and showedNewFeature.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted work and button handlers finish
        // before a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the launcher does: the launcher intent starts SplashActivity, which opens the main screen. */
    private SettingsActivity launch(boolean overlayAllowed) {
        // Set before SplashActivity is built, so every permission check during the launch sees
        // this value.
        ShadowSettings.setCanDrawOverlays(overlayAllowed);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // The splash must finish itself during setup and queue SettingsActivity. The main screen
        // is then built from that same queued intent, so any extras the splash added are kept.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // idle lets the work the screen posted during setup run before the caller inspects the
        // screen.
        controller = Robolectric.buildActivity(SettingsActivity.class, next).setup();
        idle();
        return controller.get();
    }

    /** The extraStopEverything of each start of OverlayService since the last call, in order. */
    private String serviceStarts() {
        StringBuilder starts = new StringBuilder();
        // Each call pops the queued starts, so an empty queue gives the empty string, which the
        // lifecycle check in the switch test relies on.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(OverlayService.class.getName(), i.getComponent().getClassName());
            // A true extra is recorded as run, and a false or absent one as stop. Two starts, the
            // first true and the second false, give "run stop".
            starts.append(i.getBooleanExtra("extraStopEverything", false) ? "run " : "stop ");
        }
        // trim drops the trailing space left after the last word.
        return starts.toString().trim();
    }

    /** The overlay permission pages the activity opened since the last call. */
    private static List<Intent> overlayPages(SettingsActivity activity) {
        List<Intent> pages = new ArrayList<>();
        // Every intent started for a result is popped; those that are not the overlay permission
        // action are dropped, so the next call sees only newer ones.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.intent.getAction())) {
                pages.add(i.intent);
            }
        }
        return pages;
    }

    private AlertDialog latestDialog() {
        // Gives null when no dialog has been shown since the last reset; casting null does not
        // throw.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launchOpensTheMainScreenWithToolbarDrawerSwitchAndUninstallButton() {
        SettingsActivity activity = launch(true);
        // With no stored language, the screen's resources stay in English.
        assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Assistive Touch", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertTrue(activity.enableSwitch.isShown());
        assertTrue(activity.uninstallButton.isShown());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Clicks each ImageButton child of the toolbar. This is how the navigation button that
        // opens the drawer is reached without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        idle();
        // Nothing draws frames here: end the drawer's slide as its next frame would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll lets the drawer settle its slide once the looper clock has moved on, which
        // is what marks the drawer as open.
        activity.drawerLayout.computeScroll();
        idle();
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void launchAppliesTheStoredLanguageToTheMainScreen() {
        // commit writes the value before launch runs, so the screen reads "fr" while starting.
        // "Annuler" then shows that the activity's resources use French.
        prefs().edit().putString("changeLanguage", "fr").commit();
        SettingsActivity activity = launch(true);
        assertEquals("Annuler", activity.getString(android.R.string.cancel));
    }

    @Test
    public void switchStartsAndStopsTheOverlayAndStoresTheFlag() {
        SettingsActivity activity = launch(true);
        // With the permission granted and no stored flag, the switch starts on and the launch
        // queues a run start first.
        assertTrue(activity.enableSwitch.isChecked());
        assertTrue(serviceStarts().startsWith("run"));

        activity.enableSwitch.setChecked(false);
        // Reading with a default of true makes this fail unless false was actually written; the
        // same holds for the default of false below.
        assertFalse(prefs().getBoolean("switchEnable", true));
        assertEquals("stop", serviceStarts());

        // Returning to the screen starts nothing while the flag is off.
        controller.pause().stop().restart().resume();
        assertEquals("", serviceStarts());

        activity.enableSwitch.setChecked(true);
        assertTrue(prefs().getBoolean("switchEnable", false));
        assertEquals("run", serviceStarts());

        // With the flag on and the service not running, onStart and onResume start it again.
        controller.pause().stop().restart().resume();
        assertEquals("run run", serviceStarts());
    }

    @Test
    public void missingOverlayPermissionOpensTheSystemPageAndItsResultSetsTheSwitch() {
        SettingsActivity activity = launch(false);
        List<Intent> pages = overlayPages(activity);
        // Opened once, in this task: a new task would return a cancelled result at once.
        assertEquals(1, pages.size());
        Intent page = pages.get(0);
        // A package: URI aims the system page at this app's own toggle.
        assertEquals(Uri.parse("package:com.solteno.assistivetouch"), page.getData());
        // The mask keeps only the two task flags, so any other flags on the intent do not affect
        // the check.
        assertEquals(0, page.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        // The result code is RESULT_CANCELED in both rounds. What changes the outcome is the
        // permission itself, which the screen reads again when the result arrives.
        shadowOf(activity).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertFalse(activity.enableSwitch.isChecked());
        assertFalse(prefs().getBoolean("switchEnable", true));
        // Back from a refusal, the page is not opened again.
        controller.pause().resume();
        assertTrue(overlayPages(activity).isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        // Drains earlier starts, so the check below sees only what the second result triggered.
        serviceStarts();
        shadowOf(activity).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertTrue(activity.enableSwitch.isChecked());
        assertTrue(prefs().getBoolean("switchEnable", false));
        assertTrue(serviceStarts().startsWith("run"));
    }

    @Test
    public void menuSharesTheStoreLinkRatesAndMails() throws Exception {
        // The share item's provider lists the apps that take the share text; picking one sends it.
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.Share");
        // Registers one activity that accepts plain-text ACTION_SEND, so the share submenu has
        // exactly one app to pick.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);
        SettingsActivity activity = launch(true);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Opening the share item fills its submenu from the apps the provider finds; item 0 is
        // then the activity registered above.
        menu.performIdentifierAction(R.id.action_share, 0);
        Menu apps = menu.findItem(R.id.action_share).getSubMenu();
        apps.performIdentifierAction(apps.getItem(0).getItemId(), 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the app name, a colon, and the store link for this package.
        assertEquals("Assistive Touch: https://play.google.com/store/apps/details?id=com.solteno.assistivetouch",
                share.getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.action_vote, 0);
        assertEquals(RatingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        menu.performIdentifierAction(R.id.action_email, 0);
        // The mail item starts a wrapper intent, and the actual mail intent travels inside it as
        // EXTRA_INTENT, as a chooser carries it.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // From here on, Robolectric fails any start that no installed activity resolves. The mail
        // action therefore takes its no-client path and shows a toast.
        shadowOf(app).checkActivities(true);
        menu.performIdentifierAction(R.id.action_email, 0);
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uninstallDropsDeviceAdminThenAsksTheSystemToUninstall() {
        SettingsActivity activity = launch(true);
        ComponentName admin = new ComponentName(app, TurnOffReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Marks TurnOffReceiver as an active device admin, so the test can see uninstall remove
        // it.
        shadowOf(dpm).setActiveAdmin(admin);

        activity.uninstallButton.performClick();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // Android will not uninstall an app while it is an active device admin. Confirming
        // therefore removes the admin and then starts ACTION_DELETE for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dpm.isAdminActive(admin));
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.solteno.assistivetouch"), delete.getData());
    }

    @Test
    public void newFeatureDialogShowsOnceAfterTheIntroWhileAccessibilityIsOff() {
        launch(true);
        // The first launch, before the intro has been marked as seen, shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        prefs().edit().putBoolean("hideLayoutIntro", true).commit();
        SettingsActivity activity = launch(true);
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The flag is stored as soon as the dialog shows, and that is what keeps the third launch
        // silent.
        assertTrue(prefs().getBoolean("showedNewFeature", false));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AccessibilityPermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Reset, so that a null below means the third launch showed nothing at all rather than
        // pointing at an older dialog.
        ShadowDialog.reset();
        launch(true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNoAdAnIntentStartsAtOnceAndAPendingOneWhenAnAdIsDismissed() {
        SettingsActivity activity = launch(true);
        // No ad has loaded here, so showAdThenLaunch starts the intent at once.
        assertNull(activity.interstitialAd);
        Intent screen = new Intent(activity, RatingActivity.class);
        activity.showAdThenLaunch(screen);
        assertEquals(screen, shadowOf(activity).getNextStartedActivity());

        // The intent also stays pending, so a later dismissal starts it a second time.
        new AdCallback(activity).onAdDismissed();
        assertEquals(screen, shadowOf(activity).getNextStartedActivity());

        // A click on the language list leaves nothing pending for the next dismissal.
        activity.onLanguagePreferenceClick(null);
        new AdCallback(activity).onAdDismissed();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
