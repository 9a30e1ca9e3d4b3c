/*
 * Shows the gesture settings screen and keeps the single-tap, double-tap and long-press choices in
 * step with the permissions their chosen actions need. Lifecycle order matters: onAttach or
 * onCreate store the context, onViewCreated looks up the three list preferences, fills their
 * entries and attaches change listeners, and onStart stores the activity and registers for
 * shared-preference changes until onStop. When accessibility is off, a gesture set to "1", "5", or
 * "9" below Android N opens the accessibility dialog, and onResume rolls such gestures back to
 * their saved values. Value "7" needs device admin or accessibility, depending on a flag; value
 * "8" needs the control-center package.
 */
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
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solteno.receiver.TurnOffReceiver;

import unnamed.AccessibilityCancelListener;
import unnamed.BackKeyBlockListener;
import unnamed.AccessibilityOkListener;
import unnamed.DeviceAdminDismissListener;
import unnamed.DeviceAdminOkListener;
import unnamed.DoubleTapChangeListener;
import unnamed.LongPressChangeListener;
import unnamed.UpdateControlCenterDismissListener;
import unnamed.ControlCenterDialogClickListener;
import unnamed.SingleTapChangeListener;
import unnamed.AccessibilityUtils;

/**
 * Acts as its own shared-preference listener, so one instance both shows the screen and reacts to
 * the values it writes.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Shared by both startActivityForResult fallbacks, so a result cannot tell the accessibility
     * screen from the device-admin screen.
     */
    public static final int REQUEST_CODE = 0;
    /**
     * Every method reads this, so it must be set by onAttach or onCreate before any view or
     * preference work runs.
     */
    public Context context;
    /**
     * Set only in onStart; the dialog builders inflate their layouts through it, so they rely on
     * onStart having run.
     */
    public AppCompatActivity activity;
    public PackageManager packageManager;
    /**
     * Names TurnOffReceiver as the device-admin component, both for the isAdminActive check and as
     * the extra on the admin activation request.
     */
    public ComponentName adminComponent;
    public DevicePolicyManager devicePolicyManager;

    /**
     * Null until onViewCreated finds them by key, which is why onResume and
     * restoreSavedPreferenceValues test for null.
     */
    public ListPreference singleTapPref;
    public ListPreference doubleTapPref;
    public ListPreference longPressPref;
    /**
     * Values restoreSavedPreferenceValues writes back when a gesture cannot keep its current
     * action. This class never assigns them, so they start null.
     */
    public String singleTapSavedValue = null;
    public String doubleTapSavedValue = null;
    public String longPressSavedValue = null;
    /**
     * Each dialog is built once, kept here, and shown again on later requests.
     */
    public AlertDialog deviceAdminDialog;
    public AlertDialog accessibilityDialog;
    public AlertDialog controlCenterDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach() normally stores the context already. This is a fallback for when it has not run
        // first.
        if (this.context == null) {
            this.context = getContext();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // no settings view when running under a different package name
        try {
            // Under any other package name the fragment returns no view, so no settings list
            // appears. If the check throws (a null context, for instance), the error is swallowed
            // and the normal view is built.
            if (!this.context.getPackageName().equals("com.solteno.assistivetouch")) {
                return null;
            }
        } catch (Throwable t) {
            // Reading the message has no effect; the exception is swallowed.
            t.getMessage();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Gestures are tested in the order single tap, double tap, long press. Only the first
        // match shows the dialog. For example, with accessibility off, single tap "0" and double
        // tap "5": single tap fails the test, double tap matches, the dialog shows, restore sets
        // double tap back to its saved value or "0", and the method returns.
        if (!AccessibilityUtils.isAccessibilityEnabled(this.context)) {
            if (singleTapPref != null && (singleTapPref.getValue().equals("1")
                    || singleTapPref.getValue().equals("5")
                    || (singleTapPref.getValue().equals("9") && Build.VERSION.SDK_INT < Build.VERSION_CODES.N))) {
                showAccessibilityDialog();
                restoreSavedPreferenceValues();
                return;
            }
            if (doubleTapPref != null && (doubleTapPref.getValue().equals("1")
                    || doubleTapPref.getValue().equals("5")
                    || (doubleTapPref.getValue().equals("9") && Build.VERSION.SDK_INT < Build.VERSION_CODES.N))) {
                showAccessibilityDialog();
                restoreSavedPreferenceValues();
                return;
            }
            if (longPressPref != null && (longPressPref.getValue().equals("1")
                    || longPressPref.getValue().equals("5")
                    || (longPressPref.getValue().equals("9") && Build.VERSION.SDK_INT < Build.VERSION_CODES.N))) {
                // No return here, because the shared restore call below runs next anyway.
                showAccessibilityDialog();
            }
        }
        // With accessibility on, this call changes nothing, since restoreSavedPreferenceValues
        // applies the same test.
        restoreSavedPreferenceValues();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart registers it again.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        packageManager = this.context.getPackageManager();
        adminComponent = new ComponentName(this.context, TurnOffReceiver.class);
        devicePolicyManager = (DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        // The preference manager holds the screen. Without it no preference fields are set, and the
        // later null checks skip the gesture logic.
        if (getPreferenceManager() != null) {
            // Opens the default shared-preferences file by its name to read the popup flag before
            // the double-tap row is set up.
            SharedPreferences settings = this.context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this.context), Context.MODE_PRIVATE);
            // These keys must match the settings XML. A missing key leaves a null field, and the
            // calls below would throw.
            singleTapPref = findPreference("single_tap");
            doubleTapPref = findPreference("double_tap");
            longPressPref = findPreference("long_press");
            if (settings.getBoolean("show_popup_menu_immediately", false) && doubleTapPref.isEnabled()) {
                // The same call appears in onSharedPreferenceChanged. It applies the enabled
                // change and refreshes the row.
                doubleTapPref.setEnabled(false);
            }

            // From Lollipop on, all three lists get the same entry and value arrays. Below that,
            // whatever entries the settings XML declares remain.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                singleTapPref.setEntries(singleTapPref.getContext().getResources().getTextArray(com.solteno.assistivetouch.R.array.actionListEntry));
                singleTapPref.setEntryValues(singleTapPref.getContext().getResources().getTextArray(com.solteno.assistivetouch.R.array.actionListValue));
                doubleTapPref.setEntries(doubleTapPref.getContext().getResources().getTextArray(com.solteno.assistivetouch.R.array.actionListEntry));
                doubleTapPref.setEntryValues(doubleTapPref.getContext().getResources().getTextArray(com.solteno.assistivetouch.R.array.actionListValue));
                longPressPref.setEntries(longPressPref.getContext().getResources().getTextArray(com.solteno.assistivetouch.R.array.actionListEntry));
                longPressPref.setEntryValues(longPressPref.getContext().getResources().getTextArray(com.solteno.assistivetouch.R.array.actionListValue));
            }
            // Each listener gets this fragment, so it can reach the fragment's public fields and
            // dialogs.
            singleTapPref.setOnPreferenceChangeListener(new SingleTapChangeListener(this));
            doubleTapPref.setOnPreferenceChangeListener(new DoubleTapChangeListener(this));
            longPressPref.setOnPreferenceChangeListener(new LongPressChangeListener(this));
        }
    }

    /**
     * Returns true only if the control-center package is installed with versionCode 23 or higher;
     * otherwise it shows a dialog and returns false. For example, installed version 22 leads to
     * the update dialog and false. A missing package makes getPackageInfo throw, which leaves
     * result false and leads to the download dialog.
     */
    public final boolean checkControlCenterVersion() {
        boolean result = false;
        try {
            // Any failure in the lookup, including a missing package, leaves result false.
            String packageName = packageManager.getPackageInfo("com.solteno.controlcenter", 0).packageName;
            result = packageName.equals("com.solteno.controlcenter");
        } catch (Throwable ignored) {
        }

        if (result) {
            // Starts true, so if the second lookup throws, the package counts as up to date and
            // the method returns true.
            boolean isUpdated = true;
            try {
                PackageInfo info = packageManager.getPackageInfo("com.solteno.controlcenter", 0);
                isUpdated = info.versionCode >= 23; // equal or above versionCode 23 will accept to use

            } catch (Throwable ignored) {
            }

            if (!isUpdated) {
                // The update and download branches share the controlCenterDialog field. It is
                // cleared on dismiss, so the next check builds the dialog that then applies.
                if (controlCenterDialog == null) {
                    View scView = activity.getLayoutInflater().inflate(com.solteno.assistivetouch.R.layout.control_center_dialog, null);
                    // Both a tap on the custom view and the OK button go to
                    // ControlCenterDialogClickListener.
                    scView.setOnClickListener(new ControlCenterDialogClickListener(this));
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(com.solteno.assistivetouch.R.string.update);
                    builder.setMessage(com.solteno.assistivetouch.R.string.update_control_center);
                    builder.setView(scView);
                    builder.setPositiveButton(android.R.string.ok, new ControlCenterDialogClickListener(this));
                    builder.setNegativeButton(android.R.string.cancel, new CancelClickListener());
                    builder.setOnDismissListener(new UpdateControlCenterDismissListener(this));
                    controlCenterDialog = builder.create();
                }
                // The cached dialog is shown again on every failed check until its dismiss
                // listener runs.
                controlCenterDialog.show();
                return false;
            } else {
                return true;
            }

        } else {
            // Download branch for when the package is absent: same layout and listeners as the
            // update branch, different title and message.
            if (controlCenterDialog == null) {
                View scView = activity.getLayoutInflater().inflate(com.solteno.assistivetouch.R.layout.control_center_dialog, null);
                scView.setOnClickListener(new ControlCenterDialogClickListener(this));
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(com.solteno.assistivetouch.R.string.download);
                builder.setMessage(com.solteno.assistivetouch.R.string.download_control_center);
                builder.setView(scView);
                builder.setPositiveButton(android.R.string.ok, new ControlCenterDialogClickListener(this));
                builder.setNegativeButton(android.R.string.cancel, new CancelClickListener());
                builder.setOnDismissListener(new UpdateControlCenterDismissListener(this));
                controlCenterDialog = builder.create();
            }
            controlCenterDialog.show();
        }
        // Reached only after the download dialog, so a missing package always yields false.
        return false;
    }

    public final void showAccessibilityDialog() {
        try {
            // The dialog cannot be cancelled by touching outside it, and a key listener is
            // attached, so the user has to choose OK or Cancel.
            if (accessibilityDialog == null) {
                View scView = activity.getLayoutInflater().inflate(com.solteno.assistivetouch.R.layout.accessibility_dialog_view, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context, com.solteno.assistivetouch.R.style.MyAlertDialogStyle);
                builder.setCancelable(false);
                builder.setTitle(com.solteno.assistivetouch.R.string.acc_dialog_title);
                builder.setView(scView);
                builder.setPositiveButton(android.R.string.ok, new AccessibilityOkListener(this));
                // The cancel listener also gets the builder along with the fragment.
                builder.setNegativeButton(android.R.string.cancel, new AccessibilityCancelListener(this, builder));
                builder.setOnKeyListener(new BackKeyBlockListener());
                accessibilityDialog = builder.create();
            }
            if (accessibilityDialog != null) {
                accessibilityDialog.show();
            }
        } catch (Throwable t) {
            t.getMessage();
            try {
                // If building or showing the dialog fails, for example because activity is still
                // null, the system accessibility settings open directly instead.
                startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), REQUEST_CODE);
            } catch (Throwable inner) {
                inner.getMessage();
            }
        }
    }

    /**
     * If building or showing the dialog fails, the system's device-admin activation screen opens
     * instead.
     */
    public final void showDeviceAdminDialog() {
        try {
            // Unlike the accessibility dialog, this one has no custom view, only a title and an
            // explanation message.
            if (deviceAdminDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context, com.solteno.assistivetouch.R.style.MyAlertDialogStyle);
                builder.setCancelable(false);
                builder.setTitle(com.solteno.assistivetouch.R.string.need_permission);
                builder.setMessage(com.solteno.assistivetouch.R.string.device_management_explanation_dialog);
                builder.setPositiveButton(android.R.string.ok, new DeviceAdminOkListener(this));
                builder.setNegativeButton(android.R.string.cancel, new CancelClickListener());
                // The dismiss listener gets this fragment and runs however the dialog closes.
                builder.setOnDismissListener(new DeviceAdminDismissListener(this));
                deviceAdminDialog = builder.create();
            }
            if (deviceAdminDialog != null) {
                deviceAdminDialog.show();
            }

        } catch (Throwable t) {
            t.getMessage();
            try {
                // The extra names TurnOffReceiver, so the system screen asks to activate that
                // specific admin component.
                startActivityForResult(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                        .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent), REQUEST_CODE);
            } catch (Throwable inner) {
                inner.getMessage();
            }
        }
    }

    /**
     * This uses the same action test as onResume(). It touches only gestures whose current value
     * needs a service that is still off. A null saved value becomes "0".
     */
    public final void restoreSavedPreferenceValues() {
        if (!AccessibilityUtils.isAccessibilityEnabled(this.context)) {
            if (singleTapPref != null && (singleTapPref.getValue().equals("1")
                    || singleTapPref.getValue().equals("5")
                    || (singleTapPref.getValue().equals("9") && Build.VERSION.SDK_INT < Build.VERSION_CODES.N))) {
                if (singleTapPref != null) {
                    // For example: accessibility off, single tap "1", saved value "3". Single tap
                    // becomes "3". With no saved value it becomes "0".
                    singleTapPref.setValue(singleTapSavedValue == null ? "0" : singleTapSavedValue);
                }
            }
            if (doubleTapPref != null && (doubleTapPref.getValue().equals("1")
                    || doubleTapPref.getValue().equals("5")
                    || (doubleTapPref.getValue().equals("9") && Build.VERSION.SDK_INT < Build.VERSION_CODES.N))) {
                if (doubleTapPref != null) {
                    doubleTapPref.setValue(doubleTapSavedValue == null ? "0" : doubleTapSavedValue);
                }
            }
            if (longPressPref != null && (longPressPref.getValue().equals("1")
                    || longPressPref.getValue().equals("5")
                    || (longPressPref.getValue().equals("9") && Build.VERSION.SDK_INT < Build.VERSION_CODES.N))) {
                if (longPressPref != null) {
                    longPressPref.setValue(longPressSavedValue == null ? "0" : longPressSavedValue);
                }
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // PreferenceFragmentCompat calls this during onCreate, so the keys looked up in
        // onViewCreated already exist.
        addPreferencesFromResource(com.solteno.assistivetouch.R.xml.settings);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences p, String key) {
        // A null key or store is ignored. Any exception inside, such as doubleTapPref still being
        // null before onViewCreated, is swallowed at the end.
        if (key != null && p != null) {
            try {
                switch (key) {
                    case "show_popup_menu_immediately": {
                        // Double tap is enabled exactly when the popup flag is off. The comparison
                        // avoids a needless setEnabled call.
                        boolean enabled = !p.getBoolean(key, false);
                        if (doubleTapPref.isEnabled() != enabled) {
                            doubleTapPref.setEnabled(enabled);
                        }
                    }
                    break;

                    case "single_tap":
                    case "double_tap":
                    case "long_press": {
                        // Reads the new value straight from the store, with "0" when it is absent,
                        // so one case serves all three gesture keys.
                        String value = p.getString(key, "0");
                        if (value.equals("1")
                                || value.equals("5")
                                || (value.equals("9") && Build.VERSION.SDK_INT < Build.VERSION_CODES.N)) {
                            // if Accessibility is not granted, show Accessibility dialog
                            if (!AccessibilityUtils.isAccessibilityEnabled(this.context)) {
                                showAccessibilityDialog();
                                // The return skips the "7" and "8" checks. The value stays stored
                                // until onResume() rolls it back.
                                return;
                            }
                        }
                        // When lockWithAccessibility is false, "7" needs device admin: the admin
                        // dialog shows if the policy service is missing or the admin is inactive,
                        // and the method returns in either case. When the flag is true,
                        // accessibility is needed instead. For example, long press set to "7",
                        // flag false and admin inactive lead to the device-admin dialog.
                        if (value.equals("7")) {
                            if (!AccessibilityUtils.lockWithAccessibility) {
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
                            // The boolean result is not used here; the method matters for the
                            // dialog it may show.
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
    public void onStart() {
        // It registers this fragment on the default shared preferences, so changes reach
        // onSharedPreferenceChanged.
        super.onStart();
        // The activity is stored here rather than earlier, so dialogs built before the first
        // onStart have no activity to inflate with.
        this.activity = (AppCompatActivity) getActivity();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        if (getView() != null) {
            RecyclerView recyclerView = getView().findViewById(android.R.id.list);
            if (recyclerView != null) {
                // Turning off nested scrolling stops the list from scrolling on its own inside an
                // enclosing scrolling parent.
                recyclerView.setNestedScrollingEnabled(false);
            }
        }
    }

    // open google paly store to download control center application or open in browser if devices
    // don't have google feature
    public final void openControlCenterStore() {
        // The market URI is tried first. If no app handles it, the web page for the same package
        // id opens. If that fails too, a short toast appears. NEW_TASK is required because the
        // start goes through the context, which may not be an activity.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solteno.controlcenter"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.solteno.controlcenter"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } catch (Throwable e) {
                Toast.makeText(context, com.solteno.assistivetouch.R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
