/*
 * Stand-in for the ad network's ad request: carries nothing, as no ad network exists here.
 */
package unnamed;

public class AdRequest {

    public AdRequest(Builder builder) {
    }

    public static class Builder {
    }
}
