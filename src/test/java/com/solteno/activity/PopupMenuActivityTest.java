/*
 * Exercises PopupMenuActivity, the editor that sets how many slots the popup menu shows, from one
 * to nine, which action each slot runs, and the menu colour. open() builds a fresh activity, and
 * assertSlot() checks a slot's icon and label against AccessibilityUtils' per-action tables.
 * visibleMenu() reports which of the nine layouts is on screen, and choose() goes through the real
 * slot click and the action list dialog. State is kept in default shared preferences: layout_type,
 * action_choose joined with SEP, fallback keys from action_0 on, the popup colour keys and
 * switchEnable. Some actions first need accessibility, settings-write or camera permission or
 * another installed app, and the tests check the request shown and that the slot keeps its old
 * action.
 */
package com.solteno.activity;

import static com.solteno.activity.AccessibilityPermissionActivityTest.assertButtonsReadable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solteno.assistivetouch.R;

import unnamed.AccessibilityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuActivityTest {

    /**
     * Separator between the action numbers, in slot order, in the stored action_choose string.
     */
    private static final String SEP = "\u201a\u2017\u201a";

    private ActivityController<PopupMenuActivity> controller;

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the editor as PopupMenuFragment does. */
    private PopupMenuActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupMenuActivity.class);
        controller = Robolectric.buildActivity(PopupMenuActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static int iconOf(LinearLayout slot) {
        // Returns the resource id that the slot's first child image was created from, to compare
        // with AccessibilityUtils.iconIds.
        return shadowOf(((ImageView) slot.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    private static TextView labelOf(LinearLayout slot) {
        return (TextView) slot.getChildAt(1);
    }

    private void assertSlot(LinearLayout slot, int action) {
        // Action 0 is the empty slot: its icon still comes from the table, but its label is
        // invisible. Any other action shows its label text.
        assertEquals((int) AccessibilityUtils.iconIds.get(action), iconOf(slot));
        assertEquals(action == 0 ? View.INVISIBLE : View.VISIBLE, labelOf(slot).getVisibility());
        if (action != 0) {
            assertEquals(RuntimeEnvironment.getApplication().getString(
                    AccessibilityUtils.labelIds.get(action)), labelOf(slot).getText().toString());
        }
    }

    private static int visibleMenu(PopupMenuActivity a) {
        int shown = 0;
        // The nine layouts are checked in order. The result is the 1-based number of the visible
        // one, or 0 if none is visible. The assertion fails if a second one is visible.
        View[] menus = {a.menuLayout1, a.menuLayout2, a.menuLayout3, a.menuLayout4, a.menuLayout5,
                a.menuLayout6, a.menuLayout7, a.menuLayout8, a.menuLayout9};
        for (int i = 0; i < menus.length; i++) {
            if (menus[i].getVisibility() == View.VISIBLE) {
                assertEquals("only one layout shows", 0, shown);
                shown = i + 1;
            }
        }
        return shown;
    }

    private LinearLayout slot(PopupMenuActivity a, int id) {
        return (LinearLayout) a.findViewById(id);
    }

    /** Taps the slot, then the action's row in the list dialog. */
    private void choose(PopupMenuActivity a, int slotId, int action) {
        slot(a, slotId).performClick();
        // Idling lets the list dialog opened by the click actually show.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.listDialog.isShowing());
        RecyclerView list = a.listDialog.findViewById(R.id.list_action);
        // The list holds 23 actions, and adapter position equals action number, so the row below
        // is found by action.
        assertEquals(23, list.getAdapter().getItemCount());
        // Measuring and laying out the list 30000 pixels tall binds a view holder for every row,
        // so findViewHolderForAdapterPosition finds any of the 23 without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 30000);
        View row = list.findViewHolderForAdapterPosition(action).itemView;
        assertEquals(a.getString(AccessibilityUtils.labelIds.get(action)),
                ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertEquals((int) AccessibilityUtils.iconIds.get(action), shadowOf(
                ((ImageView) row.findViewById(R.id.app_icon)).getDrawable()).getCreatedFromResId());
        // Tapping a row closes the dialog whether or not the action was accepted; acceptance is
        // checked separately through the slot.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.listDialog.isShowing());
    }

    @Test
    public void opensWithSixDefaultSlotsWhenNothingIsStored() {
        PopupMenuActivity a = open();
        // With nothing stored, the editor opens layout 6 with actions 8, 2, 17, 19, 7 and 1 in
        // slot order.
        assertEquals(6, visibleMenu(a));
        int[] defaults = {8, 2, 17, 19, 7, 1};
        int[] ids = {R.id.menu6_icon1, R.id.menu6_icon2, R.id.menu6_icon3, R.id.menu6_icon4,
                R.id.menu6_icon5, R.id.menu6_icon6};
        for (int i = 0; i < ids.length; i++) {
            assertSlot(slot(a, ids[i]), defaults[i]);
        }
    }

    @Test
    public void opensTheStoredLayoutWithItsStoredActionsAndEmptySlots() {
        // Stores layout 4 with 0 in the second slot, which shows as an empty slot.
        prefs().edit().putInt("layout_type", 4)
                .putString("action_choose", "3" + SEP + "0" + SEP + "15" + SEP + "22").apply();
        PopupMenuActivity a = open();
        assertEquals(4, visibleMenu(a));
        assertSlot(slot(a, R.id.menu4_icon1), 3);
        assertSlot(slot(a, R.id.menu4_icon2), 0);
        assertSlot(slot(a, R.id.menu4_icon3), 15);
        assertSlot(slot(a, R.id.menu4_icon4), 22);
    }

    @Test
    public void actionChooseThatCannotBeReadFallsBackToTheActionKeys() {
        // Too short for the layout, then not a number: both read action_0.. instead.
        for (String stored : new String[]{"5" + SEP + "6", "x" + SEP + "y" + SEP + "z"}) {
            // clear() keeps each round from seeing the previous round's keys. action_1 is left
            // out, so the middle slot falls back to 0.
            prefs().edit().clear().putInt("layout_type", 3).putString("action_choose", stored)
                    .putInt("action_0", 13).putInt("action_2", 14).apply();
            PopupMenuActivity a = open();
            assertEquals(3, visibleMenu(a));
            assertSlot(slot(a, R.id.menu3_icon1), 13);
            assertSlot(slot(a, R.id.menu3_icon2), 0);
            assertSlot(slot(a, R.id.menu3_icon3), 14);
            // Destroyed so that the next round's open() reads the preferences into a new activity.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void plusAndMinusSwitchBetweenOneAndNineSlots() {
        PopupMenuActivity a = open();
        View add = a.findViewById(R.id.add_button);
        View minus = a.findViewById(R.id.minus_button);
        // The first layout appears still; switching animates.
        assertNull(a.menuLayout6.getAnimation());
        for (int i = 0; i < 3; i++) {
            // Three presses go from 6 through 7 and 8 to 9. Layout 9 then runs its own show
            // animation.
            add.performClick();
        }
        assertEquals(9, visibleMenu(a));
        assertSame(a.menuLayout9.showAnimation, a.menuLayout9.getAnimation());
        // The ninth slot shows action 0 until one is chosen; slots 1..6 keep the defaults.
        assertSlot(slot(a, R.id.menu9_icon1), 8);
        assertSlot(slot(a, R.id.menu9_icon9), 0);
        // A further press stays at 9, and ten presses of minus stop at 1.
        add.performClick();
        assertEquals(9, a.layoutType);
        for (int i = 0; i < 10; i++) {
            minus.performClick();
        }
        assertEquals(1, a.layoutType);
        assertEquals(1, visibleMenu(a));
        // The first slot still shows action 8 in the one-slot layout, so actions follow slot
        // position across layouts.
        assertSlot(slot(a, R.id.menu1_icon1), 8);
        add.performClick();
        assertEquals(2, visibleMenu(a));
    }

    @Test
    public void choosingAUsableActionFillsTheSlotAndSaveStoresIt() {
        PopupMenuActivity a = open();
        // Two slots change: slot 2 to 15 and slot 6 to the empty action 0.
        choose(a, R.id.menu6_icon2, 15);
        assertSlot(slot(a, R.id.menu6_icon2), 15);
        choose(a, R.id.menu6_icon6, 0);
        assertSlot(slot(a, R.id.menu6_icon6), 0);
        // Drops to five slots before saving.
        a.findViewById(R.id.minus_button).performClick();
        a.findViewById(R.id.popup_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, prefs().getInt("layout_type", 0));
        // layout_type becomes 5, yet action_choose still holds nine positions: the five visible
        // actions, the sixth slot's 0 and three more 0s.
        assertEquals("8" + SEP + "15" + SEP + "17" + SEP + "19" + SEP + "7" + SEP + "0" + SEP + "0"
                + SEP + "0" + SEP + "0", prefs().getString("action_choose", null));
        // Opening again reads the stored layout and actions back.
        controller.pause().stop().destroy();
        a = open();
        assertEquals(5, visibleMenu(a));
        assertSlot(slot(a, R.id.menu5_icon2), 15);
    }

    @Test
    public void theColourPickerRecoloursThePreviewAndLeavingStoresIt() {
        PopupMenuActivity a = open();
        // Left untouched, the menu keeps the colour it opened with.
        controller.pause();
        // Pausing an untouched editor stores the colour it opened with; -436076288 is 0xE6020100
        // read as a signed int.
        assertEquals(-436076288, prefs().getInt("popup_color", 0));
        // Resumed so that the picker can be used again after the pause.
        controller.resume();
        View bar = a.colorPicker;
        // A single down event at a third of the width in the upper quarter is enough to change the
        // colour; no up event follows.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                bar.getWidth() / 3f, bar.getHeight() / 4f, 0));
        int color = a.colorPicker.getColor();
        assertNotEquals(-436076288, color);
        // The preview is the corner layout's solid background, and it is recoloured at once.
        GradientDrawable preview = (GradientDrawable) a.cornerLayout.getBackground();
        assertEquals(color, preview.getColor().getDefaultColor());
        // Pause stores the colour, the bar position, the untouched alpha position 50 and the
        // current layout 6, even though Save was never pressed.
        controller.pause();
        assertEquals(color, prefs().getInt("popup_color", 0));
        assertEquals(a.colorPicker.getColorBarPosition(), prefs().getInt("popup_color_position", 0));
        assertEquals(50, prefs().getInt("popup_alpha_position", 0));
        assertEquals(6, prefs().getInt("layout_type", 0));
    }

    @Test
    public void actionsNeedingAccessibilityAskFirstAndKeepTheSlot() {
        PopupMenuActivity a = open();
        // Actions 3, 8 and 10 each open the accessibility dialog instead of filling the slot, even
        // 8, which the slot already holds. The negative button closes the dialog and leaves the
        // slot at 8.
        for (int action : new int[]{3, 8, 10}) {
            choose(a, R.id.menu6_icon1, action);
            assertTrue(a.accessibilityDialog.isShowing());
            assertButtonsReadable(a.accessibilityDialog);
            assertSlot(slot(a, R.id.menu6_icon1), 8);
            a.accessibilityDialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(a.accessibilityDialog.isShowing());
        }
        assertEquals(8, (int) a.actionIds.get(0));
        choose(a, R.id.menu6_icon1, 3);
        // The positive button opens accessibility settings for a result rather than with a plain
        // start.
        a.accessibilityDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS",
                shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        // Once the secure setting lists this package's OverlayService as an enabled accessibility
        // service, action 3 goes straight into the slot.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                a.getPackageName() + "/com.solteno.services.OverlayService");
        choose(a, R.id.menu6_icon1, 3);
        assertSlot(slot(a, R.id.menu6_icon1), 3);
    }

    @Test
    public void writeSettingsCameraAndControlCenterAskFirstAndKeepTheSlot() {
        PopupMenuActivity a = open();
        // Under the default app-op mode, action 6 is accepted at once.
        choose(a, R.id.menu6_icon1, 6);
        assertSlot(slot(a, R.id.menu6_icon1), 6);
        // With the write-settings app op set to errored, each of actions 6, 11, 18 and 21 opens
        // the manage-write-settings page for this package instead, and the second slot stays at 2.
        shadowOf((AppOpsManager) a.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ERRORED);
        for (int action : new int[]{6, 11, 18, 21}) {
            choose(a, R.id.menu6_icon2, action);
            Intent page = shadowOf(a).getNextStartedActivity();
            assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", page.getAction());
            assertEquals("package:" + a.getPackageName(), page.getDataString());
        }
        assertSlot(slot(a, R.id.menu6_icon2), 2);

        // Action 9 asks for the camera permission, turns switchEnable off and leaves the slot
        // unchanged.
        choose(a, R.id.menu6_icon2, 9);
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(prefs().getBoolean("switchEnable", true));
        assertSlot(slot(a, R.id.menu6_icon2), 2);

        // With no control-center package installed, action 19 shows a download dialog. Its
        // positive button opens the store details page for that package, and the slot still holds
        // 2.
        choose(a, R.id.menu6_icon2, 19);
        assertTrue(a.controlCenterDownloadDialog.isShowing());
        assertEquals(a.getString(R.string.download),
                ((TextView) a.controlCenterDownloadDialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        a.controlCenterDownloadDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.solteno.controlcenter", store.getDataString());
        assertSlot(slot(a, R.id.menu6_icon2), 2);
    }

    @Test
    public void theCameraAnswerBringsTheOverlayBackOnlyIfItWasOn() {
        for (boolean wasOn : new boolean[] {true, false}) {
            // commit() writes synchronously, so the value is in place before the activity opens.
            prefs().edit().putBoolean("switchEnable", wasOn).commit();
            PopupMenuActivity a = open();
            // Cleared so that the first service start read below is the one caused by choosing
            // action 9.
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            choose(a, R.id.menu6_icon2, 9);
            // Asking for the camera starts the service with extraStopEverything present and false;
            // with the extra missing, the default of true would fail the check.
            assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getBooleanExtra("extraStopEverything", true));
            // After a denial, switchEnable returns to its value from before the request. If it was
            // on, a second service start carries extraStopEverything true; if it was off, there is
            // either no start or one carrying false.
            a.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
            assertEquals(wasOn, prefs().getBoolean("switchEnable", !wasOn));
            Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(wasOn, restart != null && restart.getBooleanExtra("extraStopEverything", false));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theControlCenterActionAsksForAnUpdateUntilVersion23() {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.solteno.controlcenter";
        // At version 22, action 19 shows the update dialog and the slot keeps 17.
        app.versionCode = 22;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        PopupMenuActivity a = open();
        choose(a, R.id.menu6_icon3, 19);
        assertEquals(a.getString(R.string.update),
                ((TextView) a.controlCenterDialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertSlot(slot(a, R.id.menu6_icon3), 17);
        app.versionCode = 23;
        // Reinstalling the same package at version 23 lets the same choice fill the slot.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        choose(a, R.id.menu6_icon3, 19);
        assertSlot(slot(a, R.id.menu6_icon3), 19);
    }
}
