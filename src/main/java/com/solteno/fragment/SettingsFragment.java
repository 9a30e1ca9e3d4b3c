package com.solteno.fragment;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.solteno.receiver.TurnOffReceiver;

import unnamed.AccessibilityCancelListener;
import unnamed.AccessibilityDismissListener;
import unnamed.AccessibilityOkListener;
import unnamed.DeviceAdminCancelListener;
import unnamed.DeviceAdminDismissListener;
import unnamed.DeviceAdminOkListener;
import unnamed.DoubleTapChangeListener;
import unnamed.DownloadControlCenterCancelListener;
import unnamed.DownloadControlCenterClickListener;
import unnamed.DownloadControlCenterDismissListener;
import unnamed.DownloadControlCenterOkListener;
import unnamed.HostActivity;
import unnamed.LongPressChangeListener;
import unnamed.UpdateControlCenterCancelListener;
import unnamed.UpdateControlCenterDismissListener;
import unnamed.UpdateControlCenterOkListener;
import unnamed.ControlCenterDialogClickListener;
import unnamed.SingleTapChangeListener;
import unnamed.AccessibilityUtils;

/**
 * Settings screen for the gesture actions. Choosing action "1" or "5", or "9" below API 24, needs
 * the accessibility service. Choosing "7" needs device admin, or the accessibility service when
 * lockWithAccessibility is set. Choosing "8" needs the control-center companion app at versionCode
 * 23 or above.
 */
public class SettingsFragment extends androidx.preference.d implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final int ZERO_VALUE = 0;
    public Context context;
    public HostActivity activity;
    public PackageManager packageManager;
    public ComponentName adminComponent;
    public DevicePolicyManager devicePolicyManager;

    public ListPreference singleTapPref;
    public ListPreference doubleTapPref;
    public ListPreference longPressPref;
    public String singleTapSavedValue = null;
    public String doubleTapSavedValue = null;
    public String longPressSavedValue = null;
    public androidx.appcompat.app.d deviceAdminDialog;
    public androidx.appcompat.app.d accessibilityDialog;
    public androidx.appcompat.app.d controlCenterDialog;

    @Override
    public void A(Context context) {
        super.A(context);
        this.context = context;
    }

    @Override
    public void B(Bundle savedInstanceState) {
        super.B(savedInstanceState);
        // A() normally stores the context already. This is a fallback for when it has not run
        // first.
        if (this.context == null) {
            this.context = p();
        }
    }

    @Override
    public View C(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // no settings view when running under a different package name
        try {
            // Under any other package name no view is returned, so the settings list never shows.
            // An exception in the check is swallowed, and the normal view is built.
            if (!this.context.getPackageName().equals("com.example.assistivetouch")) {
                return null;
            }
        } catch (Throwable t) {
            t.getMessage();
        }
        return super.C(inflater, container, savedInstanceState);
    }

    @Override
    public void E() {
        super.E();
    }

    @Override
    public void I(){
        // The super call is replaced by setting the lifecycle flag C directly, so the flag still
        // ends up true.
        C = true;
        if (!AccessibilityUtils.isAccessibilityEnabled(this.context)) {
            // Only the first gesture that needs accessibility triggers the dialog. The early
            // returns stop it from being shown twice in one resume.
            if (singleTapPref != null && (singleTapPref.R.equals("1")
                    || singleTapPref.R.equals("5")
                    || (singleTapPref.R.equals("9") && Build.VERSION.SDK_INT < 24))) {
                showAccessibilityDialog();
                // Gestures whose required service is still off are rolled back to their last saved
                // value, or to "0".
                restoreSavedPreferenceValues();
                return;
            }
            if (doubleTapPref != null && (doubleTapPref.R.equals("1")
                    || doubleTapPref.R.equals("5")
                    || (doubleTapPref.R.equals("9") && Build.VERSION.SDK_INT < 24))) {
                showAccessibilityDialog();
                restoreSavedPreferenceValues();
                return;
            }
            if (longPressPref != null && (longPressPref.R.equals("1")
                    || longPressPref.R.equals("5")
                    || (longPressPref.R.equals("9") && Build.VERSION.SDK_INT < 24))) {
                showAccessibilityDialog();
            }
        }
        restoreSavedPreferenceValues();
    }

    @Override
    public void K() {
        super.K();
    }

    @Override
    public void L() {
        super.L();
    }

    @Override
    public void M(View view, Bundle savedInstanceState) {
        super.M(view, savedInstanceState);
        packageManager = this.context.getPackageManager();
        adminComponent = new ComponentName(this.context, TurnOffReceiver.class);
        devicePolicyManager = (DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        // R is the preference screen. Without it no preference fields are set, and the later null
        // checks skip the gesture logic.
        if (R != null) {
            SharedPreferences settings = this.context.getSharedPreferences(androidx.preference.f.b(this.context), ZERO_VALUE);
            singleTapPref = (ListPreference) R.a("single_tap");
            doubleTapPref = (ListPreference) R.a("double_tap");
            longPressPref = (ListPreference) R.a("long_press");
            // With "show popup menu immediately" on, double tap is disabled, because a single tap
            // already opens the menu.
            if (settings.getBoolean("show_popup_menu_immediately", false) && doubleTapPref.o) {
                doubleTapPref.o = false;
                // The same three calls appear in onSharedPreferenceChanged. They apply the enabled
                // change and refresh the row.
                doubleTapPref.h(doubleTapPref.v());
                doubleTapPref.g();
            }

            // From API 21 all three lists share the same entry and value arrays. The two arrays
            // must stay the same length and in the same order.
            if (Build.VERSION.SDK_INT >= 21) {
                singleTapPref.y(singleTapPref.a.getResources().getTextArray(com.solteno.assistivetouch.R.array.actionListEntry));
                singleTapPref.Q = singleTapPref.a.getResources().getTextArray(com.solteno.assistivetouch.R.array.actionListValue);
                doubleTapPref.y(doubleTapPref.a.getResources().getTextArray(com.solteno.assistivetouch.R.array.actionListEntry));
                doubleTapPref.Q = doubleTapPref.a.getResources().getTextArray(com.solteno.assistivetouch.R.array.actionListValue);
                longPressPref.y(longPressPref.a.getResources().getTextArray(com.solteno.assistivetouch.R.array.actionListEntry));
                longPressPref.Q = longPressPref.a.getResources().getTextArray(com.solteno.assistivetouch.R.array.actionListValue);
            }
            singleTapPref.e = new SingleTapChangeListener(this);
            doubleTapPref.e = new DoubleTapChangeListener(this);
            longPressPref.e = new LongPressChangeListener(this);
        }
    }

    /**
     * Returns true only when the companion app is installed at versionCode 23 or above. Otherwise
     * it shows an update or download dialog and returns false.
     */
    public final boolean checkControlCenterVersion() {
        boolean result = false;
        try {
            String packageName = packageManager.getPackageInfo("com.example.controlcenter", ZERO_VALUE).packageName;
            // getPackageInfo throws when the app is missing. That leaves result false, which leads
            // to the download branch.
            result = packageName.equals("com.example.controlcenter");
        } catch (Throwable ignored) {
        }

        if (result) {
            // If reading the version fails, the installed app is treated as up to date.
            boolean isUpdated = true;
            try {
                PackageInfo info = packageManager.getPackageInfo("com.example.controlcenter", 0);
                isUpdated = info.versionCode >= 23; // equal or above versionCode 23 will accept to use

            } catch (Throwable ignored) {
            }

            if (!isUpdated) {
                // The update and download branches share controlDialog field, so whichever dialog
                // is built first is reused later, even when the other case applies.
                if (controlCenterDialog == null) {
                    View scView = activity.getLayoutInflater().inflate(com.solteno.assistivetouch.R.layout.control_center_dialog, null);
                    scView.setOnClickListener(new ControlCenterDialogClickListener(this));
                    androidx.appcompat.app.d.a builder = new androidx.appcompat.app.d.a(activity);
                    builder.e(com.solteno.assistivetouch.R.string.update);
                    builder.b(com.solteno.assistivetouch.R.string.update_control_center);
                    builder.a.u = scView;
                    builder.d(android.R.string.ok, new UpdateControlCenterOkListener(this));
                    builder.c(android.R.string.cancel, new UpdateControlCenterCancelListener());
                    builder.a.p = new UpdateControlCenterDismissListener(this);
                    controlCenterDialog = builder.a();
                }
                controlCenterDialog.show();
                return false;
            } else {
                return true;
            }

        } else {
            if (controlCenterDialog == null) {
                View scView = activity.getLayoutInflater().inflate(com.solteno.assistivetouch.R.layout.control_center_dialog, null);
                scView.setOnClickListener(new DownloadControlCenterClickListener(this));
                androidx.appcompat.app.d.a builder = new androidx.appcompat.app.d.a(activity);
                builder.e(com.solteno.assistivetouch.R.string.download);
                builder.b(com.solteno.assistivetouch.R.string.download_control_center);
                builder.a.u = scView;
                builder.d(android.R.string.ok, new DownloadControlCenterOkListener(this));
                builder.c(android.R.string.cancel, new DownloadControlCenterCancelListener());
                builder.a.p = new DownloadControlCenterDismissListener(this);
                controlCenterDialog = builder.a();
            }
            controlCenterDialog.show();
        }
        return false;
    }

    /**
     * The dialog is built once and reused. If building or showing it fails, system accessibility
     * settings open instead.
     */
    public final void showAccessibilityDialog() {
        try {
            if (accessibilityDialog == null) {
                View scView = activity.getLayoutInflater().inflate(com.solteno.assistivetouch.R.layout.accessibility_dialog_view, null);
                androidx.appcompat.app.d.a builder = new androidx.appcompat.app.d.a(this.context, com.solteno.assistivetouch.R.style.MyAlertDialogStyle);
                // Set to false so the dialog cannot be cancelled by a back press or outside tap.
                // The user must choose a button.
                builder.a.n = false;
                builder.e(com.solteno.assistivetouch.R.string.acc_dialog_title);
                builder.a.u = scView;
                builder.d(android.R.string.ok, new AccessibilityOkListener(this));
                builder.c(android.R.string.cancel, new AccessibilityCancelListener(this, builder));
                builder.a.p = new AccessibilityDismissListener();
                accessibilityDialog = builder.a();
            }
            if (accessibilityDialog != null) {
                accessibilityDialog.show();
            }
        } catch (Throwable t) {
            t.getMessage();
            try {
                startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), ZERO_VALUE);
            } catch (Throwable inner) {
                inner.getMessage();
            }
        }
    }

    /**
     * This has the same fallback as the accessibility dialog: on failure it opens accessibility
     * settings, not device-admin settings.
     */
    public final void showDeviceAdminDialog() {
        try {
            if (deviceAdminDialog == null) {
                androidx.appcompat.app.d.a builder = new androidx.appcompat.app.d.a(this.context, com.solteno.assistivetouch.R.style.MyAlertDialogStyle);
                builder.a.n = false;
                builder.e(com.solteno.assistivetouch.R.string.need_permission);
                builder.b(com.solteno.assistivetouch.R.string.device_management_explanation_dialog);
                builder.d(android.R.string.ok, new DeviceAdminOkListener(this));
                builder.c(android.R.string.cancel, new DeviceAdminCancelListener());
                builder.a.p = new DeviceAdminDismissListener(this);
                deviceAdminDialog = builder.a();
            }
            if (deviceAdminDialog != null) {
                deviceAdminDialog.show();
            }

        } catch (Throwable t) {
            t.getMessage();
            try {
                // The intent is the accessibility settings screen, the same as in
                // showAccessibilityDialog.
                startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), ZERO_VALUE);
            } catch (Throwable inner) {
                inner.getMessage();
            }
        }
    }

    /**
     * This uses the same action test as I(). It touches only gestures whose current value needs a
     * service that is still off. A null saved value becomes "0".
     */
    public final void restoreSavedPreferenceValues() {
        if (!AccessibilityUtils.isAccessibilityEnabled(this.context)) {
            if (singleTapPref != null && (singleTapPref.R.equals("1")
                    || singleTapPref.R.equals("5")
                    || (singleTapPref.R.equals("9") && Build.VERSION.SDK_INT < 24))) {
                if (singleTapPref != null) {
                    singleTapPref.z(singleTapSavedValue == null ? "0" : singleTapSavedValue);
                }
            }
            if (doubleTapPref != null && (doubleTapPref.R.equals("1")
                    || doubleTapPref.R.equals("5")
                    || (doubleTapPref.R.equals("9") && Build.VERSION.SDK_INT < 24))) {
                if (doubleTapPref != null) {
                    doubleTapPref.z(doubleTapSavedValue == null ? "0" : doubleTapSavedValue);
                }
            }
            if (longPressPref != null && (longPressPref.R.equals("1")
                    || longPressPref.R.equals("5")
                    || (longPressPref.R.equals("9") && Build.VERSION.SDK_INT < 24))) {
                if (longPressPref != null) {
                    longPressPref.z(longPressSavedValue == null ? "0" : longPressSavedValue);
                }
            }
        }
    }

    @Override
    public void b0() {
        a0(com.solteno.assistivetouch.R.xml.settings);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences p, String key) {
        // Any exception inside the switch is swallowed, so a bad preference never crashes the
        // listener.
        if (key != null && p != null) {
            try {
                switch (key) {
                    case "show_popup_menu_immediately": {
                        // The double-tap row is enabled exactly when the popup-immediately switch
                        // is off.
                        boolean enabled = !p.getBoolean(key, false);
                        if (doubleTapPref.o != enabled) {
                            doubleTapPref.o = enabled;
                            doubleTapPref.h(doubleTapPref.v());
                            doubleTapPref.g();
                        }
                    }
                    break;

                    case "single_tap":
                    case "double_tap":
                    case "long_press": {
                        // The three gesture keys share one check, because they use the same value
                        // set.
                        String value = p.getString(key, "0");
                        if (value.equals("1")
                                || value.equals("5")
                                || (value.equals("9") && Build.VERSION.SDK_INT < 24)) {
                            // if Accessibility is not granted, show Accessibility dialog
                            if (!AccessibilityUtils.isAccessibilityEnabled(this.context)) {
                                showAccessibilityDialog();
                                // The return skips the "7" and "8" checks. The value stays stored
                                // until I() rolls it back on resume.
                                return;
                            }
                        }
                        if (value.equals("7")) {
                            if (!AccessibilityUtils.lockWithAccessibility) {
                                // Without lockWithAccessibility, action "7" needs an active admin
                                // for TurnOffReceiver. A missing DevicePolicyManager counts as
                                // inactive.
                                if (devicePolicyManager == null || !devicePolicyManager.isAdminActive(adminComponent)) {
                                    showDeviceAdminDialog();
                                }
                                return;

                            } else if (!AccessibilityUtils.isAccessibilityEnabled(this.context)) {
                                showAccessibilityDialog();
                                return;
                            }
                        }
                        if (value.equals("8")) {
                            // The result is ignored here. The method itself shows any needed
                            // dialog.
                            checkControlCenterVersion();
                        }
                    }
                    break;
                }
            } catch (Throwable t) {
                t.getMessage();
            }
        }
    }

    @Override
    public void y() {
        // This is the resume path. It registers this fragment on the default shared preferences,
        // so changes reach onSharedPreferenceChanged.
        C = true;
        this.activity = n();
        R.g.b.e().registerOnSharedPreferenceChangeListener(this);

        if (E != null) {
            RecyclerView recyclerView = E.findViewById(android.R.id.list);
            if (recyclerView != null) {
                // Turned off so the list scrolls smoothly inside the host's scrolling layout.
                recyclerView.setNestedScrollingEnabled(false);
            }
        }
    }

    // open google paly store to download control center application or open in browser if devices
    // don't have google feature
    public final void openControlCenterStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.controlcenter"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_NEW_TASK is needed because the start happens through a Context, not an
            // Activity.
            context.startActivity(intent);

        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.controlcenter"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } catch (Throwable e) {
                Toast.makeText(context, com.solteno.assistivetouch.R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
