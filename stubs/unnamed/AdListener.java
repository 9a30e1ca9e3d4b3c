/*
 * Stand-in for the ad network's banner listener (used by AdView, which nothing shows).
 */
package unnamed;

public abstract class AdListener {
}
