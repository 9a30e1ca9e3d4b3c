/*
 * Stand-in for the analytics library's uploader (used by DelayedUploadTask, which nothing in the
 * app runs): its host, the delegate that starts an upload, and the state check before one.
 */
package unnamed;

public abstract class Uploader {
    public final Preconditions host;
    public final Delegate delegate;

    public Uploader(Preconditions host, Delegate delegate) {
        this.host = host;
        this.delegate = delegate;
    }

    public abstract void checkState();

    public interface Delegate {
        void startUpload();
    }
}
