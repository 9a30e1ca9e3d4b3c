package com.solteno.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device-admin receiver named by every admin check (DeviceAdminActivity, PopupController and the
 * settings screens). Its policies (res/xml/device_admin.xml) ask only for force-lock, which
 * DevicePolicyManager.lockNow needs when the popup menu locks the screen.
 */
public class TurnOffReceiver extends DeviceAdminReceiver {
}
