/*
 * Stand-in for the ad network SDK's platform adapter for API 24 and up (chosen by AppComponents,
 * which nothing in the app loads).
 */
package unnamed;

public class PlatformAdapter24 extends PlatformAdapter {
}
