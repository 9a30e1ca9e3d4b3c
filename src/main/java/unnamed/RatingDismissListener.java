package unnamed;

import android.content.DialogInterface;

import com.solteno.activity.RatingActivity;

public final class RatingDismissListener implements DialogInterface.OnDismissListener {
  public final RatingActivity activity;

  public RatingDismissListener(RatingActivity ratingActivity) {
    activity = ratingActivity;
  }

  /**
   * Once the rating dialog is gone, the activity that only hosts it closes too.
   */
  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    activity.finish();
  }
}
