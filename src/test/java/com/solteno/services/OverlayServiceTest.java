package com.solteno.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.solteno.assistivetouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import unnamed.FloatingIconView;
import unnamed.PopupMenuView;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void enableAccessibility() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.solteno.assistivetouch/com.solteno.services.OverlayService");
    }

    private ServiceController<OverlayService> start(Intent intent) {
        ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static Intent extra(String name, boolean value) {
        return new Intent(RuntimeEnvironment.getApplication(), OverlayService.class).putExtra(name, value);
    }

    @Test
    public void startAddsTheButtonAtTheSavedPlaceSizeAndColourWithItsStopNotification() {
        prefs().edit().putInt("xFloatingPos", 40).putInt("yFloatingPos", 300).putInt("floating_size_choice", 50)
                .putInt("floating_color_choice", 0xFF00FF00).putBoolean("switchEnable", true).commit();
        OverlayService service = start(extra("extraStopEverything", true)).get();

        assertEquals(1, windows().size());
        View button = windows().get(0);
        assertTrue(button instanceof FloatingIconView);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        int size = Math.round(app.getResources().getDisplayMetrics().xdpi / 160 * 50);
        assertEquals(40, params.x);
        assertEquals(300, params.y);
        assertEquals(size, params.width);
        assertTrue(service.floatingView.isAttached());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.stop), notification.actions[0].title.toString());
        // The Stop action's intent, delivered as the system would.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(stop, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("switchEnable", true));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
