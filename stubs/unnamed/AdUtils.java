/*
 * Stand-in for the ad network's argument check: an ad may be null here, as none ever loads.
 */
package unnamed;

public final class AdUtils {

    private AdUtils() {
    }

    public static void check(Object ad) {
    }
}
