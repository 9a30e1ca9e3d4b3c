/*
 * Static wrapper that sets whether a job needs storage not to be low.
 */
package unnamed;

import android.app.job.JobInfo;

public final class JobBuilderHelper {
  public static void setStorageNotLowRequired(JobInfo.Builder builder, boolean isStorageNotLow) {
    builder.setRequiresStorageNotLow(isStorageNotLow);
  }
}
