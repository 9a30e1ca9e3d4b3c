package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * The audio service the popup's volume and sound-mode actions work on.
 */
public final class VolumeController {
    public final Context context;
    public final AudioManager audioManager;

    public VolumeController(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
