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

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.solteno.assistivetouch.SettingsActivity;
import com.solteno.assistivetouch.SplashActivity;

import unnamed.ViewHelper;
import unnamed.HostActivity;
import unnamed.WriteSettingsOkListener;
import unnamed.RecyclerViewHelper;
import unnamed.WriteSettingsCancelListener;
import unnamed.AccessibilityUtils;

/**
 * Utility options screen. It handles language change, the clear-view toggle that needs
 * WRITE_SETTINGS permission, and info snackbars.
 */
public class UtilitySettingsFragment extends androidx.preference.d implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int DEFAULT_FLAG = 0;
    public Context context;
    public HostActivity activity;
    public SwitchPreference clearViewPref;

    @Override
    public void A(Context context) {
        super.A(context);
    }

    @Override
    public void B(Bundle savedInstanceState) {
        super.B(savedInstanceState);
        // Context is set only here. Until this runs, onSharedPreferenceChanged returns early.
        context = p();
    }

    @Override
    public View C(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.C(inflater, container, savedInstanceState);
    }

    @Override
    public void I() {
        C = true;
    }

    @Override
    public void K() {
        super.K();
        // On each pause, clear view stays checked only if it is enabled and WRITE_SETTINGS is
        // still granted. Denying the permission therefore unchecks it. Below API 23 the permission
        // does not exist, so nothing changes.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean showClearView = false;
            try {
                showClearView = context.getSharedPreferences(androidx.preference.f.b(context), 0)
                        .getBoolean("showClearView", false);
            } catch (Throwable ignored) {
            }
            // The item is read before M(). If the preference is missing, clearViewPref is null and
            // this throws.
            clearViewPref.y(showClearView && Settings.System.canWrite(context));
        }
    }

    @Override
    public void M(View view, Bundle savedInstanceState) {
        super.M(view, savedInstanceState);
        if (R != null) {
            clearViewPref = (SwitchPreference) R.a("showClearView");
            ListPreference changeLanguagePref = (ListPreference) R.a("changeLanguage");
            PreferenceCategory category = (PreferenceCategory) R.a("utilityCategory");
            SwitchPreference showOnEverythingPref = (SwitchPreference) R.a("show_on_everything");
            // This is the same key as clearViewPref. It is fetched again for removal from the
            // category.
            SwitchPreference showClearViewPref = (SwitchPreference) R.a("showClearView");

            changeLanguagePref.e = new Preference.d() {
                @Override
                public boolean a(Preference preference) {
                    if (activity instanceof SettingsActivity) {
                        ((SettingsActivity) activity).onLanguagePreferenceClick(null);
                    }
                    // Returning false lets the normal list-selection dialog still open after the
                    // activity callback.
                    return false;
                }
            };

            try {
                if (AccessibilityUtils.lockWithAccessibility) {
                    // With lockWithAccessibility set, the clear-view option is removed from the
                    // screen.
                    category.C(showClearViewPref);
                }
                if (Build.VERSION.SDK_INT >= 26) {
                    // The show-on-everything option is offered only below API 26 and is removed
                    // from API 26 on.
                    category.C(showOnEverythingPref);
                }
            } catch (Throwable t) {
                t.getMessage();
            }

        }
    }

    @Override
    public void y() {
        try {
            activity = n();
            R.g.b.e().registerOnSharedPreferenceChangeListener(this);

            if (E != null) {
                ViewHelper.prepareView(E);
                RecyclerView recyclerView = E.findViewById(android.R.id.list);
                RecyclerViewHelper.prepareList(recyclerView);
                if (recyclerView != null) {
                    recyclerView.setNestedScrollingEnabled(false);
                }
            }
        } catch (Throwable t) {
            t.getMessage();
        }
        C = true;
    }

    @Override
    public void b0() {
        a0(com.solteno.assistivetouch.R.xml.utility_settings);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes that arrive before B() has set the context are ignored.
        if (key == null || context == null) {
            return;
        }
        switch (key) {
            case "showClearView": {
                boolean showClearView = false;
                try {
                    showClearView = context.getSharedPreferences(androidx.preference.f.b(context), 0)
                            .getBoolean(key, false);
                } catch (Throwable ignored) {
                }
                if (showClearView) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!Settings.System.canWrite(context)) {
                            try {
                                // The dialog is built fresh on each enable, not cached, so
                                // repeated toggles can stack dialogs.
                                androidx.appcompat.app.d.a builder = new androidx.appcompat.app.d.a(n(), com.solteno.assistivetouch.R.style.MyAlertDialogStyle);
                                builder.a.n = false;
                                builder.e(com.solteno.assistivetouch.R.string.show_clear_view_title);
                                builder.b(com.solteno.assistivetouch.R.string.write_settings_permission_details);
                                builder.d(android.R.string.ok, new WriteSettingsOkListener(this));
                                builder.c(android.R.string.cancel, new WriteSettingsCancelListener(this, builder));
                                builder.a().show();
                            } catch (Throwable t) {
                                t.getMessage();
                            }
                        }
                    }
                }
            }
            break;

            case "changeLanguage": {
                if (n() != null) {
                    // Finishing the host and restarting from the splash screen applies the new
                    // language to every screen.
                    n().finish();
                    Z(new Intent(context, SplashActivity.class));
                }
            }
            break;

            case "show_popup_menu_immediately": {
                // This message appears only when the switch is turned on. It tells the user that
                // double tap is now disabled.
                if (sharedPreferences.getBoolean(key, false)) {
                    showSnackbar(n(), com.solteno.assistivetouch.R.string.disable_double_tap);
                }
            }
            break;

            case "show_notification": {
                showSnackbar(n(), com.solteno.assistivetouch.R.string.show_notification_content);
            }
            break;

            default:
                break;
        }
    }

    /**
     * A null activity or a missing content view makes this silently do nothing.
     */
    public final void showSnackbar(Activity activity, int resId) {
        try {
            View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            Snackbar snackbar = Snackbar.h(contentView, resId, Snackbar.LENGTH_LONG);
            // The snackbar background is tinted with the accent color.
            snackbar.i_2.setBackgroundResource(com.solteno.assistivetouch.R.color.colorAccent);
            snackbar.i();
        } catch (Throwable ignored) {
        }
    }
}
