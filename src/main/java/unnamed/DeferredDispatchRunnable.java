/*
 * Holds a request together with its dispatch arguments. When run, it calls the owner's prepare on
 * the request first, then SessionHost.dispatch with the stored attempt, delay and force values and
 * false in the fifth position.
 */
package unnamed;

public final class DeferredDispatchRunnable implements Runnable {
    public final SessionHost owner;
    public final Request request;
    public final int attempt;
    public final long delayMillis;
    public final boolean force;

    public DeferredDispatchRunnable(SessionHost sessionHost, Request request, int attempt, long delayMillis, boolean force) {
        this.owner = sessionHost;
        this.request = request;
        this.attempt = attempt;
        this.delayMillis = delayMillis;
        this.force = force;
    }

    @Override
    public final void run() {
        this.owner.prepare(this.request);
        SessionHost.dispatch(this.owner, this.request, this.attempt, this.delayMillis, false, this.force);
    }
}
