package unnamed;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

/**
 * A short vibration as touch feedback, run off the main thread: ticks of 10 ms, for example 2
 * ticks give 20 ms.
 */
public final class VibrateTask implements Runnable {
    public final View view;
    public final int ticks;

    public VibrateTask(View view, int ticks) {
        this.view = view;
        this.ticks = ticks;
    }

    @Override
    public void run() {
        try {
            Vibrator vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(ticks * 10L);
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }
}
