/*
 * Inflates the brightness panel, seeds its bar and switch from the current system settings, then
 * writes each user change straight back to those settings. Dragging the bar first unchecks the
 * switch; if it was on, that fires onCheckedChanged, which stores manual mode before the new level
 * is stored. A write that throws is swallowed and the control keeps its new position. The back
 * button only passes this panel's layout id to the listener the host set.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.solteno.assistivetouch.R;

/**
 * The brightness panel of the popup: a bar for the screen brightness (0..255) and a switch for
 * automatic brightness, both written to the system settings (the popup checks the permission).
 */
public final class BrightnessView extends FrameLayout implements SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Receives the layout id of the panel whose back button was pressed.
     */
    public interface PreviousPressListener {
        void onPreviousPressed(int layoutId);
    }

    public final Animation animation;
    public final SeekBar seekBar;
    public final CompoundButton autoSwitch;
    public PreviousPressListener previousPressListener;

    public BrightnessView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.brightness_view, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animation = AnimationUtils.loadAnimation(context, R.anim.zoom_in_fast);
        seekBar = findViewById(R.id.brightness_seekbar);
        autoSwitch = findViewById(R.id.brightness_auto);
        // 128 is used only when the setting has never been stored.
        seekBar.setProgress(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128));
        autoSwitch.setChecked(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Listeners go on only after seeding, so setting the initial values does not write them
        // back to the system.
        seekBar.setOnSeekBarChangeListener(this);
        autoSwitch.setOnCheckedChangeListener(this);
        // The sun icon answers a tap with the panel's zoom.
        findViewById(R.id.brightness_icon).setOnClickListener(new AnimatedClickListener(this));
        findViewById(R.id.previous_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the back button does nothing.
                if (previousPressListener != null) {
                    previousPressListener.onPreviousPressed(R.id.brightness_layout);
                }
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags are written; setProgress calls from code also land here with fromUser
        // false.
        if (!fromUser) {
            return;
        }
        try {
            // Moving the bar means a chosen level, so automatic brightness goes off.
            autoSwitch.setChecked(false);
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        try {
            // Runs both for a tap on the switch and for the uncheck done in onProgressChanged.
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    checked ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    public void setOnPreviousPressListener(PreviousPressListener listener) {
        this.previousPressListener = listener;
    }
}
