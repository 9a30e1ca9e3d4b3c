/*
 * Stand-in for a helper of the ad SDK service router, an internal class of the ad network's SDK (built by AppComponents, which
 * nothing in the app loads). It holds nothing.
 */
package com.google.android.gms.internal.ads;

public class zzehr {
}
