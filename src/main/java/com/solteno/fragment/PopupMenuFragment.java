/*
 * Settings screen for the popup menu: the layout and color entries both open PopupMenuActivity,
 * and the blur entry is removed when blur is unsupported. onAttach stores the context for the
 * intents, onStart stores the host activity, and onViewCreated attaches the handlers and prunes
 * the blur entry. Each click goes through the host's ad flow when the host is a SettingsActivity
 * with an interstitialAd. Otherwise it starts the activity directly with a slide-in transition.
 */
package com.solteno.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.solteno.activity.PopupMenuActivity;
import com.solteno.assistivetouch.SettingsActivity;

import unnamed.AccessibilityUtils;
import androidx.appcompat.app.AppCompatActivity;

public class PopupMenuFragment extends PreferenceFragmentCompat
{
    public Context context;
    /**
     * Null until onStart; before that, clicks take the direct-start branch and skip the
     * transition.
     */
    public AppCompatActivity activity;
    public SwitchPreference blurScreenPreference;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        if (this.context == null) {
            this.context = this.getContext();
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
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
        // The XML must define popup_menu_category, popup_menu_layout, popup_menu_color and
        // blur_screen_behind, since onViewCreated uses each key.
        this.addPreferencesFromResource(com.solteno.assistivetouch.R.xml.popup_menu);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final PreferenceManager preferenceManager = this.getPreferenceManager();
        if (preferenceManager != null) {
            // Cast to PreferenceCategory, then held as the PreferenceGroup type that declares
            // removePreference; any other preference type under this key throws
            // ClassCastException.
            final PreferenceGroup category = (PreferenceCategory)preferenceManager.findPreference("popup_menu_category");
            preferenceManager.findPreference("popup_menu_layout").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public final boolean onPreferenceClick(final Preference preference) {
                    // Layout and color build the same intent with no extras, so both open the same
                    // screen.
                    final Intent intent = new Intent(PopupMenuFragment.this.context, PopupMenuActivity.class);
                    final AppCompatActivity activity = PopupMenuFragment.this.activity;
                    // The ad path needs a SettingsActivity host with a non-null interstitialAd;
                    // that branch neither starts the intent here nor applies the transition.
                    if (activity instanceof SettingsActivity && ((SettingsActivity) activity).interstitialAd != null) {
                        ((SettingsActivity) activity).showAdThenLaunch(intent);
                    }
                    else {
                        PopupMenuFragment.this.startActivity(intent);
                        final Activity host = PopupMenuFragment.this.activity;
                        if (host != null) {
                            host.overridePendingTransition(com.solteno.assistivetouch.R.anim.right_to_left, com.solteno.assistivetouch.R.anim.empty_anim);
                        }
                    }
                    // False reports the click as not handled.
                    return false;
                }
            });
            preferenceManager.findPreference("popup_menu_color").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public final boolean onPreferenceClick(final Preference preference) {
                    final Intent intent = new Intent(PopupMenuFragment.this.context, PopupMenuActivity.class);
                    final AppCompatActivity activity = PopupMenuFragment.this.activity;
                    // Same ad-or-direct rule as the layout entry.
                    if (activity instanceof SettingsActivity && ((SettingsActivity) activity).interstitialAd != null) {
                        ((SettingsActivity) activity).showAdThenLaunch(intent);
                    }
                    else {
                        PopupMenuFragment.this.startActivity(intent);
                        final Activity host = PopupMenuFragment.this.activity;
                        if (host != null) {
                            host.overridePendingTransition(com.solteno.assistivetouch.R.anim.right_to_left, com.solteno.assistivetouch.R.anim.empty_anim);
                        }
                    }
                    return false;
                }
            });
            this.blurScreenPreference = preferenceManager.findPreference("blur_screen_behind");
            // Checked on each view creation; when blur is supported the switch stays in the
            // category.
            if (!AccessibilityUtils.isBlurSupported()) {
                // When blur is unsupported, category must be non-null here or this call throws.
                category.removePreference(this.blurScreenPreference);
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The cast assumes an AppCompatActivity host; both click handlers read this field.
        this.activity = (AppCompatActivity)this.getActivity();
        if (this.getView() != null) {
            final RecyclerView list = this.getView().findViewById(android.R.id.list);
            if (list != null) {
                // Keeps the preference list out of nested scrolling, as on the other settings
                // screens.
                list.setNestedScrollingEnabled(false);
            }
        }
    }
}
