/*
 * Receives the interstitial ad's full-screen events for SettingsActivity. When the ad is
 * dismissed, it starts the activity's pendingIntent, if one is set, with the slide-in transition,
 * then asks for the next ad. A failed show only asks for the next ad, and clicks, impressions and
 * shown events are ignored.
 */
package com.solteno.assistivetouch;

import unnamed.AdShowError;
import unnamed.FullScreenCallback;

public final class AdCallback extends FullScreenCallback {

    private final SettingsActivity activity;

    public AdCallback(final SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAdDismissed() {
        if (activity.pendingIntent != null) {
            activity.startActivity(activity.pendingIntent);
            activity.overridePendingTransition(R.anim.right_to_left, R.anim.empty_anim);
        }
        activity.loadInterstitialAd();
    }

    @Override
    public final void onAdFailedToShow(final AdShowError error) {
        activity.loadInterstitialAd();
    }

    @Override
    public final void onAdClicked() {

    }

    @Override
    public final void onAdImpression() {

    }

    @Override
    public final void onAdShown() {

    }
}
