/*
 * Static one-line forwards to platform setters: tinting an Icon, setting the media URI on a
 * MediaDescription builder, and choosing whether a StaticLayout builder includes font padding.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Icon;
import android.media.MediaDescription;
import android.net.Uri;
import android.text.StaticLayout;

public final class BuilderCompat {
    public static void setIconTint(Icon icon, ColorStateList colorStateList) {
        icon.setTintList(colorStateList);
    }

    public static void setMediaUri(MediaDescription.Builder builder, Uri uri) {
        builder.setMediaUri(uri);
    }

    public static void setIncludePad(StaticLayout.Builder builder, boolean includePad) {
        builder.setIncludePad(includePad);
    }
}
