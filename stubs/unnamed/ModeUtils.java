/*
 * Stand-in for the library's helper that turns a mode value (1, 2, ...) into its index (0, 1, ...),
 * used by CircleLoaderDrawable, which nothing in the app draws.
 */
package unnamed;

public final class ModeUtils {
    public static int getIndex(int mode) {
        return mode - 1;
    }
}
