/*
 * Stand-in for the ad network's full-screen content callback (see AdCallback).
 */
package unnamed;

public abstract class FullScreenCallback {

    public void onAdDismissed() {
    }

    public void onAdFailedToShow(AdShowError error) {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdShown() {
    }
}
