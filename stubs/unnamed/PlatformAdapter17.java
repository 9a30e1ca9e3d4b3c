/*
 * Stand-in for the ad network SDK's platform adapter for API 17 and up (chosen by AppComponents,
 * which nothing in the app loads).
 */
package unnamed;

public class PlatformAdapter17 extends PlatformAdapter {
}
