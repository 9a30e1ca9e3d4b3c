package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A launchable app in the favourite apps list: its label, its icon and its package (the key a
 * favourite slot stores).
 */
public final class AppEntry {
    public final CharSequence name;
    public final Drawable icon;
    public final String key;

    public AppEntry(CharSequence name, Drawable icon, String key) {
        this.name = name;
        this.icon = icon;
        this.key = key;
    }
}
