/*
 * Settings screen for the floating button, whose size and color entries both open
 * FloatingViewActivity. onAttach stores the context used to build the intent, onStart stores the
 * host activity, and onViewCreated attaches the two click handlers. Each handler hands the intent
 * to the host's ad flow when the host is a SettingsActivity holding an interstitialAd, and
 * otherwise starts the activity directly with a slide-in transition.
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
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solteno.activity.FloatingViewActivity;
import com.solteno.assistivetouch.SettingsActivity;

import androidx.appcompat.app.AppCompatActivity;

public class FloatingViewFragment extends PreferenceFragmentCompat
{
    /**
     * Set in onAttach and used to build launch intents; onCreate only falls back to getContext()
     * when it is still null.
     */
    public Context context;
    /**
     * Host activity from onStart; while null, clicks take the direct-start branch.
     */
    public AppCompatActivity activity;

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
        // Must define floating_size and floating_color, which onViewCreated looks up by key; a
        // missing key makes findPreference return null and the next call throw.
        this.addPreferencesFromResource(com.solteno.assistivetouch.R.xml.floating_view);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final PreferenceManager preferenceManager = this.getPreferenceManager();
        if (preferenceManager != null) {
            preferenceManager.findPreference("floating_size").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public final boolean onPreferenceClick(final Preference preference) {
                    // Both entries build the same intent with no extras, so size and color open
                    // the same screen.
                    final Intent intent = new Intent(FloatingViewFragment.this.context, FloatingViewActivity.class);
                    final AppCompatActivity activity = FloatingViewFragment.this.activity;
                    // The ad path needs a SettingsActivity host with a non-null interstitialAd;
                    // this branch neither starts the intent itself nor applies the transition.
                    if (activity instanceof SettingsActivity && ((SettingsActivity) activity).interstitialAd != null) {
                        ((SettingsActivity) activity).showAdThenLaunch(intent);
                    }
                    else {
                        FloatingViewFragment.this.startActivity(intent);
                        final Activity host = FloatingViewFragment.this.activity;
                        if (host != null) {
                            // right_to_left animates the incoming screen and empty_anim is used
                            // for the outgoing one.
                            host.overridePendingTransition(com.solteno.assistivetouch.R.anim.right_to_left, com.solteno.assistivetouch.R.anim.empty_anim);
                        }
                    }
                    // False reports the click as not handled.
                    return false;
                }
            });
            preferenceManager.findPreference("floating_color").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public final boolean onPreferenceClick(final Preference preference) {
                    final Intent intent = new Intent(FloatingViewFragment.this.context, FloatingViewActivity.class);
                    final AppCompatActivity activity = FloatingViewFragment.this.activity;
                    // Same rule as the size entry: the ad flow only with a SettingsActivity host
                    // that has an interstitialAd.
                    if (activity instanceof SettingsActivity && ((SettingsActivity) activity).interstitialAd != null) {
                        ((SettingsActivity) activity).showAdThenLaunch(intent);
                    }
                    else {
                        FloatingViewFragment.this.startActivity(intent);
                        final Activity host = FloatingViewFragment.this.activity;
                        if (host != null) {
                            host.overridePendingTransition(com.solteno.assistivetouch.R.anim.right_to_left, com.solteno.assistivetouch.R.anim.empty_anim);
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public final void onStart() {
        // activity is set here, so listeners that fire earlier see null and skip the transition.
        super.onStart();
        // The cast assumes the host extends AppCompatActivity; any other host throws
        // ClassCastException here.
        this.activity = (AppCompatActivity)this.getActivity();
        if (this.getView() != null) {
            // android.R.id.list is the preference RecyclerView. Turning off nested
            // scrolling keeps it from fighting an enclosing scroll container.
            final RecyclerView list = this.getView().findViewById(android.R.id.list);
            if (list != null) {
                list.setNestedScrollingEnabled(false);
            }
        }
    }
}
