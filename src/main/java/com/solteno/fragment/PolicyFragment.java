/*
 * Settings screen for the privacy policy link and for turning off device admin. onCreate builds
 * the admin ComponentName for TurnOffReceiver and fetches DevicePolicyManager. onViewCreated
 * attaches the two click handlers and hides the admin entry when admin is inactive. onResume then
 * re-syncs that entry with isAdminActive each time the screen returns. The entry is held in
 * deviceAdminPreference so it can be re-added after removal from policyCategory.
 */
package com.solteno.fragment;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.solteno.receiver.TurnOffReceiver;

public class PolicyFragment extends PreferenceFragmentCompat
{
    public static final int FLAG_NONE = 0;

    public Context context;
    /**
     * The device_admin entry, added to or removed from policyCategory by onResume.
     */
    public Preference deviceAdminPreference;
    /**
     * Identifies the admin receiver passed to isAdminActive and removeActiveAdmin.
     */
    public ComponentName adminComponent;
    public DevicePolicyManager devicePolicyManager;
    /**
     * Null until onViewCreated; onResume does nothing while it or deviceAdminPreference is null.
     */
    public PreferenceCategory policyCategory;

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
        // Both values depend on the context resolved just above, so they are built after the
        // fallback.
        this.adminComponent = new ComponentName(this.context, TurnOffReceiver.class);
        this.devicePolicyManager = (DevicePolicyManager)this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Skips the sync on resumes where the preferences were not found, for example when a key
        // is absent from the XML.
        if (this.policyCategory != null && this.deviceAdminPreference != null) {
            // devicePolicyManager comes from onCreate and is assumed non-null here.
            final boolean admin = this.devicePolicyManager.isAdminActive(this.adminComponent);
            // Example: admin was activated elsewhere while the screen was away; on return
            // isAdminActive is true and the entry is put back.
            if (admin) {
                policyCategory.addPreference(this.deviceAdminPreference);
            }
            else {
                policyCategory.removePreference(this.deviceAdminPreference);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.addPreferencesFromResource(com.solteno.assistivetouch.R.xml.policy_settings);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final PreferenceManager preferenceManager = this.getPreferenceManager();
        if (preferenceManager != null) {
            // Stored for onResume; a null result here turns off all device-admin handling.
            this.policyCategory = preferenceManager.findPreference("policy_category");
            // A missing privacy_policy key makes findPreference return null and this line throw.
            preferenceManager.findPreference("privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public final boolean onPreferenceClick(final Preference preference) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/assistive-touch-policy.html"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PolicyFragment.this.startActivity(intent);
                    }
                    catch (Throwable t) {
                        // Any throwable from building or starting the intent, such as no app able
                        // to open the link, ends in this toast.
                        Toast.makeText(PolicyFragment.this.context, com.solteno.assistivetouch.R.string.application_not_found, Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
            });
            // The entry is kept in a field even when it is removed from the category, so onResume()
            // can add it back later.
            final Preference devicePreference = preferenceManager.findPreference("device_admin");
            this.deviceAdminPreference = devicePreference;
            if (this.policyCategory != null && devicePreference != null) {
                devicePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public final boolean onPreferenceClick(final Preference preference) {
                        final Activity activity;
                        try {
                            // removeActiveAdmin runs before getActivity, so a failure here skips
                            // both the lookup and the snackbar and returns false.
                            PolicyFragment.this.devicePolicyManager.removeActiveAdmin(PolicyFragment.this.adminComponent);
                            activity = PolicyFragment.this.getActivity();
                        }
                        catch (Throwable t) {
                            t.getMessage();
                            return false;
                        }
                        try {
                            // Deactivation has already happened by now; if the activity is null or
                            // the snackbar fails, the empty catch below drops only the message.
                            final Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), com.solteno.assistivetouch.R.string.deactivate_device_admin_success, Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(com.solteno.assistivetouch.R.color.colorAccent);
                            snackbar.show();
                        }
                        catch (Throwable t) {}
                        // Returns false on both paths, reporting the click as not handled.
                        return false;
                    }
                });
                // Hides the entry at first display when admin is inactive. It is not removed right
                // after deactivation but on the next onResume() call.
                if (!this.devicePolicyManager.isAdminActive(this.adminComponent)) {
                    this.policyCategory.removePreference(this.deviceAdminPreference);
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.getView() != null) {
            // Same list setup as the other settings screens: nested scrolling is turned off on the
            // preference RecyclerView.
            final RecyclerView list = this.getView().findViewById(android.R.id.list);
            if (list != null) {
                list.setNestedScrollingEnabled(false);
            }
        }
    }
}
