/*
 * Drives the overlay service under Robolectric and checks what it leaves behind in the window
 * manager, notification manager, alarm manager, preferences and the queue of started activities.
 * The public static helpers start the service with a chosen intent, run pending main-looper work
 * and read back the added windows and the next started activity. The tests in the other two
 * classes import these helpers, so a change to them reaches those tests too. A test sets
 * preferences or the accessibility setting, starts the service, then sends later commands by
 * calling onStartCommand directly with a rising start id and checks the effect.
 */
package com.solteno.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.solteno.activity.AccessibilityPermissionActivity;
import com.solteno.activity.RatingActivity;
import com.solteno.assistivetouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import unnamed.FloatingIconView;
import unnamed.PopupMenuView;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

    /**
     * The application Robolectric creates for each test, used here to fetch system services and
     * strings for the assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The default preferences of the application; the tests write settings here and then see the
     * service act on them, so this is where the service reads them.
     */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Lists the overlay service's component among the enabled accessibility services, after which
     * performAction uses global actions instead of its fallbacks, as the gesture test checks.
     */
    public static void enableAccessibility() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.solteno.assistivetouch/com.solteno.services.OverlayService");
    }

    /** Starts the service as the system or a screen does (the intent may be null). */
    public static ServiceController<OverlayService> start(Intent intent) {
        // Delivers one start command with no flags and start id 1, so the later direct calls use
        // ids from 2 up.
        ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class, intent).create().startCommand(0, 1);
        // Runs the work the service posted to the main looper during create and start, so its
        // windows and notification exist when the caller checks them.
        idle();
        return controller;
    }

    public static void idle() {
        // Runs every task due now on the paused main looper without moving the clock; tasks posted
        // with a delay need idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<View> windows() {
        // Every view currently added through the window manager. In these tests the button and the
        // popup take turns as the only entry, so get(0) is whichever one is showing.
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    public static Intent extra(String name, boolean value) {
        // An explicit intent for the service carrying one boolean extra, the form every command
        // below is sent in.
        return new Intent(RuntimeEnvironment.getApplication(), OverlayService.class).putExtra(name, value);
    }

    /** The class of the next activity the app started, or null. */
    public static String nextStarted() {
        // Takes one intent off the started-activity queue, so each call consumes an entry and the
        // next call sees the following one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Explicit intents give their component's class name; implicit ones, such as the home and
        // view fallbacks, give their action instead.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void startAddsTheButtonAtTheSavedPlaceSizeAndColourWithItsStopNotification() {
        prefs().edit().putInt("xFloatingPos", 40).putInt("yFloatingPos", 300).putInt("floating_size_choice", 50)
                .putInt("floating_color_choice", 0xFF00FF00).putBoolean("switchEnable", true).commit();
        // extraStopEverything set to true shows the button; the same extra set to false removes
        // it, as the later tests show.
        OverlayService service = start(extra("extraStopEverything", true)).get();

        assertEquals(1, windows().size());
        View button = windows().get(0);
        assertTrue(button instanceof FloatingIconView);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        // The size choice becomes pixels through xdpi: with an xdpi of 320, a choice of 50 gives
        // round(2 * 50) = 100.
        int size = Math.round(app.getResources().getDisplayMetrics().xdpi / 160 * 50);
        assertEquals(40, params.x);
        assertEquals(300, params.y);
        assertEquals(size, params.width);
        assertTrue(service.floatingView.isAttached());

        // The service runs in the foreground with an ongoing notification whose first action is
        // Stop.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.stop), notification.actions[0].title.toString());
        // The Stop action's intent, delivered as the system would.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(stop, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping from the notification turns the saved main switch off as well as stopping the
        // service itself.
        assertFalse(prefs().getBoolean("switchEnable", true));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * All notifications posted through the notification manager, not only the foreground one.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void stopAndTheSwitchOffLeaveNoButtonPopupOrNotificationWhileTheAccessibilityServiceIsOn() {
        enableAccessibility();
        prefs().edit().putBoolean("switchEnable", true).commit();
        OverlayService service = start(extra("extraStopEverything", true)).get();
        Intent stop = shadowOf(notifications().get(0).actions[0].actionIntent).getSavedIntent();
        // Opens the popup first, so the checks below show that stopping removes the popup window
        // as well as the button.
        service.performAction(4);
        service.onStartCommand(stop, 0, 2);
        assertTrue(windows().isEmpty());
        assertTrue(notifications().isEmpty());
        assertFalse(prefs().getBoolean("switchEnable", true));

        // The main switch on again, then off, as SettingsActivity sends them.
        service.onStartCommand(extra("extraStopEverything", true), 0, 3);
        // Switching on again on the same instance brings back both the button and the
        // notification.
        assertEquals(1, windows().size());
        assertEquals(1, notifications().size());
        // The popup is open again, so switching off must clear it too.
        service.performAction(4);
        service.onStartCommand(extra("extraStopEverything", false), 0, 4);
        assertTrue(windows().isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void commandsResizeRecolourRemoveAndStopTheButtonAndScreenOffHidesThePopup() {
        enableAccessibility();
        // A null intent, with no switch preference set, still shows the button.
        ServiceController<OverlayService> controller = start(null);
        OverlayService service = controller.get();
        assertEquals(1, windows().size());

        // The new size and colour are stored first; the change command then reads them and
        // restyles the existing button.
        prefs().edit().putInt("floating_size_choice", 80).putInt("floating_color_choice", 0xFFFF0000).commit();
        service.onStartCommand(extra("extraChangeFloatingSizeColor", true), 0, 2);
        idle();
        // A choice of 80 at the same xdpi: with an xdpi of 320 this is 160 pixels.
        int size = Math.round(app.getResources().getDisplayMetrics().xdpi / 160 * 80);
        assertEquals(size, windows().get(0).getLayoutParams().width);
        // The button's background is a layer list, and its background_color layer is the tinted
        // disc.
        GradientDrawable disc = (GradientDrawable) ((LayerDrawable) windows().get(0).getBackground()).findDrawableByLayerId(R.id.background_color);
        assertEquals(0xFFFF0000, disc.getColor().getDefaultColor());

        service.performAction(4);
        // With the popup open it is the only window, so the button's window has been taken away
        // meanwhile.
        assertTrue(windows().get(0) instanceof PopupMenuView);
        // Screen off arrives as a broadcast; idle lets the service's receiver run before the
        // check.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(1, windows().size());
        assertTrue(windows().get(0) instanceof FloatingIconView);

        // extraDestroyAllOverlayView removes every window; the switch-on that follows adds the
        // button back.
        service.onStartCommand(extra("extraDestroyAllOverlayView", true), 0, 3);
        assertTrue(windows().isEmpty());
        service.onStartCommand(extra("extraStopEverything", true), 0, 4);
        assertEquals(1, windows().size());
        // Switching off removes the button and stops the service itself.
        service.onStartCommand(extra("extraStopEverything", false), 0, 5);
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void gestureActionsUseGlobalActionsWithAccessibilityAndTheFallbacksWithout() {
        // No accessibility setting yet, so each action below takes its fallback.
        OverlayService service = start(null).get();
        // Actions 1, 3 and 7 need the accessibility service and open its permission screen
        // instead.
        service.performAction(1);
        assertEquals(AccessibilityPermissionActivity.class.getName(), nextStarted());
        // Action 2 falls back to an ACTION_MAIN intent.
        service.performAction(2);
        assertEquals(Intent.ACTION_MAIN, nextStarted());
        service.performAction(3);
        assertEquals(AccessibilityPermissionActivity.class.getName(), nextStarted());
        service.performAction(7);
        assertEquals(AccessibilityPermissionActivity.class.getName(), nextStarted());
        // Action 8 starts an ACTION_VIEW intent.
        service.performAction(8);
        assertEquals(Intent.ACTION_VIEW, nextStarted());
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());

        // Same instance as before: the accessibility setting is read at each action, not only at
        // start.
        enableAccessibility();
        for (int action : new int[] {1, 2, 3, 5, 6, 7, 9}) {
            service.performAction(action);
        }
        // Advances 300 ms so that actions posted with a delay run before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 9, the previous app, is recents twice.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN,
                AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_RECENTS),
                shadowOf(service).getGlobalActionsPerformed());
        // With the accessibility service on, none of these actions started an activity.
        assertNull(nextStarted());
    }

    /**
     * Opens and hides the popup the given number of times, then advances two seconds so work
     * posted after hiding, such as opening the rating screen, gets to run.
     */
    private void dismissPopup(OverlayService service, int times) {
        for (int i = 0; i < times; i++) {
            service.performAction(4);
            service.hidePopup();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theRatingScreenOpensAfterTheSetNumberOfDismissalsUntilNeverIsChosen() {
        // With a threshold of 2, the first two dismissals start nothing and the third opens the
        // rating screen, so it appears once the count passes the stored number.
        prefs().edit().putInt("number_show_rate_dialog", 2).commit();
        OverlayService service = start(null).get();
        dismissPopup(service, 2);
        assertNull(nextStarted());
        dismissPopup(service, 1);
        assertEquals(RatingActivity.class.getName(), nextStarted());

        // Choosing never is stored under not_show_exit_dialog; six more dismissals then start
        // nothing.
        prefs().edit().putBoolean("not_show_exit_dialog", true).commit();
        dismissPopup(service, 6);
        assertNull(nextStarted());
    }

    @Test
    public void everyThirdStartAsksForARating() {
        // Two full start-and-destroy rounds, each on a new instance, start nothing.
        for (int i = 0; i < 2; i++) {
            start(null).destroy();
            assertNull(nextStarted());
        }
        // The third start, on yet another new instance, opens the rating screen, so the start
        // count outlives any single instance.
        start(null);
        assertEquals(RatingActivity.class.getName(), nextStarted());
    }

    @Test
    public void whileSwitchedOnTheServiceSchedulesItsRestartAndOtherwiseCleansUp() {
        prefs().edit().putBoolean("switchEnable", true).commit();
        ServiceController<OverlayService> controller = start(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A complete memory trim while switched on schedules a restart alarm whose pending intent
        // carries extraStopEverything set to true.
        controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Nothing idles between the trim and this check, so the clock has not moved and the
        // trigger is exactly now plus 1000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.triggerAtTime);
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("extraStopEverything", false));
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancelled so that the next lookup can only find an alarm set by destroy.
        alarmManager.cancel(alarm.operation);
        controller.destroy();
        // Destroy while switched on schedules the restart again.
        assertNotNull(alarms.getNextScheduledAlarm());
        // The restart brings a new instance: this one's button goes with it.
        assertTrue(windows().isEmpty());

        // Clears that alarm so the switched-off round starts with none.
        alarmManager.cancel(alarm.operation);
        prefs().edit().putBoolean("switchEnable", false).commit();
        start(null).destroy();
        // Switched off, destroy schedules nothing and leaves no window.
        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void showOnEverythingAddsTheButtonAgainWithATypeTheSystemAllows() {
        OverlayService service = start(null).get();
        View button = windows().get(0);
        // The button's window root before the change, to tell a re-added window apart.
        Object window = button.getViewRootImpl();
        // Changing show_on_everything makes the service add the same button view again in a new
        // window; idle runs any work the change posted.
        prefs().edit().putBoolean("show_on_everything", true).commit();
        idle();
        // Still exactly one window, and it holds the same button object.
        assertEquals(Arrays.asList(button), windows());
        assertNotSame(window, button.getViewRootImpl());
        // From O on, TYPE_APPLICATION_OVERLAY is the only overlay type an app may add.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, service.floatingParams.type);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, service.popupParams.type);
        prefs().edit().putBoolean("show_on_everything", false).commit();
        // Turning the option off leaves the popup at the overlay type, the only one allowed.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, service.popupParams.type);
    }
}
