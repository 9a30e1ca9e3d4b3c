/*
 * Shows a rating prompt as a non-cancelable dialog and records the answer in the default shared
 * preferences. onCreate inflates the dialog layout, tints the stars and routes every button to
 * onClick. onResume builds the dialog once and shows it, and onPause dismisses it and finishes, so
 * the activity lives only while in the foreground. A rating of 4 or more opens the app's store
 * page, a lower one swaps in a feedback form, and the buttons set not_show_exit_dialog or raise
 * number_show_rate_dialog.
 */
package com.solteno.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.solteno.assistivetouch.R;

import unnamed.RatingDismissListener;
import unnamed.CancelFinishListener;

public class RatingActivity extends AppCompatActivity implements View.OnClickListener {

    public AlertDialog dialog;
    public RatingBar ratingBar;
    public LinearLayout buttonsLayout, feedbackButtonsLayout;
    public EditText feedbackInput;
    public TextView titleView, feedbackTitleView, appNameView;
    public ImageView iconView;
    public SharedPreferences preferences;
    public View dialogView;

    @Override
    @SuppressLint("InflateParams")
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Inflated with no parent because an AlertDialog hosts the view, which is why the
            // InflateParams lint warning is suppressed.
            dialogView = getLayoutInflater().inflate(R.layout.rating_dialog, null);
            titleView = dialogView.findViewById(R.id.dialog_rating_title);
            appNameView = dialogView.findViewById(R.id.dialog_rating_app_name);

            Button neverButton = dialogView.findViewById(R.id.dialog_rating_button_never);
            Button cancelButton = dialogView.findViewById(R.id.dialog_rating_button_negative);
            Button okButton = dialogView.findViewById(R.id.dialog_rating_button_positive);

            feedbackTitleView = dialogView.findViewById(R.id.dialog_rating_feedback_title);
            Button feedbackSubmitButton = dialogView.findViewById(R.id.dialog_rating_button_feedback_submit);
            Button feedbackCancelButton = dialogView.findViewById(R.id.dialog_rating_button_feedback_cancel);

            ratingBar = dialogView.findViewById(R.id.dialog_rating_rating_bar);
            iconView = dialogView.findViewById(R.id.dialog_rating_icon);
            feedbackInput = dialogView.findViewById(R.id.dialog_rating_feedback);

            buttonsLayout = dialogView.findViewById(R.id.dialog_rating_buttons);
            feedbackButtonsLayout = dialogView.findViewById(R.id.dialog_rating_feedback_buttons);

            tintRatingBar();

            neverButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            feedbackSubmitButton.setOnClickListener(this);
            feedbackCancelButton.setOnClickListener(this);
        } catch (Throwable throwable) {
            throwable.getMessage();
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Built only on the first resume and reused afterwards. setCancelable(false) stops the
            // back key and outside taps from closing it, so only the buttons or onPause end it.
            if (dialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                builder.setCancelable(false);
                builder.setOnCancelListener(new CancelFinishListener(this));
                builder.setOnDismissListener(new RatingDismissListener(this));
                dialog = builder.create();
            }
            if (dialog != null) {
                dialog.show();
            }
        } catch (Throwable throwable) {
            throwable.getMessage();
            finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Dismissing before finish keeps the dialog window from outliving its activity. Leaving
        // the screen, including opening the store, ends the prompt.
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Never, cancel and feedback submit break out of the switch and dismiss the dialog below;
        // the positive button returns early instead.
        switch (view.getId()) {
            case R.id.dialog_rating_button_never:
                try {
                    SharedPreferences.Editor editor = preferences.edit();
                    // Stores the same flag that the positive button stores.
                    editor.putBoolean("not_show_exit_dialog", true);
                    editor.apply();
                } catch (Throwable throwable) {
                    throwable.getMessage();
                }
                break;

            case R.id.dialog_rating_button_feedback_submit:
                Toast.makeText(this, R.string.rating_dialog_thank_you, Toast.LENGTH_SHORT).show();
                // falls through: submitting feedback also postpones the next rating prompt
            case R.id.dialog_rating_button_negative:
                try {
                    // Raises the count by 3 on each use. With nothing stored it reads 3, so the
                    // first cancel or submit stores 6 and the next stores 9.
                    int numberShowRateDialog = preferences.getInt("number_show_rate_dialog", 3);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("number_show_rate_dialog", numberShowRateDialog + 3);
                    editor.apply();
                } catch (Throwable throwable) {
                    throwable.getMessage();
                }
                break;

            case R.id.dialog_rating_button_positive:
                // has many stars to go to google play
                if (ratingBar != null && ratingBar.getRating() >= 4) {
                    try {
                        // Tries the store app's URI first. If no activity handles it,
                        // startActivity throws and the catch retries with the web page, then falls
                        // back to a toast.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName()));
                        // NEW_TASK opens the store in its own task rather than on top of this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Throwable throwable) {
                        try {
                            throwable.getMessage();
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Throwable exception) {
                            Toast.makeText(this, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // show feedback layout
                    feedbackTitleView.setVisibility(View.VISIBLE);
                    feedbackInput.setVisibility(View.VISIBLE);
                    feedbackButtonsLayout.setVisibility(View.VISIBLE);

                    // Hides the rating views so the feedback title, input and buttons take their
                    // place inside the same dialog.
                    buttonsLayout.setVisibility(View.GONE);
                    iconView.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    appNameView.setVisibility(View.GONE);
                    ratingBar.setVisibility(View.GONE);
                }
                try {
                    SharedPreferences.Editor editor = preferences.edit();
                    // Set on both branches, so the flag is recorded whether the user went to the
                    // store or to the feedback form.
                    editor.putBoolean("not_show_exit_dialog", true);
                    editor.apply();
                } catch (Throwable throwable) {
                    throwable.getMessage();
                }
                // Returns instead of breaking so the dialog is not dismissed; it must stay open to
                // show the feedback form.
                return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Above KITKAT, the progress drawable is cast to a LayerDrawable and its three layers are
     * tinted with SRC_ATOP, which keeps each star's shape and replaces its colour. Index 2 fills
     * rated stars, index 1 is secondary progress and index 0 is unrated stars. Older levels tint
     * the whole drawable yellow through DrawableCompat.
     */
    public final void tintRatingBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.yellow), PorterDuff.Mode.SRC_ATOP); // full star
            stars.getDrawable(1).setColorFilter(ContextCompat.getColor(this, R.color.yellow), PorterDuff.Mode.SRC_ATOP); // second star
            stars.getDrawable(0).setColorFilter(ContextCompat.getColor(this, R.color.grey_200), PorterDuff.Mode.SRC_ATOP); // empty star
        } else {
            DrawableCompat.setTint(ratingBar.getProgressDrawable(), ContextCompat.getColor(this, R.color.yellow));
        }
    }
}
