/*
 * Stand-in for the library session that prepares and dispatches requests (used by
 * DeferredDispatchRunnable, which nothing in the app runs). The static dispatch is the accessor
 * through which the runnable reaches the session's own dispatch.
 */
package unnamed;

public abstract class SessionHost {
    public abstract void prepare(Request request);

    public abstract void dispatchRequest(Request request, int attempt, long delayMillis, boolean retry, boolean force);

    public static void dispatch(SessionHost host, Request request, int attempt, long delayMillis, boolean retry, boolean force) {
        host.dispatchRequest(request, attempt, delayMillis, retry, force);
    }
}
