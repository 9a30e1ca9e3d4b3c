/*
 * Shows the utility settings screen and reacts to changes to its keys. onViewCreated wires the
 * language item and removes items by flag and API level. onStart registers for shared-preference
 * changes until onStop. On change, the fragment asks for write-settings permission when
 * showClearView is switched on, restarts through SplashActivity on a language change, or shows a
 * snackbar. onPause leaves the clear-view switch checked only if both the stored flag and the
 * write permission allow it.
 */
package com.solteno.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.solteno.assistivetouch.SettingsActivity;
import com.solteno.assistivetouch.SplashActivity;

import unnamed.ViewHelper;
import unnamed.WriteSettingsOkListener;
import unnamed.RecyclerViewHelper;
import unnamed.WriteSettingsCancelListener;
import unnamed.AccessibilityUtils;

public class UtilitySettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Set only in onCreate; onAttach does not store it, and the change listener ignores events
     * while it is null.
     */
    public Context context;
    /**
     * Set in onStart; the language click handler calls into it only when it is a SettingsActivity.
     */
    public AppCompatActivity activity;
    /**
     * Found in onViewCreated and read in onPause to sync the switch with the stored flag and
     * permission.
     */
    public SwitchPreference clearViewPref;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Settings.System.canWrite exists from API 23 (M), hence the guard. For example, a stored
        // flag of true with write permission denied leaves the switch unchecked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean showClearView = false;
            try {
                showClearView = context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                        .getBoolean("showClearView", false);
            } catch (Throwable ignored) {
            }
            // The item is read in onViewCreated(). If the preference is missing, clearViewPref is
            // null and this throws.
            clearViewPref.setChecked(showClearView && Settings.System.canWrite(context));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getPreferenceManager() != null) {
            // showClearViewPref below looks up the same key, so both names refer to one preference
            // object.
            clearViewPref = findPreference("showClearView");
            ListPreference changeLanguagePref = findPreference("changeLanguage");
            PreferenceCategory category = findPreference("utilityCategory");
            SwitchPreference showOnEverythingPref = findPreference("show_on_everything");
            SwitchPreference showClearViewPref = findPreference("showClearView");

            // Returning false lets the list preference go on with its normal click handling after
            // the activity's handler runs.
            changeLanguagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (activity instanceof SettingsActivity) {
                        ((SettingsActivity) activity).onLanguagePreferenceClick(null);
                    }
                    return false;
                }
            });

            try {
                // Both removals share one try, so if the first throws, the second is skipped. When
                // lockWithAccessibility is set, the clear-view switch is removed; from Oreo on,
                // show_on_everything is removed.
                if (AccessibilityUtils.lockWithAccessibility) {
                    category.removePreference(showClearViewPref);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    category.removePreference(showOnEverythingPref);
                }
            } catch (Throwable t) {
                t.getMessage();
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // All of onStart sits in one try, so an early failure also skips listener registration.
        try {
            activity = (AppCompatActivity) getActivity();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

            if (getView() != null) {
                // The helpers run on the root view and on the list before nested scrolling is
                // turned off.
                ViewHelper.prepareView(getView());
                RecyclerView recyclerView = getView().findViewById(android.R.id.list);
                RecyclerViewHelper.applyDefaults(recyclerView);
                if (recyclerView != null) {
                    recyclerView.setNestedScrollingEnabled(false);
                }
            }
        } catch (Throwable t) {
            t.getMessage();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart registers it again.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates the utility settings XML; it runs during onCreate, so onViewCreated can find
        // the keys.
        addPreferencesFromResource(com.solteno.assistivetouch.R.xml.utility_settings);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes that arrive before onCreate() has set the context are ignored.
        if (key == null || context == null) {
            return;
        }
        switch (key) {
            // Re-reads the flag from the default file by name rather than from the passed store.
            // Only switching it on does anything, and the permission dialog appears only on M and
            // later when writing is not yet allowed.
            case "showClearView": {
                boolean showClearView = false;
                try {
                    showClearView = context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                            .getBoolean(key, false);
                } catch (Throwable ignored) {
                }
                if (showClearView) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(context)) {
                            try {
                                // A new non-cancelable dialog is built on each change. The OK and
                                // Cancel listeners get this fragment, and Cancel also gets the
                                // builder.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.solteno.assistivetouch.R.style.MyAlertDialogStyle);
                                builder.setCancelable(false);
                                builder.setTitle(com.solteno.assistivetouch.R.string.show_clear_view_title);
                                builder.setMessage(com.solteno.assistivetouch.R.string.write_settings_permission_details);
                                builder.setPositiveButton(android.R.string.ok, new WriteSettingsOkListener(this));
                                builder.setNegativeButton(android.R.string.cancel, new WriteSettingsCancelListener(this, builder));
                                builder.create().show();
                            } catch (Throwable t) {
                                t.getMessage();
                            }
                        }
                    }
                }
            }
            break;

            case "changeLanguage": {
                if (getActivity() != null) {
                    // Finishing the current activity and opening SplashActivity rebuilds the app's
                    // screens from the start after a language change.
                    getActivity().finish();
                    startActivity(new Intent(context, SplashActivity.class));
                }
            }
            break;

            case "show_popup_menu_immediately": {
                // The snackbar appears only when the popup flag turns on, not when it turns off.
                if (sharedPreferences.getBoolean(key, false)) {
                    showSnackbar(getActivity(), com.solteno.assistivetouch.R.string.disable_double_tap);
                }
            }
            break;

            case "show_notification": {
                // Shown on every change to this key, whichever way it goes.
                showSnackbar(getActivity(), com.solteno.assistivetouch.R.string.show_notification_content);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Attaches a long snackbar with an accent background to the activity's content view. Any
     * failure, such as a null activity after detach, is swallowed and nothing shows.
     */
    public final void showSnackbar(Activity activity, int resId) {
        try {
            View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            Snackbar snackbar = Snackbar.make(contentView, resId, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundResource(com.solteno.assistivetouch.R.color.colorAccent);
            snackbar.show();
        } catch (Throwable ignored) {
        }
    }
}
