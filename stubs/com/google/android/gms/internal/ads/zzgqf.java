/*
 * Stand-in for the ad network SDK's custom-tab package lookup (used by CustomTabLauncher, which
 * nothing in the app calls): the package of the browser that serves custom tabs, or null.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

public final class zzgqf {
    public static String zza(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}
