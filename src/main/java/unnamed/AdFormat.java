/*
 * Enumerates ad formats; every constant except UNKNOWN carries the RecentlyNonNull annotation.
 */
package unnamed;

import androidx.annotation.RecentlyNonNull;

public enum AdFormat {
    @RecentlyNonNull
    BANNER,
    @RecentlyNonNull
    INTERSTITIAL,
    @RecentlyNonNull
    REWARDED,
    @RecentlyNonNull
    REWARDED_INTERSTITIAL,
    @RecentlyNonNull
    NATIVE,
    UNKNOWN
}
