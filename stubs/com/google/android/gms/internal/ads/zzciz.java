/*
 * Stand-in for the ad network SDK's logger (used by AdView, which nothing shows): errors go to
 * the Android log.
 */
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class zzciz {
    public static void zzh(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
