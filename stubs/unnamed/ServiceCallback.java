/*
 * Stand-in for the callback an analytics event is sent with (used by EventDispatchRunnable, which nothing in the app runs).
 */
package unnamed;

public interface ServiceCallback {
}
