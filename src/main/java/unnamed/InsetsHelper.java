/*
 * Static one-call wrappers: one reads the insets' top-right rounded corner, and one sets whether a
 * notification action needs authentication.
 */
package unnamed;

import android.app.Notification;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public final class InsetsHelper {
  public static RoundedCorner getTopRightCorner(WindowInsets windowInsets) {
    return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
  }

  public static void setAuthRequired(Notification.Action.Builder builder, boolean isAuthRequired) {
    builder.setAuthenticationRequired(isAuthRequired);
  }
}
