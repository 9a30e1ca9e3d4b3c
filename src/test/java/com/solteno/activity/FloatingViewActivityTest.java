/*
 * Exercises FloatingViewActivity, the editor for the floating icon's size and colour, through its
 * seek bar, colour picker, save button and navigation. Each test opens a fresh activity with
 * open() and changes values through the real widgets. It checks the preview icon via side() and
 * previewColor(), and the stored values via prefs(). Saving or pausing writes four preference keys
 * and starts OverlayService with extraChangeFloatingSizeColor set. Opening reads the same keys
 * back, falling back to the defaults.
 */
package com.solteno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.solteno.assistivetouch.R;
import com.solteno.services.OverlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewActivityTest {

    private ActivityController<FloatingViewActivity> controller;

    private SharedPreferences prefs() {
        // These are the default preferences the activity reads on open and writes on save or
        // pause. Robolectric resets them between tests.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the editor as FloatingViewFragment's size and colour entries do. */
    private FloatingViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloatingViewActivity.class);
        controller = Robolectric.buildActivity(FloatingViewActivity.class, intent).setup();
        // Idling runs anything the activity posted during setup before the test inspects its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static int side(FloatingViewActivity activity, int value) {
        // Converts a size value to pixels as the horizontal dpi over 160, rounded. For example, at
        // 240 dpi a value of 60 gives 240 / 160 * 60 = 90 pixels.
        return Math.round(activity.getResources().getDisplayMetrics().xdpi / 160 * value);
    }

    private static int previewColor(FloatingViewActivity activity) {
        LayerDrawable icon = (LayerDrawable) activity.floatingIcon.getBackground();
        // Reads the solid colour of the layer with id background_color inside the icon's layered
        // background.
        return ((GradientDrawable) icon.findDrawableByLayerId(R.id.background_color)).getColor().getDefaultColor();
    }

    private static void touch(FloatingViewActivity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        activity.colorPicker.dispatchTouchEvent(down);
        // Sends a down then an up at the same point, as a tap. The tests put y in the upper
        // quarter for the colour bar and the lower quarter for the alpha bar, and x chooses the
        // position along it.
        activity.colorPicker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void opensWithStoredSizeAndColourOrTheDefaults() {
        FloatingViewActivity activity = open();
        // With no stored values, the bar starts at 60 and the colour at 0xE6020100.
        assertEquals(60, activity.sizeSeekBar.getProgress());
        assertEquals(side(activity, 60), activity.floatingIcon.getLayoutParams().width);
        assertEquals(0xE6020100, previewColor(activity));
        // The first activity is torn down so the next open() builds a new one that reads the
        // preferences written below.
        controller.pause().stop().destroy();

        // Stored values take the place of the defaults: size 40, colour 0xFF00FF00, and bar
        // positions 120 and 0, which the picker restores as they are.
        prefs().edit().putInt("floating_size_choice", 40).putInt("floating_color_choice", 0xFF00FF00)
                .putInt("floating_color_position", 120).putInt("floating_alpha_position", 0).apply();
        activity = open();
        assertEquals(side(activity, 40), activity.floatingIcon.getLayoutParams().height);
        assertEquals(0xFF00FF00, previewColor(activity));
        assertEquals(120, activity.colorPicker.getColorBarPosition());
        assertEquals(0, activity.colorPicker.getAlphaBarPosition());
    }

    @Test
    public void sizeBarResizesAndColourBarsRecolourThePreview() {
        FloatingViewActivity activity = open();
        // Moving the bar resizes the preview at once, without saving.
        activity.sizeSeekBar.setProgress(90);
        assertEquals(side(activity, 90), activity.floatingIcon.getLayoutParams().width);
        int height = activity.colorPicker.getHeight();
        assertTrue(height > 0);
        // Tapping the middle of the upper quarter sets a colour that the preview and the picker
        // agree on and that differs from the default.
        touch(activity, activity.colorPicker.getWidth() / 2f, height / 4f);
        int hue = previewColor(activity);
        assertEquals(activity.colorPicker.getColor(), hue);
        assertNotEquals(0xE6020100, hue);
        // At the far right of the alpha bar the position is 255, and the preview keeps the
        // colour's RGB with a zero alpha byte. For example, 0xE6FF0000 would become 0x00FF0000.
        touch(activity, activity.colorPicker.getWidth(), height * 3 / 4f);
        assertEquals(255, activity.colorPicker.getAlphaBarPosition());
        assertEquals(hue & 0x00FFFFFF, previewColor(activity));
    }

    @Test
    public void saveAndLeavingStoreTheValuesAndTellTheService() {
        FloatingViewActivity activity = open();
        activity.sizeSeekBar.setProgress(75);
        touch(activity, activity.colorPicker.getWidth() / 3f, activity.colorPicker.getHeight() / 4f);
        // Save stores the size, colour, colour bar position and alpha position. The alpha bar was
        // never touched, so its stored position is 50.
        activity.saveButton.performClick();
        assertEquals(75, prefs().getInt("floating_size_choice", 0));
        assertEquals(activity.colorPicker.getColor(), prefs().getInt("floating_color_choice", 0));
        assertEquals(activity.colorPicker.getColorBarPosition(), prefs().getInt("floating_color_position", 0));
        assertEquals(50, prefs().getInt("floating_alpha_position", 0));
        // Save also starts OverlayService with extraChangeFloatingSizeColor set to true.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OverlayService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("extraChangeFloatingSizeColor", false));

        // Leaving without saving also stores the current size and starts the service again with
        // the same flag.
        activity.sizeSeekBar.setProgress(30);
        controller.pause();
        assertEquals(30, prefs().getInt("floating_size_choice", 0));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getBooleanExtra("extraChangeFloatingSizeColor", false));
    }

    @Test
    public void anUntouchedEditorKeepsTheColourItOpenedWith() {
        FloatingViewActivity activity = open();
        // Back and pause with nothing touched store the colour the editor opened with, not one
        // read back from the bars.
        activity.onBackPressed();
        controller.pause();
        assertEquals(0xE6020100, prefs().getInt("floating_color_choice", 0));
        // A colour the bars cannot give.
        prefs().edit().putInt("floating_color_choice", 0x80123456).apply();
        activity = open();
        // Saving without touching the bars keeps that stored colour unchanged.
        activity.saveButton.performClick();
        assertEquals(0x80123456, prefs().getInt("floating_color_choice", 0));
    }

    @Test
    public void upAndBackLeaveWithTheSlideOut() {
        FloatingViewActivity activity = open();
        // Up from the action bar is handled, finishes the activity and sets left_to_right as the
        // exit animation. Back does the same and also sets empty_anim as the enter animation.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.left_to_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());

        activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.empty_anim, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.left_to_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void sizeNeverGoesBelowTwenty() {
        // A stored size below 20 is raised to 20 on open, on both the bar and the preview. A lower
        // progress set later is also held at 20.
        prefs().edit().putInt("floating_size_choice", 10).apply();
        FloatingViewActivity activity = open();
        assertEquals(20, activity.sizeSeekBar.getProgress());
        assertEquals(side(activity, 20), activity.floatingIcon.getLayoutParams().width);
        activity.sizeSeekBar.setProgress(5);
        assertEquals(20, activity.sizeSeekBar.getProgress());
    }
}
