package unnamed;

/**
 * The popup's touch feedback: the popup's vibrator, for one 20 ms tick.
 */
public final class FeedbackVibrationRunnable implements Runnable {
    public final PopupMenuView view;

    public FeedbackVibrationRunnable(PopupMenuView view) {
        this.view = view;
    }

    @Override
    public void run() {
        try {
            if (view.vibrator != null && view.vibrator.hasVibrator()) {
                view.vibrator.vibrate(20L);
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }
}
