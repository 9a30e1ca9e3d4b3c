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

import unnamed.HostActivity;

/**
 * Settings screen whose size and color entries both open FloatingViewActivity.
 */
public class FloatingViewFragment extends PreferenceFragmentCompat
{
    /**
     * Set in onAttach and used to build launch intents; B only falls back to p() when it is still
     * null.
     */
    public Context context;
    public HostActivity activity;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final void B(final Bundle bundle) {
        super.B(bundle);
        if (this.context == null) {
            this.context = this.p();
        }
    }

    @Override
    public final View C(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return super.C(layoutInflater, viewGroup, bundle);
    }

    @Override
    public final void I() {
        this.C = true;
    }

    @Override
    public final void K() {
        super.K();
    }

    @Override
    public final void b0() {
        this.a0(com.solteno.assistivetouch.R.xml.floating_view);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final PreferenceManager r = this.R;
        if (r != null) {
            // Both entries send the same intent, so either one opens the same screen.
            r.a("floating_size").e = (Preference.OnPreferenceClickListener) new Preference.OnPreferenceClickListener() {
                public final boolean onPreferenceClick(final Preference preference) {
                    final Intent intent = new Intent(FloatingViewFragment.this.context, (Class) FloatingViewActivity.class);
                    final HostActivity activity = FloatingViewFragment.this.activity;
                    // The ad path is used only while an interstitial ad is loaded; otherwise the
                    // activity is started directly with the slide transition.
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
                    // Returning false leaves the preference's default click handling in place.
                    return false;
                }
            };
            r.a("floating_color").e = (Preference.OnPreferenceClickListener) new Preference.OnPreferenceClickListener() {
                public final boolean onPreferenceClick(final Preference preference) {
                    final Intent intent = new Intent(FloatingViewFragment.this.context, (Class) FloatingViewActivity.class);
                    final HostActivity activity = FloatingViewFragment.this.activity;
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
            };
        }
    }

    @Override
    public final void y() {
        // Flags the superclass call as made. activity is set here, so listeners that fire earlier
        // see null and skip the transition.
        this.C = true;
        this.activity = (HostActivity)this.n();
        if (this.E != null) {
            // 16908298 is android.R.id.list, the preference RecyclerView. Turning off nested
            // scrolling keeps it from fighting an enclosing scroll container.
            final RecyclerView list = (RecyclerView)this.E.findViewById(16908298);
            if (list != null) {
                list.setNestedScrollingEnabled(false);
            }
        }
    }
}
