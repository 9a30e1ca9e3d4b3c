/*
 * Stand-in for the ad network SDK's platform adapter for API 19 and up (chosen by AppComponents,
 * which nothing in the app loads).
 */
package unnamed;

public class PlatformAdapter19 extends PlatformAdapter {
}
