package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.solteno.assistivetouch.SettingsActivity;

public final class UninstallConfirmListener implements DialogInterface.OnClickListener {
  public final SettingsActivity activity;

  public UninstallConfirmListener(SettingsActivity settingsActivity) {
    activity = settingsActivity;
  }

  /**
   * The system refuses to uninstall an active device admin, so the admin is dropped first and the
   * system's uninstall prompt for this package opens after.
   */
  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    try {
      if (activity.devicePolicyManager.isAdminActive(activity.adminComponent)) {
        activity.devicePolicyManager.removeActiveAdmin(activity.adminComponent);
      }
    } catch (Throwable e) {
      e.getMessage();
    }
    try {
      activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.getPackageName())));
    } catch (Throwable e) {
      e.getMessage();
    }
  }
}
