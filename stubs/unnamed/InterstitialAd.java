/*
 * Stand-in for the ad network's interstitial ad. No ad network exists here: load() always ends in
 * onAdFailedToLoad, so no InterstitialAd is ever handed to the app.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {

    private FullScreenCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback callback) {
        callback.onAdFailedToLoad(new AdLoadError(3, "No fill: no ad network in this build"));
    }

    public void setFullScreenContentCallback(FullScreenCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdFailedToShow(new AdShowError(0, "No ad to show"));
        }
    }
}
