/*
 * Opens the system prompt that asks the user to make TurnOffReceiver a device administrator, using
 * an explanation string from resources, and then finishes right away. If no activity can handle
 * the prompt, a short toast is shown instead.
 */
package com.solteno.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solteno.assistivetouch.R;
import com.solteno.receiver.TurnOffReceiver;

import androidx.appcompat.app.AppCompatActivity;

public class DeviceAdminActivity extends AppCompatActivity {
    
    public ComponentName adminComponent;
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adminComponent = new ComponentName(this, TurnOffReceiver.class);
        try {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            // The new-task flag lets the prompt start in its own task, since this activity
            // finishes immediately.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, this.adminComponent);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, this.getResources().getString(R.string.device_management_explanation));
            this.startActivity(intent);
        }
        catch (Throwable t) {
            Toast.makeText(this, R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }
        // Runs whether the launch worked or failed, so this activity never waits for or sees the
        // user's answer.
        this.finish();
    }
}
