/*
 * Settings screen whose control center entry either opens the separately installed control center
 * app, asks the user to update it, or asks the user to download it. onAttach and onCreate capture
 * the context and its PackageManager, onStart captures the host activity, and onViewCreated
 * attaches the click handler that reads both. The update and download dialogs are built on first
 * use and reused afterwards. Their body and OK button both route to openStore, which tries the
 * store app, then the web store page, then falls back to a toast.
 */
package com.solteno.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solteno.assistivetouch.SettingsActivity;

import androidx.appcompat.app.AppCompatActivity;

public class ControlCenterFragment extends PreferenceFragmentCompat
{
    /**
     * Context from onAttach; openStore uses it to start the store intents with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public Context context;
    /**
     * Host activity, null until onStart; the dialog builders and the post-launch transition read
     * it.
     */
    public AppCompatActivity activity;
    /**
     * Resolved in onCreate; the click handler queries it twice, once for presence and once for
     * versionCode.
     */
    public PackageManager packageManager;
    public AlertDialog updateDialog;
    public AlertDialog downloadDialog;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
        PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the context from onAttach; falls back to getContext() only when onAttach did not run
        // first.
        if (this.context == null) {
            this.context = this.getContext();
        }
        // Needs a non-null context; if neither onAttach nor getContext supplied one, this line
        // throws.
        this.packageManager = this.context.getPackageManager();
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Loads the preference tree that onViewCreated searches for the control_center_settings
        // key.
        this.addPreferencesFromResource(com.solteno.assistivetouch.R.xml.control_center);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final PreferenceManager preferenceManager = this.getPreferenceManager();
        if (preferenceManager != null) {
            // The key must exist in the control_center XML; a null result from findPreference
            // would throw on this line.
            preferenceManager.findPreference("control_center_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public final boolean onPreferenceClick(final Preference preference) {
                    final AppCompatActivity activity = ControlCenterFragment.this.activity;
                    // Called with no intent, and the checks below run right after it whatever it
                    // does.
                    if (activity instanceof SettingsActivity) {
                        ((SettingsActivity) activity).showAdThenLaunch(null);
                    }
                    // getPackageInfo throws NameNotFoundException when the package is absent; the
                    // empty catch leaves installed false, which leads to the download dialog.
                    boolean installed = false;
                    try {
                        installed = ControlCenterFragment.this.packageManager.getPackageInfo("com.solteno.controlcenter", 0).packageName.equals("com.solteno.controlcenter");
                    }
                    catch (Throwable t) {}
                    try {
                        if (installed) {
                            // Versions below 23 need an update; an unreadable version counts as current
                            boolean upToDate;
                            try {
                                // Example: versionCode 22 gives false and opens the update dialog,
                                // while 23 or higher launches the app.
                                upToDate = ControlCenterFragment.this.packageManager.getPackageInfo("com.solteno.controlcenter", 0).versionCode >= 23;
                            }
                            catch (Throwable t) {
                                upToDate = true;
                            }
                            if (upToDate) {
                                // Explicit component aimed at the app's main activity; the two
                                // boolean extras are passed as-is to that activity.
                                final Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.solteno.controlcenter", "com.solteno.controlcenter.MainActivity"));
                                intent.putExtra("hideLayoutIntro", true);
                                intent.putExtra("not_show_exit_dialog", true);
                                ControlCenterFragment.this.startActivity(intent);
                                // activity is set in onStart(); before that it is null and the
                                // slide transition is skipped.
                                final Activity host = ControlCenterFragment.this.activity;
                                if (host != null) {
                                    host.overridePendingTransition(com.solteno.assistivetouch.R.anim.right_to_left, com.solteno.assistivetouch.R.anim.empty_anim);
                                }
                            }
                            else {
                                ControlCenterFragment.this.showUpdateDialog();
                            }
                        }
                        else {
                            ControlCenterFragment.this.showDownloadDialog();
                        }
                    }
                    catch (Throwable t) {
                        // Any exception from starting the activity or building a dialog ends here,
                        // so nothing is shown and the click still returns false.
                        t.getMessage();
                    }
                    // False reports the click as not handled to the preference framework.
                    return false;
                }
            });
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The cast assumes the host is an AppCompatActivity; the click handler and both dialogs
        // depend on this field being set first.
        this.activity = (AppCompatActivity)this.getActivity();
        if (this.getView() != null) {
            // Stops the preference list from joining nested scrolling with any enclosing scroll
            // view.
            final RecyclerView list = this.getView().findViewById(android.R.id.list);
            if (list != null) {
                list.setNestedScrollingEnabled(false);
            }
        }
    }

    /**
     * The dialog is built once and cached in updateDialog; showDownloadDialog keeps its own.
     */
    public final void showUpdateDialog() {
        if (this.updateDialog == null) {
            // Relies on activity being set by onStart(); a call before that throws, which the
            // click handler catches.
            final View inflate = this.activity.getLayoutInflater().inflate(com.solteno.assistivetouch.R.layout.control_center_dialog, null);
            // Tapping anywhere on the inflated body, not only the OK button, opens the store.
            inflate.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    ControlCenterFragment.openStore(ControlCenterFragment.this);
                }
            });
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(com.solteno.assistivetouch.R.string.update);
            builder.setMessage(com.solteno.assistivetouch.R.string.update_control_center);
            builder.setView(inflate);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    ControlCenterFragment.openStore(ControlCenterFragment.this);
                }
            });
            // Cancel only cancels the dialog; the instance stays cached in updateDialog and is
            // shown again on the next call.
            builder.setNegativeButton(android.R.string.cancel, new CancelClickListener());
            this.updateDialog = builder.create();
        }
        // Later calls reuse this instance, so its title, message and listeners are fixed at first
        // build.
        this.updateDialog.show();
    }

    /**
     * Built once and cached in downloadDialog, apart from the update dialog.
     */
    public final void showDownloadDialog() {
        if (this.downloadDialog == null) {
            // A fresh inflation is needed because a single view can have only one parent, so the
            // two dialogs cannot share a body.
            final View inflate = this.activity.getLayoutInflater().inflate(com.solteno.assistivetouch.R.layout.control_center_dialog, null);
            inflate.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    ControlCenterFragment.openStore(ControlCenterFragment.this);
                }
            });
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(com.solteno.assistivetouch.R.string.download);
            builder.setMessage(com.solteno.assistivetouch.R.string.download_control_center);
            builder.setView(inflate);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    ControlCenterFragment.openStore(ControlCenterFragment.this);
                }
            });
            // The negative button uses DismissClickListener, which also cancels the dialog.
            builder.setNegativeButton(android.R.string.cancel, new DismissClickListener());
            this.downloadDialog = builder.create();
        }
        this.downloadDialog.show();
    }

    /**
     * Static helper that takes the fragment explicitly and reads only its context field.
     */
    public static void openStore(final ControlCenterFragment controlCenterFragment) {
        try {
            // First tries the market: scheme, which a store app on the device can handle.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solteno.controlcenter"));
            // NEW_TASK lets the start succeed when context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            controlCenterFragment.context.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            try {
                // Falls back to the web store page, which a browser can open.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.solteno.controlcenter"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                controlCenterFragment.context.startActivity(intent);
            }
            catch (Throwable t) {
                // Reached when even the web link cannot be started.
                Toast.makeText(controlCenterFragment.context, com.solteno.assistivetouch.R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
