/*
 * Holds only static state: version flags computed once at class load, and two parallel lists
 * indexed by action id. labelIds and iconIds must keep the same length and order, because callers
 * look up both with the same id. isAccessibilityEnabled reads the system list of enabled services,
 * and checkAccessibility uses it to decide whether to launch the prompt activity by class name.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.solteno.assistivetouch.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Whether the overlay's accessibility service is on, what the platform offers it, and the popup
 * action table: label and icon of each action id, 0 being the empty slot.
 */
public final class AccessibilityUtils {

    // Global lock and screenshot actions exist from API 28 on.
    public static final boolean hasGlobalActionSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    /**
     * These three flags equal hasGlobalActionSupport, so each is true from API 28 on.
     */
    public static final boolean canLockWithAccessibility = hasGlobalActionSupport;
    public static final boolean lockWithAccessibility = hasGlobalActionSupport;
    /**
     * ActionListAdapter's lock action checks accessibility when this is true and device admin
     * otherwise.
     */
    public static final boolean useAccessibilityService = hasGlobalActionSupport;

    // Blur behind a window: Android 12's cross-window blur, or a vendor's blur flag.
    public static final boolean blurSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            || hasField(WindowManager.LayoutParams.class, "samsungFlags");

    // Indexed by popup action id.
    public static final ArrayList<Integer> labelIds = new ArrayList<>(Arrays.asList(
            R.string.add_action, R.string.action_recents, R.string.action_home, R.string.action_back,
            R.string.action_airplane_mode, R.string.action_bluetooth, R.string.action_brightness,
            R.string.action_open_app, R.string.action_notifications, R.string.action_flashlight,
            R.string.action_lock_screen, R.string.action_rotation, R.string.action_sound_mode,
            R.string.action_volume_up, R.string.action_volume_down, R.string.action_wifi,
            R.string.action_data_usage, R.string.action_favorite_apps, R.string.action_screen_timeout,
            R.string.action_control_center, R.string.action_silent, R.string.action_sound_rotation,
            R.string.action_screenshot));

    /**
     * Holds the same 23 entries in the same order as labelIds. For example, id 10 gives the
     * lock-screen label and the lock-screen icon.
     */
    public static final ArrayList<Integer> iconIds = new ArrayList<>(Arrays.asList(
            R.drawable.add_action, R.drawable.ic_recents, R.drawable.ic_home, R.drawable.ic_back,
            R.drawable.ic_airplane_mode, R.drawable.ic_bluetooth, R.drawable.ic_brightness,
            R.drawable.ic_open_app, R.drawable.ic_notifications, R.drawable.ic_flashlight,
            R.drawable.ic_lock_screen, R.drawable.ic_rotation, R.drawable.ic_sound_mode,
            R.drawable.ic_volume_up, R.drawable.ic_volume_down, R.drawable.ic_wifi,
            R.drawable.ic_data_usage, R.drawable.ic_favorite_apps, R.drawable.ic_screen_timeout,
            R.drawable.ic_control_center, R.drawable.ic_silent, R.drawable.ic_sound_rotation,
            R.drawable.ic_screenshot));

    /**
     * Prevents instances; everything here is static.
     */
    private AccessibilityUtils() {
    }

    /**
     * getDeclaredField checks only the class's own fields. Any failure, whether the field is
     * missing or access is refused, counts as absent.
     */
    private static boolean hasField(Class<?> type, String name) {
        try {
            type.getDeclaredField(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * True when the system lists this app's OverlayService among the enabled accessibility
     * services.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        try {
            // The package name is read at run time and the class name is fixed, so the full class
            // name must match the service's real class.
            ComponentName service = new ComponentName(context.getPackageName(), "com.solteno.services.OverlayService");
            // The value is a colon-separated list of flattened component names, each a package and
            // a class joined by a slash.
            String enabled = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // Null when no service has ever been enabled on the device.
            if (enabled == null) {
                return false;
            }
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(enabled);
            for (String name : splitter) {
                // unflattenFromString also accepts the short form with a leading dot in the class
                // name. An entry it cannot parse yields null, which never equals the service.
                if (service.equals(ComponentName.unflattenFromString(name))) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // Any failure while reading or parsing reports the service as off.
            e.getMessage();
        }
        return false;
    }

    public static boolean isBlurSupported() {
        return blurSupported;
    }

    /**
     * Opens the accessibility prompt while the service is off.
     */
    public static void checkAccessibility(Activity activity) {
        if (!isAccessibilityEnabled(activity)) {
            try {
                Intent intent = new Intent();
                // The activity is named by a string, so a missing class surfaces as an exception
                // at startActivity, which is caught and nothing opens.
                intent.setClassName(activity, "com.solteno.activity.AccessibilityPermissionActivity");
                activity.startActivity(intent);
            } catch (Throwable e) {
                e.getMessage();
            }
        }
    }
}
