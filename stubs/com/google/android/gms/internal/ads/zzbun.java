/*
 * Stand-in for the ad SDK image loader, an internal class of the ad network's SDK (built by AppComponents, which
 * nothing in the app loads). It holds nothing.
 */
package com.google.android.gms.internal.ads;

public class zzbun {
}
