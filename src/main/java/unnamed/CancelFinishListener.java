/*
 * Finishes the rating activity when its dialog is cancelled, for example by back or an outside
 * tap.
 */
package unnamed;

import android.content.DialogInterface;

import com.solteno.activity.RatingActivity;

public final class CancelFinishListener implements DialogInterface.OnCancelListener {
  public final RatingActivity activity;

  public CancelFinishListener(RatingActivity ratingActivity) {
    activity = ratingActivity;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    activity.finish();
  }
}
