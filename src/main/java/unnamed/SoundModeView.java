/*
 * Inflates the panel, then walks the direct children of devices_layout. Each LinearLayout child is
 * a slot whose tag is its action id, with an icon at index 0 and a label at index 1, both filled
 * from AccessibilityUtils by that id. A tap on a slot goes to the action listener, and the back
 * button goes to the previous-press listener. The two value setters let the host refresh the
 * sound-mode and rotation icons.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solteno.assistivetouch.R;
import com.solteno.customui.ImageViewState;

/**
 * The sound and rotation panel of the popup: slots for sound mode, auto-rotate, volume up and
 * volume down, each tagged with its popup action id and run by the popup's performAction.
 */
public final class SoundModeView extends FrameLayout implements View.OnClickListener {

    public interface PreviousPressListener {
        void onPreviousPressed(int layoutId);
    }

    public interface ActionClickListener {
        void performAction(View view, int actionId, boolean fromMenu);
    }

    public final ViewGroup devicesLayout;
    public ActionClickListener actionClickListener;
    public PreviousPressListener previousPressListener;

    public SoundModeView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sound_mode_view, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        devicesLayout = findViewById(R.id.devices_layout);
        for (int i = 0; i < devicesLayout.getChildCount(); i++) {
            View child = devicesLayout.getChildAt(i);
            // Children that are not LinearLayouts are skipped; a LinearLayout without a numeric
            // tag makes parseInt throw, and the panel fails to build.
            if (child instanceof LinearLayout) {
                int actionId = Integer.parseInt(child.getTag().toString());
                ((ImageViewState) ((LinearLayout) child).getChildAt(0)).setImageResource(AccessibilityUtils.iconIds.get(actionId));
                ((TextView) ((LinearLayout) child).getChildAt(1)).setText(AccessibilityUtils.labelIds.get(actionId));
                child.setOnClickListener(this);
            }
        }
        findViewById(R.id.previous_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (previousPressListener != null) {
                    // Reports devices_layout as the panel being left.
                    previousPressListener.onPreviousPressed(R.id.devices_layout);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The action id is read from the tapped slot's tag on each tap, so the tag set in the
        // layout is the only link between a slot and its action.
        if (actionClickListener != null) {
            actionClickListener.performAction(view, Integer.parseInt(view.getTag().toString()), false);
        }
    }

    /**
     * Ringer modes 0 silent, 1 vibrate and 2 normal show the do-not-disturb, vibration and sound
     * icons, as in the popup's own sound-mode slot.
     */
    public void setSoundModeValue(int soundMode) {
        int[] icons = {R.drawable.ic_do_not_disturb, R.drawable.ic_vibration, R.drawable.ic_sound_mode};
        // Any other value, such as -1, leaves the current icon unchanged.
        if (soundMode >= 0 && soundMode < icons.length) {
            ((ImageViewState) findViewById(R.id.sound_mode_icon)).setImageResource(icons[soundMode]);
        }
    }

    public void setRotateValue(boolean enabled) {
        ((ImageViewState) findViewById(R.id.rotation_icon)).setImageViewState(enabled);
    }

    public void setOnActionClickListener(ActionClickListener listener) {
        this.actionClickListener = listener;
    }

    public void setOnPreviousPressListener(PreviousPressListener listener) {
        this.previousPressListener = listener;
    }
}
