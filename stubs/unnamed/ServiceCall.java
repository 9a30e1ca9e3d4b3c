/*
 * Stand-in for the bound analytics service (used by EventDispatchRunnable, which nothing in the app runs).
 */
package unnamed;

public interface ServiceCall {
}
