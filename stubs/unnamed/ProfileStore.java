/*
 * Stand-in for the ad network SDK's profile store (built by AppComponents, which nothing in the app
 * loads). It holds nothing.
 */
package unnamed;

public class ProfileStore {
}
