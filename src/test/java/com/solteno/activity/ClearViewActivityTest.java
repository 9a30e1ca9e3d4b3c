/*
 * Drives ClearViewActivity under Robolectric and checks what it does to system brightness and
 * screen timeout, and when it closes. Each test seeds Settings.System values or the keyguard and
 * power shadows, then calls start(). start() keeps the controller in a field so the test can pause
 * the activity later. Settings are read back with get(). The swipe test sends raw touch events
 * straight to the clock layout through touch() and watches its translation and whether the
 * activity is finishing.
 */
package com.solteno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClearViewActivityTest {

    /**
     * The shared application context. Under Robolectric, system settings written through its
     * content resolver are the ones the activity reads and writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Set by start() and used by tests to pause the running activity; it is null until start() has
     * been called.
     */
    private ActivityController<ClearViewActivity> controller;

    @Before
    public void grantWriteSettings() {
        // Granted before each test, so the activity's writes to system settings are permitted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
    }

    /** Starts the clear view as PopupController.lockScreen does. */
    private ClearViewActivity start() {
        Intent intent = new Intent(app, ClearViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() runs create, start, post-create, resume and visible, so the activity is already
        // on screen when start() returns.
        controller = Robolectric.buildActivity(ClearViewActivity.class, intent).setup();
        return controller.get();
    }

    private int get(String name) {
        // Returns -1 when the setting is absent or unreadable; none of the expected values equal
        // -1.
        return Settings.System.getInt(resolver, name, -1);
    }

    @Test
    public void lowersBrightnessAndTimeoutWhileShownAndRestoresThemOnPause() {
        // Seeds mode 1, brightness 200 and a 60000 ms timeout. While shown, the activity drops
        // these to 10 and 3000 ms. Pausing writes all three originals back, including the mode.
        Settings.System.putInt(resolver, "screen_brightness_mode", 1);
        Settings.System.putInt(resolver, "screen_brightness", 200);
        Settings.System.putInt(resolver, "screen_off_timeout", 60000);
        start();
        assertEquals(10, get("screen_brightness"));
        assertEquals(3000, get("screen_off_timeout"));
        controller.pause();
        assertEquals(1, get("screen_brightness_mode"));
        assertEquals(200, get("screen_brightness"));
        assertEquals(60000, get("screen_off_timeout"));
    }

    @Test
    public void missingSettingsAreRestoredToTheDefaults() {
        // Storing null leaves the three settings without a readable integer. On pause, the restore
        // then writes 0, 68 and 30000 instead.
        Settings.System.putString(resolver, "screen_brightness_mode", null);
        Settings.System.putString(resolver, "screen_brightness", null);
        Settings.System.putString(resolver, "screen_off_timeout", null);
        start();
        controller.pause();
        assertEquals(0, get("screen_brightness_mode"));
        assertEquals(68, get("screen_brightness"));
        assertEquals(30000, get("screen_off_timeout"));
    }

    private void touch(ClearViewActivity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event at the current uptime with zero meta state and sends it
        // straight to the clock layout. It is recycled afterwards because obtain() takes events
        // from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.clockLayout.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aLongSidewaysSwipeOnTheClockLeaves() {
        ClearViewActivity activity = start();
        // Distances are built from half the screen width. For example, on a 480-pixel-wide screen
        // half is 240, the first swipe travels 120 and the others travel 240.
        int half = activity.screenWidth / 2;
        // Moves half of that distance to the right. This is too short, so the activity stays and
        // the clock springs back to zero translation.
        touch(activity, MotionEvent.ACTION_DOWN, 10, 100);
        touch(activity, MotionEvent.ACTION_MOVE, 10 + half / 2, 100);
        touch(activity, MotionEvent.ACTION_UP, 10 + half / 2, 100);
        assertFalse(activity.isFinishing());
        assertEquals(0f, activity.clockLayout.getTranslationX(), 0f);

        // Moves the full half-width to the right, but the vertical travel is one pixel larger than
        // the horizontal travel, so the activity also does not leave.
        touch(activity, MotionEvent.ACTION_DOWN, 10, 100);
        touch(activity, MotionEvent.ACTION_MOVE, 10 + half, 100 + half + 1);
        touch(activity, MotionEvent.ACTION_UP, 10 + half, 100 + half + 1);
        assertFalse(activity.isFinishing());

        // Moves half the width to the left. Mid-drag the clock follows the finger to -half, and
        // lifting the finger finishes the activity.
        touch(activity, MotionEvent.ACTION_DOWN, 10 + half, 100);
        touch(activity, MotionEvent.ACTION_MOVE, 10, 100);
        assertEquals(-half, activity.clockLayout.getTranslationX(), 0f);
        touch(activity, MotionEvent.ACTION_UP, 10, 100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void staysWhileTheKeyguardIsLockedAndClosesOnceTheScreenIsOff() {
        // With the keyguard locked, pausing alone does not finish the activity.
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setKeyguardLocked(true);
        ClearViewActivity activity = start();
        controller.pause();
        assertFalse(activity.isFinishing());

        // Five seconds of main-looper time with the screen still interactive keep the activity
        // open. Once the power shadow reports non-interactive, one more second is enough for it to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.isFinishing());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausingWithTheKeyguardUnlockedCloses() {
        // With the keyguard unlocked by default, the first pause finishes the activity.
        ClearViewActivity activity = start();
        controller.pause();
        assertTrue(activity.isFinishing());
    }
}
