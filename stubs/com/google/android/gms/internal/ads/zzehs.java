/*
 * Stand-in for the ad network SDK's service router (built by AppComponents, which nothing in the
 * app loads). It keeps the two helpers it is given.
 */
package com.google.android.gms.internal.ads;

public class zzehs {
    public final zzehr first;
    public final zzcbl second;

    public zzehs(zzehr first, zzcbl second) {
        this.first = first;
        this.second = second;
    }
}
