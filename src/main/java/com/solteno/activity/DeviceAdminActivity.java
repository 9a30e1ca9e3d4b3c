package com.solteno.activity;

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
        // TurnOffReceiver is the component the system is asked to grant device-admin rights to.
        this.adminComponent = new ComponentName(this, TurnOffReceiver.class);
        try {
            Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
            // 268435456 is FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(268435456);
            intent.putExtra("android.app.extra.DEVICE_ADMIN", this.adminComponent);
            intent.putExtra("android.app.extra.ADD_EXPLANATION", this.getResources().getString(R.string.device_management_explanation));
            this.startActivity(intent);
        }
        catch (Throwable t) {
            Toast.makeText(this, R.string.application_not_found, 0).show();
        }
        // Finishes whether or not the request screen opened, so this activity never stays on
        // screen itself.
        this.finish();
    }
}
