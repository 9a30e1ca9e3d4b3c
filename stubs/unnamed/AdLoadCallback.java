/*
 * Stand-in for the ad network's load callback of an interstitial ad.
 */
package unnamed;

public abstract class AdLoadCallback {

    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(AdLoadError error) {
    }
}
