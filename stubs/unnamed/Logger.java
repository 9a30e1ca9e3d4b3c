/*
 * Stand-in for the analytics library's logger (used by DelayedUploadTask and
 * EventDispatchRunnable, which nothing in the app runs): progress and failure messages go to the
 * Android log under one tag.
 */
package unnamed;

import android.util.Log;

public class Logger {
    public final Channel progressLog;
    public final Channel failureLog;

    public Logger(String tag) {
        progressLog = new Channel(Log.VERBOSE, tag);
        failureLog = new Channel(Log.ERROR, tag);
    }

    public static final class Channel {
        public final int priority;
        public final String tag;

        public Channel(int priority, String tag) {
            this.priority = priority;
            this.tag = tag;
        }

        public void log(String message) {
            Log.println(priority, tag, message);
        }
    }
}
