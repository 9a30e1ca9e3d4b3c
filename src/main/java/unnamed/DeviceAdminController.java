package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solteno.activity.DeviceAdminActivity;
import com.solteno.receiver.TurnOffReceiver;

/**
 * Device administration for the lock-screen action: the policy manager, this app's admin receiver
 * (TurnOffReceiver) and the screen that asks the user to activate it.
 */
public final class DeviceAdminController {
    public final Context context;
    public final DevicePolicyManager devicePolicyManager;
    public final ComponentName adminComponent;
    public final SettingsStore preferences;

    public DeviceAdminController(Context context) {
        this.context = context;
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.adminComponent = new ComponentName(context, TurnOffReceiver.class);
        this.preferences = PreferenceProvider.get(context);
    }

    public void requestDeviceAdmin() {
        try {
            Intent intent = new Intent(context, DeviceAdminActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.getMessage();
        }
    }
}
