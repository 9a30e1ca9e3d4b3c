/*
 * Stand-in for the ad network SDK's shortcut registry (built by AppComponents, which nothing in the app
 * loads). It holds nothing.
 */
package unnamed;

public class ShortcutRegistry {
}
