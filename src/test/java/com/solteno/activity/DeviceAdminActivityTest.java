/*
 * Checks that DeviceAdminActivity, once started, hands off to the system's add-device-admin screen
 * and closes itself. It also checks that the activity still closes, with a toast, when no activity
 * can take that request. start() launches it in a new task and runs it to the resumed state. Each
 * test then inspects the shadow application's recorded starts and the latest toast.
 */
package com.solteno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import com.solteno.assistivetouch.R;
import com.solteno.receiver.TurnOffReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private DeviceAdminActivity start() {
        Intent intent = new Intent(app, DeviceAdminActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(DeviceAdminActivity.class, intent).setup().get();
    }

    @Test
    public void asksToMakeTurnOffReceiverAnAdminAndFinishes() {
        DeviceAdminActivity activity = start();
        // The request names TurnOffReceiver as the admin component and carries the
        // device_management_explanation text for the system screen to show.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(new ComponentName(app, TurnOffReceiver.class),
                request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(app.getString(R.string.device_management_explanation),
                request.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsNotFoundWhenNothingHandlesTheRequest() {
        // With activity checking on, starting an intent that nothing resolves throws instead of
        // being recorded. So no start is queued, and the visible result is the activity's
        // not-found toast and its finish.
        shadowOf(app).checkActivities(true);
        DeviceAdminActivity activity = start();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.application_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
