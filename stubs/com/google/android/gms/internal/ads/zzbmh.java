/*
 * Stand-in for the ad network SDK's custom-tab helper (used by CustomTabLauncher, which nothing
 * in the app calls): it gives the tab session and hears of the activity that opened the tab.
 */
package com.google.android.gms.internal.ads;

import android.app.Activity;

import androidx.browser.customtabs.CustomTabsSession;

public interface zzbmh {
    CustomTabsSession zza();

    void zzf(Activity activity);
}
