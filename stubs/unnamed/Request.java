/*
 * Stand-in for the library request that SessionHost prepares and dispatches (used by
 * DeferredDispatchRunnable, which nothing in the app runs).
 */
package unnamed;

public interface Request {
}
