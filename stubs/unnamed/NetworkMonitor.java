/*
 * Stand-in for the ad network SDK's network monitor (built by AppComponents, which nothing in the app
 * loads). It holds nothing.
 */
package unnamed;

public class NetworkMonitor {
}
