/*
 * Shows a full-screen, fully dimmed, low-brightness view that can appear above the lock screen,
 * and shortens the system screen-off timeout so the display turns off quickly. onResume saves the
 * current system brightness and timeout before overriding them, and onPause and onLowMemory write
 * the saved values back. A handler first checks the screen after 3000 ms, then once a second, and
 * finishes the activity as soon as the screen is no longer interactive. onPause also finishes the
 * activity when the keyguard is not locked. Touches on the clock layout go to a
 * ClearViewTouchListener that is given this activity.
 */
package com.solteno.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.solteno.assistivetouch.R;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.ClearViewTouchListener;

public class ClearViewActivity extends AppCompatActivity
{
    public static final int PLACEHOLDER_CODE = 0;
    public float downX;
    public float downY;
    public int centerX;
    public RelativeLayout clockLayout;
    public KeyguardManager keyguardManager;
    public int pendingOffset;
    public PowerManager powerManager;
    public int savedBrightness;
    public int savedBrightnessMode;
    public int savedScreenOffTimeout;
    public Handler screenCheckHandler;
    public int screenWidth;
    /**
     * Used both as the screen-off timeout written to system settings and as the delay before the
     * first screen check, so both are 3000 ms.
     */
    public final int timeoutMs = 3000;
    
    public ClearViewActivity() {
        this.centerX = 0;
        this.pendingOffset = 0;
        // Fallback values written back by restoreScreenSettings if it runs before
        // applyScreenOverrides has read the real settings, or if that read failed.
        this.savedScreenOffTimeout = 30000;
        this.savedBrightnessMode = 0;
        this.savedBrightness = 68;
        // Message 2 polls the screen state every second and closes the activity once the screen is off
        this.screenCheckHandler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(final Message message) {
                if (message != null && message.what == 2) {
                    // Uses isInteractive above API 19 and isScreenOn on older versions.
                    if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) ? ClearViewActivity.this.powerManager.isInteractive() : ClearViewActivity.this.powerManager.isScreenOn()) {
                        if (ClearViewActivity.this.screenCheckHandler != null) {
                            // Posts itself again, so while the screen stays on the check repeats
                            // every 1000 ms.
                            ClearViewActivity.this.screenCheckHandler.sendEmptyMessageDelayed(2, 1000L);
                        }
                    }
                    else {
                        if (ClearViewActivity.this.screenCheckHandler != null) {
                            ClearViewActivity.this.screenCheckHandler.removeMessages(2);
                            // Clearing the handler stops any later reposting; onPause checks for
                            // null before touching it.
                            ClearViewActivity.this.screenCheckHandler = null;
                        }
                        ClearViewActivity.this.finish();
                    }
                }
                return false;
            }
        });
    }
    
    public final void applyScreenOverrides() {
        try {
            // The brightness is read only after the mode read succeeds, so if the mode read
            // throws, both saved values keep their defaults (0 and 68) and the brightness write is
            // skipped.
            this.savedBrightnessMode = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            this.savedBrightness = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // Writes a system brightness of 10 on the 0–255 scale; a failure, such as missing
            // permission to write system settings, is caught and the timeout step still runs.
            Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
        }
        catch (Throwable t) {
            t.getMessage();
        }
        try {
            this.savedScreenOffTimeout = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            // The old timeout is saved before the new one is written, so restore puts back the
            // user's value, for example 30000 ms.
            Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, this.timeoutMs);
        }
        catch (Throwable t2) {
            t2.getMessage();
        }
    }
    
    public final void restoreScreenSettings() {
        try {
            // Each group has its own try, so a failure restoring brightness does not stop the
            // timeout from being restored.
            Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, this.savedBrightnessMode);
            Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, this.savedBrightness);
        }
        catch (Throwable t) {
            t.getMessage();
        }
        try {
            Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, this.savedScreenOffTimeout);
        }
        catch (Throwable t2) {
            t2.getMessage();
        }
    }
    
    @Override
    public final void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }
    
    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        int n;
        // The immersive-sticky flag exists only from API 19, so older versions get the same flags
        // without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The immersive-sticky flag exists only from API 19.
            n = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        else {
            n = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        this.getWindow().getDecorView().setSystemUiVisibility(n);
        final WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        // A dim amount of 1.0 makes everything behind the window black, and 0.1 sets this window's
        // own brightness to 10% whatever the system setting is.
        attributes.dimAmount = 1.0f;
        attributes.screenBrightness = 0.1f;
        // Assigning replaces the window's existing flags. Show-when-locked lets the activity
        // appear above the keyguard, and turn-screen-on wakes the display when it starts.
        attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        this.getWindow().setAttributes(attributes);
        int contentView;
        // Picks a separate layout below API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            contentView = R.layout.clear_view;
        }
        else {
            contentView = R.layout.clear_view_v14;
        }
        this.setContentView(contentView);
        this.powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        this.keyguardManager = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
        final Display defaultDisplay = this.getWindowManager().getDefaultDisplay();
        final Point point = new Point();
        defaultDisplay.getSize(point);
        this.screenWidth = point.x;
        this.clockLayout = this.findViewById(R.id.clockView);
        // Half the display width in pixels; for example, 1080 gives 540.
        this.centerX = this.screenWidth / 2;
        this.clockLayout.setOnTouchListener(new ClearViewTouchListener(this));
        if (this.screenCheckHandler != null) {
            // The first check runs after the same 3000 ms as the shortened timeout, giving the
            // screen time to go off.
            this.screenCheckHandler.sendEmptyMessageDelayed(2, this.timeoutMs);
        }
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Puts the user's settings back early in case the process is killed before onPause.
        this.restoreScreenSettings();
    }
    
    @Override
    public final void onPause() {
        super.onPause();
        // Restored on every pause, so the overrides are active only while the activity is in the
        // foreground; onResume applies them again.
        this.restoreScreenSettings();
        this.keyguardManager.isKeyguardLocked();
        // When the device is unlocked, the activity closes on pause. Over a locked keyguard it
        // stays, so it can be shown again on resume.
        if (!this.keyguardManager.isKeyguardLocked()) {
            if (this.screenCheckHandler != null) {
                this.screenCheckHandler.removeMessages(2);
                this.screenCheckHandler = null;
            }
            this.finish();
        }
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        try {
            // applyScreenOverrides already catches its own failures; this outer catch only wraps
            // the call itself.
            this.applyScreenOverrides();
        }
        catch (Throwable t) {
            t.getMessage();
        }
    }
    
    @Override
    public final void onStart() {
        super.onStart();
    }
    
    @Override
    public final void onStop() {
        super.onStop();
    }
}
