/*
 * Inflates the panel and adds one radio button per entry of TIME_OUTS, checking the one equal to
 * the current system screen time-out. The change listener is attached only after that check, so
 * building the panel never writes the setting back. Each later choice writes its tagged value to
 * SCREEN_OFF_TIMEOUT.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solteno.assistivetouch.R;

/**
 * The screen time-out panel of the popup: one choice per time-out, the current one checked, a
 * choice written to the system settings at once.
 */
public final class TimeOutView extends FrameLayout implements RadioGroup.OnCheckedChangeListener {

    public interface PreviousPressListener {
        void onPreviousPressed(int layoutId);
    }

    /**
     * Time-outs in milliseconds, from 15 seconds to 10 minutes, in the order the buttons appear.
     */
    public static final int[] TIME_OUTS = {15000, 30000, 60000, 120000, 300000, 600000};

    public final RadioGroup group;
    public PreviousPressListener previousPressListener;

    public TimeOutView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.time_out_view, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        group = findViewById(R.id.time_out_group);
        // 30000 is used when the setting is missing; a current value that is not in TIME_OUTS
        // leaves every button unchecked.
        int current = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        for (int timeOut : TIME_OUTS) {
            RadioButton button = new RadioButton(context);
            // Fresh ids let group.check and onCheckedChanged tell the generated buttons apart.
            button.setId(View.generateViewId());
            // The tag carries the time-out as an Integer, which is read back when the button is
            // checked.
            button.setTag(timeOut);
            button.setTextColor(0xFFFFFFFF);
            // Under a minute the label is in seconds (15000 gives 15); otherwise it is in minutes
            // with plural text (60000 gives 1, 120000 gives 2).
            button.setText(timeOut < 60000
                    ? context.getString(R.string.time_out_seconds, timeOut / 1000)
                    : context.getResources().getQuantityString(R.plurals.time_out_minutes, timeOut / 60000, timeOut / 60000));
            group.addView(button);
            if (timeOut == current) {
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener(this);
        findViewById(R.id.previous_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (previousPressListener != null) {
                    previousPressListener.onPreviousPressed(R.id.time_out_layout);
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        View button = radioGroup.findViewById(checkedId);
        // A cleared group reports View.NO_ID, which finds no view.
        if (button == null) {
            return;
        }
        try {
            // Writing needs the permission to modify system settings; when the write throws, the
            // failure is ignored.
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, (Integer) button.getTag());
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    public void setOnPreviousPressListener(PreviousPressListener listener) {
        this.previousPressListener = listener;
    }
}
