/*
 * Stand-in for the library's font callback that TextAppearanceConfig.applyFontAsync hands to
 * loadFont (nothing in the app calls it): a loaded font is applied to the paint, then the result
 * goes on to the caller's callback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class FontCallbackAdapter extends TextAppearanceFontCallback {
    public final TextAppearanceConfig config;
    public final Context context;
    public final TextPaint textPaint;
    public final TextAppearanceFontCallback callback;

    public FontCallbackAdapter(TextAppearanceConfig config, Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
        this.config = config;
        this.context = context;
        this.textPaint = textPaint;
        this.callback = callback;
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        config.applyToPaint(context, textPaint, typeface);
        callback.onFontRetrieved(typeface, fontResolvedSynchronously);
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        callback.onFontRetrievalFailed(reason);
    }
}
