/*
 * Builds a set of helper objects from one Context and exposes device actions that reach through
 * them: going home, toggling recents, expanding the notification panel, ringer mode, auto-rotate
 * state, locking the screen and permission checks. The constructor creates every helper once.
 * goHome, expandNotificationPanel and toggleRecents report failure as false. lockScreen and
 * setSoundMode fall back to a toast, a settings screen or an admin request instead of throwing.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import com.solteno.activity.ClearViewActivity;
import com.solteno.assistivetouch.R;

import java.lang.reflect.Method;

/**
 * Access to common system functions: going home, toggling recents, expanding the
 * notification panel, ringer mode, auto-rotate and locking the screen.
 */
public final class PopupController {

    /**
     * Helpers
     **/
    public final VolumeController volumeController;
    public final BluetoothHolder bluetoothHolder;
    public final WifiHolder wifiHolder;
    /**
     * Only one of torchManager and legacyTorchManager is assigned, chosen by the API level check
     * in the constructor; the other stays null.
     */
    public TorchManager torchManager;
    public LegacyTorchManager legacyTorchManager;
    public final ScreenHelper screenHelper;
    public final StatusBarController statusBarController;
    public final RotationHelper rotationHelper;
    public final Context context;
    /**
     * Like the torch pair, only one of legacyPermissionHelper and permissionHelper is assigned;
     * callers must pick the one that matches the running API level.
     */
    public NotificationHelper legacyPermissionHelper;
    public NotificationHandler permissionHelper;
    public final HomeLauncher homeLauncher;
    public final RotationSettings rotationSettings;
    public final DeviceAdminController deviceAdminController;
    public final ScreenshotHelper screenshotHelper;

    public PopupController(Context context) {
        this.context = context;
        volumeController = new VolumeController(context);
        rotationSettings = new RotationSettings(context);
        bluetoothHolder = new BluetoothHolder(context);
        wifiHolder = new WifiHolder(context);
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        screenHelper = new ScreenHelper(context);
        rotationHelper = new RotationHelper(context);
        // From API 23 the newer helper types are built, below it the legacy ones, which leaves the
        // unused pair null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new NotificationHandler(context);
            torchManager = new TorchManager(context);
        } else {
            legacyPermissionHelper = new NotificationHelper();
            legacyTorchManager = new LegacyTorchManager();
        }
        context.getPackageManager();

        homeLauncher = new HomeLauncher(context);

        statusBarController = new StatusBarController(context);
        deviceAdminController = new DeviceAdminController(context);

        screenshotHelper = new ScreenshotHelper(context);
    }

    /**
     * Home button
     **/
    public final boolean goHome() {
        // The launcher's own context starts the activity. FLAG_ACTIVITY_NEW_TASK is needed because
        // that context need not be an activity.
        Context launcherContext = homeLauncher.context;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launcherContext.startActivity(intent);
            return true;
        } catch (Throwable e) {
            // Any failure, including no activity answering the home intent, shows a toast and
            // returns false.
            Toast.makeText(launcherContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Expand notification panel through the hidden StatusBarManager API.
     *
     * @return true if the panel was expanded
     */
    public final boolean expandNotificationPanel() {
        // The service object fetched under the name "statusbar" is the instance the reflected
        // method is invoked on.
        Object statusBarService = statusBarController.context.getSystemService("statusbar");
        boolean expanded = false;
        try {
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method method;
            // The hidden method name is picked by API level: expandNotificationsPanel from API 17,
            // expand before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                method = statusBarManager.getMethod("expandNotificationsPanel");
            } else {
                method = statusBarManager.getMethod("expand");
            }
            if (method != null) {
                method.setAccessible(true);
                method.invoke(statusBarService);
                expanded = true;
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        // This stays false whenever the class lookup, method lookup or invocation throws, because
        // expanded is set only after invoke returns.
        return expanded;
    }

    /**
     * Toggle recents activity, falling back to the status bar service.
     * Not supported from Android O on.
     *
     * @return true if recents was toggled
     */
    public final boolean toggleRecents() {
        HomeLauncher launcher = this.homeLauncher;
        // From API 26 nothing is attempted and false is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                // The first attempt starts the system UI recents activity directly with its toggle
                // action.
                Intent intent = new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
                intent.setComponent(new ComponentName("com.android.systemui",
                        "com.android.systemui.recent.RecentsActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launcher.context.startActivity(intent);
            } catch (Throwable e) {
                try {
                    // The fallback fetches the status bar binder from the hidden ServiceManager
                    // and loads the class named by its interface descriptor. It turns the binder
                    // into a proxy through asInterface on the first nested class, then invokes
                    // toggleRecentApps on that proxy.
                    Class<?> serviceManager = Class.forName("android.os.ServiceManager");
                    IBinder binder = (IBinder) serviceManager.getMethod("getService", String.class)
                            .invoke(serviceManager, "statusbar");
                    Class<?> statusBarService = Class.forName(binder.getInterfaceDescriptor());
                    Object service = statusBarService.getClasses()[0].getMethod("asInterface", IBinder.class)
                            .invoke(null, binder);
                    Method method = statusBarService.getMethod("toggleRecentApps");
                    method.setAccessible(true);
                    method.invoke(service);
                } catch (Throwable e1) {
                    // False is returned only when both the activity launch and the reflective
                    // fallback fail.
                    return false;
                }
            }
            // Reached when either attempt succeeded.
            return true;
        }
        return false;
    }

    /**
     * Check if auto-rotate is enabled.
     *
     * @return true if auto-rotate is enabled
     */
    public final boolean isRotationEnabled() {
        // The setting is read with 0 as the default, so a missing setting counts as disabled and
        // only the value 1 means enabled.
        return Settings.System.getInt(rotationHelper.context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Get ringer mode.
     *
     * @return one of {@link android.media.AudioManager#RINGER_MODE_NORMAL},
     * {@link android.media.AudioManager#RINGER_MODE_VIBRATE} or
     * {@link android.media.AudioManager#RINGER_MODE_SILENT}.
     */
    public final int getSoundMode() {
        return volumeController.audioManager.getRingerMode();
    }

    /**
     * Check if this application is a device administrator.
     *
     * @return true if this application is a device administrator
     */
    public final boolean isDeviceAdminActive() {
        DeviceAdminController controller = this.deviceAdminController;
        DevicePolicyManager policyManager = controller.devicePolicyManager;
        // Short-circuits to false when the device policy service is unavailable, so isAdminActive
        // is never called on null.
        return policyManager != null && policyManager.isAdminActive(controller.adminComponent);
    }

    /**
     * Lock the screen, or show the clear view when that option is set.
     * Asks for device administrator rights when they are missing.
     */
    public final void lockScreen() {
        DeviceAdminController controller = this.deviceAdminController;
        DevicePolicyManager policyManager = controller.devicePolicyManager;
        // Without the policy service or an active admin, the whole block is skipped and control
        // falls through to requestDeviceAdmin at the end.
        if (policyManager != null && policyManager.isAdminActive(controller.adminComponent)) {
            boolean showClearView = false;
            try {
                // A failing preference read leaves showClearView false, so the method locks the
                // device instead.
                showClearView = controller.preferences.getBoolean("showClearView", false);
            } catch (Throwable ignored) {
            }
            Context adminContext = controller.context;
            try {
                if (showClearView) {
                    try {
                        // When the option is set, the clear view activity is shown in place of
                        // locking.
                        Intent intent = new Intent(adminContext, ClearViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        adminContext.startActivity(intent);
                    } catch (Throwable e) {
                        e.getMessage();
                        Toast.makeText(adminContext,
                                adminContext.getString(R.string.need_active_device_administrator),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    DevicePolicyManager manager = controller.devicePolicyManager;
                    try {
                        // Admin state is checked again right before lockNow, and
                        // requestDeviceAdmin runs if it is no longer active.
                        if (manager != null && manager.isAdminActive(controller.adminComponent)) {
                            manager.lockNow();
                        } else {
                            controller.requestDeviceAdmin();
                        }
                    } catch (SecurityException e) {
                        e.getMessage();
                        // A SecurityException from lockNow shows the administrator message instead
                        // of propagating.
                        Toast.makeText(adminContext,
                                adminContext.getString(R.string.need_active_device_administrator),
                                Toast.LENGTH_LONG).show();
                    }
                }
                // Returning here means the final requestDeviceAdmin runs only when admin rights
                // were missing at the start, or when a SecurityException reached the outer catch.
                return;
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        controller.requestDeviceAdmin();
    }

    /**
     * Set the ringer mode. If that fails, opens the notification policy access
     * settings when the access is not granted.
     */
    public final void setSoundMode(int ringerMode) {
        VolumeController controller = this.volumeController;
        try {
            AudioManager audioManager = controller.audioManager;
            // A null audio manager makes the call do nothing, with no error shown.
            if (audioManager != null) {
                audioManager.setRingerMode(ringerMode);
            }
        } catch (Throwable e) {
            // When setRingerMode throws, on API 23 and above without notification policy access
            // the user is sent to that settings screen. If access is already granted, or the
            // release is older, nothing more happens.
            Context volumeContext = controller.context;
            try {
                NotificationManager notificationManager =
                        (NotificationManager) volumeContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    volumeContext.startActivity(intent);
                }
            } catch (Throwable e1) {
                // A failure to get the notification service or to open the settings screen shows a
                // toast.
                Toast.makeText(volumeContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Check if notification policy access is granted.
     *
     * @return true if the permission is granted
     */
    public final boolean hasNotificationPolicy() {
        final NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below the API level checked here, access is reported as granted without asking the
        // notification manager.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || notificationManager.isNotificationPolicyAccessGranted();
    }


    public final boolean canWriteSettings() {
        // Below API 23 writing system settings needs no runtime grant, so true is returned. From
        // API 23, Settings.System.canWrite decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.System.canWrite(context);
    }

}
