/*
 * Stand-in for the analytics library's component host (handed to DelayedTask, Uploader and
 * EventHandler, which nothing in the app runs): it holds the logger, and its static check refuses
 * a component that was never created.
 */
package unnamed;

public class Preconditions {
    public final Logger logger;

    public Preconditions(Logger logger) {
        this.logger = logger;
    }

    public static void checkInitialized(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
