/*
 * Stand-in for the ad network SDK's shared default settings (read by AppComponents, which nothing
 * in the app loads): one instance for all.
 */
package unnamed;

public class DefaultSettings {
    public static final DefaultSettings INSTANCE = new DefaultSettings();
}
