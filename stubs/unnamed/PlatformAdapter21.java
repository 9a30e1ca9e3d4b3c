/*
 * Stand-in for the ad network SDK's platform adapter for API 21 and up (chosen by AppComponents,
 * which nothing in the app loads).
 */
package unnamed;

public class PlatformAdapter21 extends PlatformAdapter {
}
