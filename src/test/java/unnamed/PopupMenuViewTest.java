/*
 * Opens the service's popup menu and checks how its slots are chosen from preferences, how each
 * kind of slot behaves when clicked, and how the popup follows settings changes. Slots are found
 * by tag inside the popup's first child; a slot's first child is its icon, whose activated state
 * shows a toggle's state, and its second child is its label. Clicks that run an action or start an
 * activity put the button back as the only window. Panels such as brightness or favourites are
 * added to the popup itself, and their back button removes them again.
 */
package unnamed;

import static com.solteno.services.OverlayServiceTest.enableAccessibility;
import static com.solteno.services.OverlayServiceTest.idle;
import static com.solteno.services.OverlayServiceTest.nextStarted;
import static com.solteno.services.OverlayServiceTest.prefs;
import static com.solteno.services.OverlayServiceTest.start;
import static com.solteno.services.OverlayServiceTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.solteno.assistivetouch.R;
import com.solteno.customui.ImageViewState;
import com.solteno.services.OverlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuViewTest {

    /**
     * Joins the action numbers stored under action_choose.
     */
    private static final String SEPARATOR = "\u201a\u2017\u201a";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Action 4 shows the popup; idle lets it attach, after which it is the only window.
     */
    private static PopupMenuView open(OverlayService service) {
        service.performAction(4);
        idle();
        return (PopupMenuView) windows().get(0);
    }

    private static View slot(PopupMenuView popup, int index) {
        // Each slot carries its index as a string tag inside the popup's first child, the menu
        // layout.
        return popup.getChildAt(0).findViewWithTag("" + index);
    }

    private static String label(View slot) {
        return ((TextView) ((ViewGroup) slot).getChildAt(1)).getText().toString();
    }

    private static boolean on(View slot) {
        return ((ViewGroup) slot).getChildAt(0).isActivated();
    }

    private void allowWriteSettings(boolean allowed) {
        // Grants or refuses the write-settings app-op for this app, which the brightness slot
        // checks before opening its panel.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void openingShowsTheChosenLayoutAndActionsTintedAndCentredOnTheButtonAndOutsideOrBackHidesIt() {
        // Layout 3 with actions 5, 11 and 17, a popup colour, and the button saved at y = 200.
        prefs().edit().putInt("layout_type", 3).putString("action_choose", "5" + SEPARATOR + "11" + SEPARATOR + "17")
                .putInt("popup_color", 0xFF123456).putInt("yFloatingPos", 200).commit();
        OverlayService service = start(null).get();
        PopupMenuView popup = open(service);

        assertEquals(1, windows().size());
        assertNotNull(popup.findViewById(R.id.menu3));
        // The slots follow the order of action_choose.
        assertEquals("Bluetooth", label(slot(popup, 0)));
        assertEquals("Auto rotate", label(slot(popup, 1)));
        assertEquals("Favorite apps", label(slot(popup, 2)));
        assertEquals(R.drawable.ic_rotation, shadowOf(((ImageViewState) ((ViewGroup) slot(popup, 1)).getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(0xFF123456, ((GradientDrawable) popup.getBackground()).getColor().getDefaultColor());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
        // The popup is centred on the button vertically: for a popupSize of 300 and a floatingSize
        // of 100 this gives 200 - 150 + 50 = 100.
        assertEquals(200 - service.popupSize / 2 + service.floatingSize / 2, params.y);

        // A touch outside the popup's window hides it, and the button returns.
        popup.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(windows().get(0) instanceof FloatingIconView);
        // The back key hides it too.
        open(service).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(windows().get(0) instanceof FloatingIconView);

        // A fixed popup sits in the middle of the screen.
        prefs().edit().putBoolean("popup_fixed_position", true).commit();
        assertEquals(0, ((WindowManager.LayoutParams) open(service).getLayoutParams()).y);
    }

    @Test
    public void slotsComeFromActionChooseOrElseFromTheActionKeysAndEmptySlotsShowNothing() {
        // No layout chosen: six slots with the built-in actions.
        PopupMenuView popup = open(start(null).get());
        // With no layout_type the popup uses the six-slot layout and its built-in actions.
        assertNotNull(popup.findViewById(R.id.menu6));
        assertEquals("Notifications", label(slot(popup, 0)));
        assertEquals("Recent apps", label(slot(popup, 5)));

        // An action_choose entry that is not a number makes the popup read the action_0 and
        // action_1 keys instead, as the expected list [15, 0] shows; reloadLayout rereads them on
        // the open popup.
        prefs().edit().putInt("layout_type", 2).putString("action_choose", "3" + SEPARATOR + "x")
                .putInt("action_0", 15).putInt("action_1", 0).commit();
        popup.reloadLayout();
        assertEquals(Arrays.asList(15, 0), popup.actions.subList(0, 2));
        assertEquals("Wi-Fi", label(slot(popup, 0)));
        // Action 0 is an empty slot, so its icon is hidden.
        assertEquals(View.GONE, ((ViewGroup) slot(popup, 1)).getChildAt(0).getVisibility());
    }

    @Test
    public void settingsChangesReachTheLivePopupTheButtonAndTheService() {
        OverlayService service = start(null).get();
        PopupMenuView popup = open(service);
        // Four changes made at once while the popup is open.
        prefs().edit().putInt("popup_color", 0xFF00AA00).putInt("layout_type", 4).putString("double_tap", "0")
                .putBoolean("show_notification", false).commit();
        // The colour reaches the open popup at once.
        assertEquals(0xFF00AA00, ((GradientDrawable) popup.getBackground()).getColor().getDefaultColor());
        // A double tap set to action 0 makes the button show the popup immediately.
        assertTrue(service.floatingView.showPopupImmediately);
        // Turning show_notification off cancels the notification with that id.
        assertNull(shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(68686868));
        // The layout change is applied only after a delay, hence the one-second advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(popup.findViewById(R.id.menu4));
    }

    @Test
    public void togglesSwitchAndShowTheirStateAndActionsThatLeaveHideThePopup() {
        allowWriteSettings(true);
        prefs().edit().putInt("layout_type", 4).putString("action_choose",
                "11" + SEPARATOR + "15" + SEPARATOR + "13" + SEPARATOR + "7").commit();
        // Rotation starts off.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        OverlayService service = start(null).get();
        PopupMenuView popup = open(service);
        assertFalse(on(slot(popup, 0)));
        // Clicking the rotation slot writes the setting and lights its icon.
        slot(popup, 0).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTrue(on(slot(popup, 0)));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiWasOn = wifi.isWifiEnabled();
        // The Wi-Fi toggle flips whatever state the device started in, and its icon follows.
        slot(popup, 1).performClick();
        assertEquals(!wifiWasOn, wifi.isWifiEnabled());
        assertEquals(!wifiWasOn, on(slot(popup, 1)));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A long click on action 13 raises the music volume to its maximum.
        slot(popup, 2).performLongClick();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Action 7 in the popup opens the app's own start screen and hides the popup; popup
        // numbers differ from performAction's, where 7 locks the screen.
        slot(popup, 3).performClick();
        assertEquals("com.solteno.assistivetouch.SplashActivity", nextStarted());
        assertTrue(windows().get(0) instanceof FloatingIconView);
    }

    @Test
    public void globalActionsNeedTheAccessibilityServiceAndOtherwiseShowItsRequestPanel() {
        // Popup actions 3, 8, 22 and 1 run back, notifications, screenshot and recents, as the
        // list below checks; again this is not the performAction numbering.
        prefs().edit().putInt("layout_type", 4).putString("action_choose",
                "3" + SEPARATOR + "8" + SEPARATOR + "22" + SEPARATOR + "1").commit();
        OverlayService service = start(null).get();
        PopupMenuView popup = open(service);
        // Without the accessibility service, the first click shows the request panel inside the
        // popup and hides the menu.
        slot(popup, 0).performClick();
        PermissionRequestView request = popup.permissionRequestView;
        assertEquals(popup, request.getParent());
        assertEquals(View.GONE, popup.getChildAt(0).getVisibility());
        // Its button opens the permission screen and hides the popup.
        request.findViewById(R.id.permission_request_button).performClick();
        assertEquals("com.solteno.activity.AccessibilityPermissionActivity", nextStarted());
        assertTrue(windows().get(0) instanceof FloatingIconView);

        enableAccessibility();
        // The popup hides after each action, so it is opened again every round; 400 ms lets
        // delayed global actions run.
        for (int i = 0; i < 4; i++) {
            slot(open(service), i).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS,
                AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT, AccessibilityService.GLOBAL_ACTION_RECENTS),
                shadowOf(service).getGlobalActionsPerformed());
        assertTrue(windows().get(0) instanceof FloatingIconView);
    }

    @Test
    public void panelsOpenWithAWayBackAndMissingPermissionsOpenTheirSettings() {
        // Slots: 17 favourites, 6 brightness, 21 a sound-mode panel that also holds a rotation
        // toggle, 18 screen timeout.
        prefs().edit().putInt("layout_type", 4).putString("action_choose",
                "17" + SEPARATOR + "6" + SEPARATOR + "21" + SEPARATOR + "18").commit();
        allowWriteSettings(false);
        OverlayService service = start(null).get();
        PopupMenuView popup = open(service);

        // Brightness without the write-settings grant: the request panel and its settings screen.
        slot(popup, 1).performClick();
        // nextStarted gives the action here because the settings intent names no component.
        popup.permissionRequestView.findViewById(R.id.permission_request_button).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStarted());

        allowWriteSettings(true);
        popup = open(service);
        slot(popup, 1).performClick();
        // With the grant, the brightness panel is added to the popup itself.
        assertEquals(popup, popup.brightnessView.getParent());
        popup.brightnessView.findViewById(R.id.previous_button).performClick();
        // Its back button removes the panel and shows the menu again.
        assertNull(popup.brightnessView.getParent());
        assertEquals(View.VISIBLE, popup.getChildAt(0).getVisibility());

        slot(popup, 3).performClick();
        ((android.widget.RadioGroup) popup.timeOutView.findViewById(R.id.time_out_group)).getChildAt(0).performClick();
        // The first choice in the timeout group is 15 seconds.
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        popup.timeOutView.findViewById(R.id.previous_button).performClick();

        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        slot(popup, 2).performClick();
        // The rotation slot in the sound-mode panel writes the setting and lights its own icon.
        popup.soundModeView.findViewById(R.id.rotation_slot).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTrue(popup.soundModeView.findViewById(R.id.rotation_icon).isActivated());
        popup.soundModeView.findViewById(R.id.previous_button).performClick();

        // Favourite apps: an empty slot picks an app from the list, a filled slot launches it.
        android.content.ComponentName notes = new android.content.ComponentName("com.example.notes", "com.example.notes.Main");
        // Adds a launcher activity so the app appears in the app list.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, filter);

        slot(popup, 0).performClick();
        FavoriteView favorites = popup.favoriteView;
        // Slot 0 is empty, so clicking it shows the app list.
        favorites.favoritesPanel.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, favorites.appsPanel.getVisibility());
        // The list is a RecyclerView; measuring and laying it out binds rows, so a view holder can
        // be found by position.
        favorites.appsPanel.measure(0, 0);
        favorites.appsPanel.layout(0, 0, 500, 2000);
        int index = 0;
        // Finds the added app's row by its package key.
        while (!favorites.apps.get(index).key.equals("com.example.notes")) {
            index++;
        }
        favorites.appsPanel.findViewHolderForAdapterPosition(index).itemView.performClick();
        // The picked package fills slot 0 and the favourites panel returns.
        assertEquals("com.example.notes", favorites.slotKeys.get(0));
        assertEquals(View.VISIBLE, favorites.favoritesPanel.getVisibility());
        // A filled slot launches its app and hides the popup.
        favorites.favoritesPanel.getChildAt(0).performClick();
        assertEquals("com.example.notes.Main", nextStarted());
        assertTrue(windows().get(0) instanceof FloatingIconView);
        // Stored as six comma-separated keys, five of them empty.
        assertEquals("com.example.notes,,,,,", prefs().getString("favorite_apps", null));
    }
}
