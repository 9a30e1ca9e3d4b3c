/*
 * Counts calls to show in rating_dialog_starts and opens RatingActivity when the count reaches
 * number_show_rate_dialog, then stores 0 again. With the default of 3 the counter goes 1, then 2,
 * and the third call asks and stores 0.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solteno.activity.RatingActivity;

/**
 * Asks for a rating on the rating screen every number_show_rate_dialog starts of the overlay
 * (that screen's "later" moves the mark on), never once "not_show_exit_dialog" is set there.
 */
public final class RatingDialog {

    public interface OnRatingActionListener {}

    public final Context context;
    public final SettingsStore preferences;
    public OnRatingActionListener listener;

    public RatingDialog(Context context) {
        this.context = context;
        this.preferences = PreferenceProvider.get(context);
    }

    public void setOnRatingActionListener(OnRatingActionListener listener) {
        this.listener = listener;
    }

    public void show() {
        try {
            if (preferences.getBoolean("not_show_exit_dialog", false)) {
                return;
            }
            int starts = preferences.getInt("rating_dialog_starts", 0) + 1;
            boolean ask = starts >= preferences.getInt("number_show_rate_dialog", 3);
            SharedPreferences.Editor editor = preferences.edit();
            // The reset is saved before the start, so a start that fails still begins a new count.
            editor.putInt("rating_dialog_starts", ask ? 0 : starts);
            editor.apply();
            if (ask) {
                Intent intent = new Intent(context, RatingActivity.class);
                // Needed because the context may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }
}
