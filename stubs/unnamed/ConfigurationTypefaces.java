/*
 * Stand-in for the library helper that adjusts a typeface to the font weight adjustment of the
 * configuration (used by TextAppearanceConfig, which nothing in the app builds). Returns null when
 * there is nothing to adjust.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.fonts.FontStyle;
import android.os.Build;

public final class ConfigurationTypefaces {
    public static Typeface resolve(Configuration configuration, Typeface typeface) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && configuration.fontWeightAdjustment != Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED
                && configuration.fontWeightAdjustment != 0) {
            int weight = Math.min(Math.max(typeface.getWeight() + configuration.fontWeightAdjustment, FontStyle.FONT_WEIGHT_MIN), FontStyle.FONT_WEIGHT_MAX);
            return Typeface.create(typeface, weight, typeface.isItalic());
        }
        return null;
    }
}
