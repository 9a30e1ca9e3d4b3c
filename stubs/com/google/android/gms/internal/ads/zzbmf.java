/*
 * Stand-in for the ad network SDK's custom-tab callback (implemented by CustomTabLauncher, which
 * nothing in the app calls).
 */
package com.google.android.gms.internal.ads;

public interface zzbmf {
    void zza();
}
