/*
 * Drives RatingActivity, which shows a rating dialog and acts on the number of stars chosen,
 * through the dialog's buttons. start() launches it in a new task and idles the looper so the
 * dialog is showing. click() presses a view inside dialogView and idles again so the click's
 * effects run. Results are read from default shared preferences (not_show_exit_dialog and
 * number_show_rate_dialog), the shadow's started activities and the latest toast.
 */
package com.solteno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.solteno.assistivetouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {

    private ActivityController<RatingActivity> controller;

    /** Starts the screen as OverlayService.openRatingActivity does. */
    private RatingActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controller = Robolectric.buildActivity(RatingActivity.class, intent).setup();
        // Idling runs what the activity posted during setup; the tests expect the dialog to be
        // showing once this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void click(RatingActivity activity, int id) {
        activity.dialogView.findViewById(id).performClick();
        // Idled so that the click's starts, toasts and dismissal have all happened before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheRatingDialogWithAppNameIconStarsAndButtons() {
        RatingActivity activity = start();
        AlertDialog dialog = activity.dialog;
        assertTrue(dialog.isShowing());
        assertEquals("Assistive Touch", ((TextView) dialog.findViewById(R.id.dialog_rating_app_name)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_rating_icon).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_rating_rating_bar).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_rating_buttons).getVisibility());
        // The feedback section starts hidden; only a rating of three stars or fewer, as tested
        // below, shows it.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_rating_feedback).getVisibility());
    }

    @Test
    public void neverStopsThePromptAndCloses() {
        RatingActivity activity = start();
        click(activity, R.id.dialog_rating_button_never);
        // Never sets not_show_exit_dialog, closes the dialog and finishes the activity.
        assertTrue(prefs().getBoolean("not_show_exit_dialog", false));
        assertFalse(activity.dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterPostponesByThreeEachTime() {
        // Each press of later adds 3 to number_show_rate_dialog: the first press stores 6 and the
        // second 9, and neither sets not_show_exit_dialog. The second start reads the preferences
        // the first one left.
        click(start(), R.id.dialog_rating_button_negative);
        assertEquals(6, prefs().getInt("number_show_rate_dialog", 0));
        click(start(), R.id.dialog_rating_button_negative);
        assertEquals(9, prefs().getInt("number_show_rate_dialog", 0));
        assertFalse(prefs().getBoolean("not_show_exit_dialog", false));
    }

    @Test
    public void fourStarsOpenTheStorePage() {
        RatingActivity activity = start();
        // Four stars go to the store: positive opens the store details URI with ACTION_VIEW and
        // sets not_show_exit_dialog.
        activity.ratingBar.setRating(4);
        click(activity, R.id.dialog_rating_button_positive);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.solteno.assistivetouch"), store.getData());
        assertTrue(prefs().getBoolean("not_show_exit_dialog", false));
    }

    @Test
    public void withoutAStoreAppTheWebPageOpensAndWithoutBothAToast() {
        // With activity checking on, a start that nothing resolves throws instead of being
        // recorded. So with no store app, the activity starts nothing and shows the not-found
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RatingActivity activity = start();
        activity.ratingBar.setRating(5);
        click(activity, R.id.dialog_rating_button_positive);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.application_not_found), ShadowToast.getTextOfLatestToast());

        // Registering a handler for the web details page makes only that intent resolve, so the
        // next positive press starts it.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.solteno.assistivetouch"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(activity, R.id.dialog_rating_button_positive);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void fewerStarsShowTheFeedbackFormAndSubmitThanksAndPostpones() {
        RatingActivity activity = start();
        // Three stars lead to the form: positive starts nothing, keeps the dialog open and swaps
        // the rating bar for the feedback input.
        activity.ratingBar.setRating(3);
        click(activity, R.id.dialog_rating_button_positive);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.dialog.isShowing());
        assertEquals(View.VISIBLE, activity.feedbackInput.getVisibility());
        assertEquals(View.GONE, activity.ratingBar.getVisibility());

        // Submitting shows the thank-you toast, stores 6 in number_show_rate_dialog as the first
        // press of later does, and dismisses the dialog.
        click(activity, R.id.dialog_rating_button_feedback_submit);
        assertEquals(activity.getString(R.string.rating_dialog_thank_you), ShadowToast.getTextOfLatestToast());
        assertEquals(6, prefs().getInt("number_show_rate_dialog", 0));
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void cancellingTheDialogFinishesTheActivity() {
        RatingActivity activity = start();
        // Cancelling the dialog finishes the activity.
        activity.dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
