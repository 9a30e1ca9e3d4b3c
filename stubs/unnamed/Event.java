/*
 * Stand-in for an analytics event (used by EventDispatchRunnable, which nothing in the app runs).
 */
package unnamed;

public interface Event {
}
