/*
 * Shows the selectable actions as RecyclerView rows, each bound to an ActionItem's name and icon,
 * and turns a row tap into a change of the activity's selected slot. A tap reaches the
 * PopupMenuActivity through the listener, then checks what the tapped action needs: accessibility,
 * write-settings, camera, device admin or a companion package. When something is missing it shows
 * a prompt or a permission request and leaves the slot alone. When the action is usable it sets
 * the slot's icon and label and records the action in activity.actionIds. Each prompt dialog is
 * built once, kept in an activity field and reused on later taps.
 */
package unnamed;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solteno.activity.PopupMenuActivity;
import com.solteno.assistivetouch.R;
import com.solteno.customui.ImageViewState;
import com.solteno.fragment.CancelClickListener;
import com.solteno.services.OverlayService;

import java.util.ArrayList;

/**
 * Lists the selectable actions. A row's position is the action id: it indexes
 * AccessibilityUtils.iconIds and labelIds and is stored in actionIds.
 */
public final class ActionListAdapter extends RecyclerView.Adapter {
  public final LayoutInflater inflater;
  public final ArrayList<ActionItem> items;
  /**
   * Set from outside this class; while it is null, taps on rows do nothing.
   */
  public ItemClickListener listener;

  /**
   * Keeps the caller's list itself, not a copy, so the row count and contents follow that list.
   */
  public ActionListAdapter(Context context, ArrayList<ActionItem> items) {
    this.items = items;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public final int getItemCount() {
    return items.size();
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView;
    // attachToRoot is false because RecyclerView adds the row itself; the parent is passed only so
    // the row's layout params resolve against it.
    itemView = inflater.inflate(R.layout.application_item, parent, false);
    return new AppViewHolder(itemView);
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    AppViewHolder appViewHolder;
    appViewHolder = (AppViewHolder) holder;
    ActionItem actionItem;
    actionItem = items.get(position);
    String name;
    name = actionItem.name;
    appViewHolder.nameView.setText(name);
    appViewHolder.iconView.setImageResource(actionItem.iconResId);
  }

  /**
   * Declares no methods; the click code only uses it to reach the activity through a cast.
   */
  public interface ItemClickListener {
  }

  public final class AppViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final ImageView iconView;

    public AppViewHolder(View itemView) {
      super(itemView);
      TextView textView;
      textView = itemView.findViewById(R.id.app_name);
      ImageView imageView;
      imageView = itemView.findViewById(R.id.app_icon);
      nameView = textView;
      iconView = imageView;
      // The listener field is read on each tap, not when the holder is made, so a listener set
      // after rows exist still takes effect.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View it) {
          AppViewHolder holder;
          holder = AppViewHolder.this;
          ItemClickListener clickListener;
          clickListener = listener;
          if (clickListener != null) {
            int adapterPosition;
            adapterPosition = holder.getAdapterPosition();
            PopupMenuActivity activity;
            // Any ItemClickListener other than PopupMenuItemHolder throws ClassCastException
            // here.
            activity = ((PopupMenuItemHolder) clickListener).activity;
            ClickLogger.log(activity.selectedSlot);
            // code is true when the chosen action can be used right away
            boolean code = false;
            // These flags hold the prompts back until after the switch, so each case only decides
            // and all accessibility and write-settings prompts run in one place below.
            boolean askAccessibility = false;
            boolean askWriteSettings = false;
            switch (adapterPosition) {
              // These two actions are usable only while the accessibility service is enabled.
              case 3:
              case 8:
                code = AccessibilityUtils.isAccessibilityEnabled(activity.context);
                askAccessibility = !code;
                break;
              // These four need permission to write system settings; when it is missing the
              // settings screen is opened below.
              case 6:
              case 11:
              case 18:
              case 21:
                code = activity.canWriteSettings();
                askWriteSettings = !code;
                break;
              // Below API 23 there are no runtime permissions, so the camera counts as granted;
              // from 23 on it must be granted (0 is PERMISSION_GRANTED). When it isn't, code stays
              // false, the slot is not changed on this tap, and the request below uses request
              // code 0.
              case 9: {
                int sdk;
                sdk = Build.VERSION.SDK_INT;
                code = sdk < 23 || activity.checkSelfPermission("android.permission.CAMERA") == 0;
                if (!code) {
                  if (sdk >= 23 && activity.checkSelfPermission("android.permission.CAMERA") != 0) {
                    Context context;
                    context = activity.context;
                    try {
                      SharedPreferences.Editor editor;
                      // Before the camera request, switchEnable is set to false and OverlayService
                      // is started with extraStopEverything=false; the answer brings the overlay
                      // back if it was on. A failed preference write is ignored so the request
                      // still goes ahead.
                      activity.overlayWasOn = activity.prefs.getBoolean("switchEnable", true);
                      // Mode 0 is MODE_PRIVATE; apply() writes in the background, so the service
                      // start and the permission request don't wait for the disk.
                      editor = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),
                          0).edit();
                      editor.putBoolean("switchEnable", false);
                      editor.apply();
                    } catch (Throwable e) {
                      e.getMessage();
                    }
                    Intent intent;
                    intent = new Intent(activity.context, OverlayService.class);
                    intent.putExtra("extraStopEverything", false);
                    activity.startService(intent);
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 0);
                  }
                }
                break;
              }
              // Which check applies depends on AccessibilityUtils.useAccessibilityService: an
              // enabled accessibility service, or else an active device admin. Without an admin,
              // an explanation dialog opens and its OK button goes to a PopupMenuItemHolder for
              // this activity.
              case 10:
                if (AccessibilityUtils.useAccessibilityService) {
                  code = AccessibilityUtils.isAccessibilityEnabled(activity.context);
                  askAccessibility = !code;
                } else {
                  DevicePolicyManager devicePolicyManager;
                  devicePolicyManager = activity.devicePolicyManager;
                  code = devicePolicyManager != null && devicePolicyManager.isAdminActive(activity.adminComponent);
                  if (!code) {
                    if (activity.deviceAdminDialog == null) {
                      AlertDialog.Builder builder;
                      builder = new AlertDialog.Builder(activity);
                      builder.setTitle(R.string.need_permission);
                      builder.setMessage(R.string.device_management_explanation_dialog);
                      builder.setPositiveButton(android.R.string.ok, new PopupMenuItemHolder(activity));
                      builder.setNegativeButton(android.R.string.cancel, new CancelClickListener());
                      activity.deviceAdminDialog = builder.create();
                    }
                    activity.deviceAdminDialog.show();
                  }
                }
                break;
              // getPackageInfo throws when the package isn't installed, which leaves installed
              // false. If it is installed, a version code of at least 23 is needed: 22 shows the
              // update dialog and 23 makes the action usable. A failed version lookup counts as up
              // to date. When the package is missing the download dialog opens and code stays
              // false.
              case 19: {
                boolean installed;
                installed = false;
                try {
                  installed = activity.packageManager.getPackageInfo("com.solteno.controlcenter",
                      0).packageName.equals("com.solteno.controlcenter");
                } catch (Throwable e) {
                }
                if (installed) {
                  boolean upToDate;
                  upToDate = false;
                  try {
                    upToDate = activity.packageManager.getPackageInfo("com.solteno.controlcenter",
                        0).versionCode >= 23;
                  } catch (Throwable e) {
                    upToDate = true;
                  }
                  code = upToDate;
                  if (!upToDate) {
                    if (activity.controlCenterDialog == null) {
                      View view;
                      view = activity.getLayoutInflater().inflate(R.layout.control_center_dialog, null);
                      // Both a tap on the custom view and the OK button go to
                      // ControlCenterDownloadListener.
                      view.setOnClickListener(new ControlCenterDownloadListener(activity));
                      AlertDialog.Builder builder;
                      builder = new AlertDialog.Builder(activity);
                      builder.setTitle(R.string.update);
                      builder.setMessage(R.string.update_control_center);
                      builder.setView(view);
                      builder.setPositiveButton(android.R.string.ok, new ControlCenterDownloadListener(activity));
                      builder.setNegativeButton(android.R.string.cancel, new CancelClickListener());
                      activity.controlCenterDialog = builder.create();
                    }
                    activity.controlCenterDialog.show();
                  }
                } else {
                  if (activity.controlCenterDownloadDialog == null) {
                    View dialogView;
                    dialogView = activity.getLayoutInflater().inflate(R.layout.control_center_dialog, null);
                    dialogView.setOnClickListener(new ControlCenterDownloadListener(activity));
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.download);
                    builder.setMessage(R.string.download_control_center);
                    builder.setView(dialogView);
                    builder.setPositiveButton(android.R.string.ok, new ControlCenterDownloadListener(activity));
                    builder.setNegativeButton(android.R.string.cancel, new CancelClickListener());
                    activity.controlCenterDownloadDialog = builder.create();
                  }
                  activity.controlCenterDownloadDialog.show();
                }
                break;
              }
              // Any other position, 0 included, needs no check and is applied at once.
              default:
                code = true;
                break;
            }
            // Runs only on API 23 or later and only while the permission is still missing. If no
            // activity handles the intent, a short toast (0 is LENGTH_SHORT) is shown instead.
            if (askWriteSettings && Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(activity.context)) {
              try {
                activity.startActivity(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS",
                    Uri.parse("package:" + activity.getPackageName())));
              } catch (Throwable e) {
                Toast.makeText(activity.context, R.string.application_not_found, 0).show();
              }
            }
            // The builder is set up on every tap, but a dialog is created only the first time, so
            // later taps show the first dialog. It can't be cancelled by back or an outside tap,
            // only by its buttons. If building or showing throws, the system accessibility
            // settings open directly, with a toast if that fails too.
            if (askAccessibility) {
              try {
                View dialogView;
                dialogView = activity.getLayoutInflater().inflate(R.layout.accessibility_dialog_view, null);
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                builder.setCancelable(false);
                builder.setTitle(R.string.acc_dialog_title);
                builder.setView(dialogView);
                builder.setPositiveButton(android.R.string.ok, new AccessibilityDialogOkListener(activity));
                builder.setNegativeButton(android.R.string.cancel, new PopupDismissListener(activity, builder));
                if (activity.accessibilityDialog == null) {
                  activity.accessibilityDialog = builder.create();
                }
                Dialog accessibilityDialog;
                accessibilityDialog = activity.accessibilityDialog;
                if (accessibilityDialog != null) {
                  accessibilityDialog.show();
                }
              } catch (Throwable e) {
                e.getMessage();
                try {
                  activity.startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"),
                      0);
                } catch (Throwable e2) {
                  Toast.makeText(activity.context, R.string.application_not_found, 0).show();
                }
              }
            }
            // The slot changes only when the action is usable; while a prompt is pending the slot
            // keeps its old action.
            if (code) {
              ViewGroup mListView;
              mListView = activity.selectedSlot;
              if (mListView != null) {
                ImageViewState actionView;
                // The slot must hold an ImageViewState at child 0 and a TextView at child 1; other
                // view types make these casts throw.
                actionView = (ImageViewState) mListView.getChildAt(0);
                TextView textView;
                textView = (TextView) activity.selectedSlot.getChildAt(1);
                // Action 0 puts back the add-action icon and hides the label with INVISIBLE, so the
                // label keeps its space. Any other action shows the label.
                if (adapterPosition == 0) {
                  if (actionView != null) {
                    actionView.setImageResource(R.drawable.add_action);
                  }
                  if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                  }
                } else {
                  if (actionView != null) {
                    actionView.setImageResource(AccessibilityUtils.iconIds.get(adapterPosition));
                  }
                  if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(AccessibilityUtils.labelIds.get(adapterPosition));
                  }
                }
                // The tag holds the slot index as text: tag "2" with a tap on row 7 runs
                // actionIds.set(2, 7). A tag that isn't an integer throws NumberFormatException,
                // and a slot with no tag gets its views changed but nothing recorded.
                if (activity.selectedSlot.getTag() != null) {
                  int parseInt;
                  parseInt = Integer.parseInt(activity.selectedSlot.getTag().toString());
                  activity.actionIds.set(parseInt, adapterPosition);
                }
              }
            }
            // Dismissed on every tap that reaches here, whether or not the action was applied.
            AlertDialog dialog;
            dialog = activity.listDialog;
            if (dialog != null) {
              dialog.dismiss();
            }
          }
        }
      });
    }
  }
}
