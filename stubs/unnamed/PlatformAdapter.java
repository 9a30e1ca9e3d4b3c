/*
 * Stand-in for the ad network SDK's platform adapter for API levels below 17 (built by AppComponents, which nothing in the app
 * loads). It holds nothing.
 */
package unnamed;

public class PlatformAdapter {
}
