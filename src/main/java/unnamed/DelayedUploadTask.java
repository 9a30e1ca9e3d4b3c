/*
 * A DelayedTask that, when run, checks the uploader's state, requires the host logger to be
 * initialized, logs that the upload is starting, and asks the uploader's delegate to begin the
 * upload.
 */
package unnamed;

public final class DelayedUploadTask extends DelayedTask {
    public final Uploader uploader;

    public DelayedUploadTask(Uploader uploader, Preconditions preconditions) {
        super(preconditions);
        this.uploader = uploader;
    }

    @Override
    public final void runTask() {
        uploader.checkState();
        Logger logger = uploader.host.logger;
        Preconditions.checkInitialized(logger);
        logger.progressLog.log("Starting upload from DelayedRunnable");
        uploader.delegate.startUpload();
    }
}
