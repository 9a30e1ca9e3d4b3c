/*
 * Feeds made-up touch events straight into the floating button and checks what follows: which
 * stored action a tap, double tap or long press runs, where a drag moves the window, where a
 * release snaps and saves it, and when the button fades. Events are dispatched on the test thread,
 * and timers run only when the paused main looper is advanced, so every wait is an explicit clock
 * step.
 */
package unnamed;

import static com.solteno.services.OverlayServiceTest.enableAccessibility;
import static com.solteno.services.OverlayServiceTest.idle;
import static com.solteno.services.OverlayServiceTest.prefs;
import static com.solteno.services.OverlayServiceTest.start;
import static com.solteno.services.OverlayServiceTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.solteno.services.OverlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewTest {

    /**
     * Builds one event at the current uptime at the given point and recycles it after dispatch.
     * Drags are measured from the down point, so only differences between points matter.
     */
    private static void touch(View button, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Press at the origin, move by (dx, dy), release there, then idle so the snap and the save
     * run.
     */
    private static void drag(View button, float dx, float dy) {
        touch(button, MotionEvent.ACTION_DOWN, 0, 0);
        touch(button, MotionEvent.ACTION_MOVE, dx, dy);
        touch(button, MotionEvent.ACTION_UP, dx, dy);
        idle();
    }

    /**
     * Advances the main-looper clock, running the tap, long-press and fade timers that fall due.
     */
    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tapDoubleTapAndLongPressRunTheirStoredActions() {
        enableAccessibility();
        // Single tap runs action 4 (the popup), double tap action 1 (back) and long press action 3
        // (recents).
        prefs().edit().putString("single_tap", "4").putString("double_tap", "1").putString("long_press", "3").commit();
        OverlayService service = start(null).get();
        View button = windows().get(0);

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        // A single tap is confirmed only after the double-tap timeout, so the clock moves past it
        // before the check.
        later(ViewConfiguration.getDoubleTapTimeout() + 50);
        assertTrue(windows().get(0) instanceof PopupMenuView);
        service.hidePopup();

        long now = SystemClock.uptimeMillis();
        // Down, up, down, up at 0, 50, 100 and 150 ms, all sharing one down time: offsets
        // divisible by 100 give action 0 (down) and the rest 1 (up), which makes one double tap.
        for (int offset = 0; offset < 200; offset += 50) {
            button.dispatchTouchEvent(MotionEvent.obtain(now, now + offset, offset % 100 == 0 ? 0 : 1, 10, 10, 0));
        }
        later(ViewConfiguration.getDoubleTapTimeout() + 50);

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // Held past the long-press timeout before the release.
        later(ViewConfiguration.getLongPressTimeout() + 100);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        // Only the double tap and the long press call global actions; the single tap opened the
        // popup.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_RECENTS),
                shadowOf(service).getGlobalActionsPerformed());

        // Showing the popup at once: a quick release runs the single-tap action without waiting.
        prefs().edit().putBoolean("show_popup_menu_immediately", true).commit();
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(windows().get(0) instanceof PopupMenuView);
    }

    @Test
    public void dragMovesTheButtonReleaseSnapsItToTheNearerEdgeAndSavesItThenItFades() {
        // Saved place (20, 200).
        prefs().edit().putInt("xFloatingPos", 20).putInt("yFloatingPos", 200).commit();
        OverlayService service = start(null).get();
        View button = windows().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        // Screen and button sizes, taken from the live view, for the snap sums below.
        int width = service.floatingView.screenWidth, height = service.floatingView.screenHeight, size = params.width;

        // Down at (30, 210), then a move to (230, 240): a shift of (200, 30) moves the window from
        // (20, 200) to (220, 230) while the finger is still down.
        touch(button, MotionEvent.ACTION_DOWN, 30, 210);
        touch(button, MotionEvent.ACTION_MOVE, 230, 240);
        assertEquals(220, params.x);
        assertEquals(230, params.y);
        touch(button, MotionEvent.ACTION_UP, 230, 240);
        idle();
        // Released right of the middle, x snaps to width - size - size / 6, and y stays; for a
        // width of 1080 and a size of 100 that is 1080 - 100 - 16 = 964.
        assertEquals(width - size - size / 6, params.x);
        assertEquals(230, params.y);
        // The snapped place is what gets saved.
        assertEquals(params.x, prefs().getInt("xFloatingPos", -1));
        assertEquals(230, prefs().getInt("yFloatingPos", -1));

        // Left of the middle: to the left edge; near the top or the bottom: to that edge.
        drag(button, 10 - params.x, 0);
        // The left edge keeps the same size / 6 inset.
        assertEquals(size / 6, params.x);
        // Dropped 5 px short of the bottom, y snaps to height - size, and x keeps its left inset.
        drag(button, 0, height - params.y - size - 5);
        idle();
        assertEquals(height - size, params.y);
        assertEquals(size / 6, params.x);

        touch(button, MotionEvent.ACTION_DOWN, 0, 0);
        // A press clears the faded state.
        assertFalse(service.floatingView.faded);
        touch(button, MotionEvent.ACTION_UP, 0, 0);
        // 3900 ms after the release the button is faded.
        later(3900);
        assertTrue(service.floatingView.faded);
    }
}
