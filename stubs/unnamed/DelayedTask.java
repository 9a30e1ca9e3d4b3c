/*
 * Stand-in for the analytics library's delayed task base (extended by DelayedUploadTask, which
 * nothing in the app runs): it keeps its host; each subclass says what the task does.
 */
package unnamed;

public abstract class DelayedTask {
    public final Preconditions host;

    public DelayedTask(Preconditions host) {
        this.host = host;
    }

    public abstract void runTask();
}
