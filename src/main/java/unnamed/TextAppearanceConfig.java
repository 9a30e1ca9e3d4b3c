/*
 * Reads a text appearance style into fields once, in the constructor, and later applies them to a
 * TextPaint. updateDrawState is the usual entry point: applyFontAsync picks the typeface, then the
 * text and shadow colours are set from the paint's drawable state. Typeface selection uses a font
 * already in the ResourcesCompat cache if there is one. Otherwise it applies a fallback built from
 * the family name or the typeface index and starts an asynchronous load whose result arrives
 * through a callback. The typeface and fontResolved fields are shared by these paths; once
 * fontResolved is true, loadTypeface and loadFont stop loading and report the current typeface.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearanceFontCallback;

/**
 * Represents the text appearance attributes defined in a text appearance style, for example
 * textColor, textSize, etc.
 */
public final class TextAppearanceConfig {
    public final String fontFamilyName;
    public final int fontFamilyResId;
    public final int textStyle;
    public final int typefaceIndex;
    public float textSize;
    public ColorStateList textColor;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public Typeface typeface;
    public boolean fontResolved = false;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;

    public TextAppearanceConfig(Context context, int styleResId) {
        TypedArray typedArray =
                context.obtainStyledAttributes(
                        styleResId, R.styleable.TextAppearance);

        // Absent attributes take the defaults given: size 0, style NORMAL, sans typeface index, no
        // font resource and zero shadow values.
        textSize = typedArray.getDimension(
                R.styleable.TextAppearance_android_textSize,
                /* defValue= */ 0);
        textColor = MaterialResources.getColorStateList(
                /* context= */ context,
                /* typedArray= */ typedArray,
                /* index= */ R.styleable.TextAppearance_android_textColor);
        /* textColorHint= */ MaterialResources.getColorStateList(
                /* context= */ context,
                /* typedArray= */ typedArray,
                /* index= */ R.styleable.TextAppearance_android_textColorHint);
        /* textColorLink= */ MaterialResources.getColorStateList(
                /* context= */ context,
                /* typedArray= */ typedArray,
                /* index= */ R.styleable.TextAppearance_android_textColorLink);
        textStyle = typedArray.getInt(
                R.styleable.TextAppearance_android_textStyle,
                /* defValue= */ Typeface.NORMAL);
        typefaceIndex = typedArray.getInt(
                R.styleable.TextAppearance_android_typeface,
                /* defValue= */ TYPEFACE_SANS);
        // The app-namespace fontFamily takes priority; android:fontFamily is read only when the
        // first has no value.
        int fontFamilyId = R.styleable.TextAppearance_fontFamily;
        if (!typedArray.hasValue(fontFamilyId)) {
            fontFamilyId = R.styleable.TextAppearance_android_fontFamily;
        }
        // A resource id of 0 means the family is not a font resource; fontFamilyName may still
        // hold a family name that resolveFallbackTypeface uses.
        fontFamilyResId = typedArray.getResourceId(fontFamilyId, /* defValue= */ 0);
        fontFamilyName = typedArray.getString(fontFamilyId);
        /* allCaps= */ typedArray.getBoolean(
                R.styleable.TextAppearance_textAllCaps, /* defValue= */ false);
        shadowColor = MaterialResources.getColorStateList(
                /* context= */ context,
                /* typedArray= */ typedArray,
                /* index= */ R.styleable.TextAppearance_android_shadowColor);
        shadowDx = typedArray.getFloat(
                R.styleable.TextAppearance_android_shadowDx, /* defValue= */ 0);
        shadowDy = typedArray.getFloat(
                R.styleable.TextAppearance_android_shadowDy, /* defValue= */ 0);
        shadowRadius = typedArray.getFloat(
                R.styleable.TextAppearance_android_shadowRadius, /* defValue= */ 0);
        typedArray.recycle();

        // Letter spacing is read only from API 21 on; below that hasLetterSpacing stays false, so
        // applyToPaint never sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray a =
                    context.obtainStyledAttributes(
                            styleResId, R.styleable.MaterialTextAppearance);
            hasLetterSpacing = a.hasValue(
                    R.styleable.MaterialTextAppearance_android_letterSpacing);
            letterSpacing =
                    a.getFloat(
                            R.styleable.MaterialTextAppearance_android_letterSpacing,
                            /* defValue= */ 0);
            a.recycle();
        } else {
            hasLetterSpacing = false;
            letterSpacing = 0;
        }
    }

    /**
     * Load font
     */
    public final void loadFont(
            Context context,
            TextAppearanceFontCallback callback) {
        // A cached font is loaded synchronously through loadTypeface, which also sets
        // fontResolved; otherwise a fallback typeface is put in place while the font loads.
        if (isFontResolvable(context)) {
            loadTypeface(context);
        } else {
            resolveFallbackTypeface();
        }

        // With no font resource there is nothing to fetch, so the fallback counts as final and is
        // reported synchronously.
        if (fontFamilyResId == 0) {
            fontResolved = true;
        }

        if (fontResolved) {
            callback.onFontRetrieved(typeface, /* fontResolvedSynchronously= */ true);
            return;
        }

        try {
            // Both outcomes set fontResolved, so a later loadFont reports synchronously instead of
            // fetching again; on success textStyle is applied to the fetched font.
            ResourcesCompat.FontCallback fontCallback = new ResourcesCompat.FontCallback() {
                @Override
                public final void onFontRetrieved(Typeface result) {
                        typeface = Typeface.create(result, textStyle);
                        fontResolved = true;
                        callback.onFontRetrieved(typeface, /* fontResolvedSynchronously= */ false);
                }

                @Override
                public final void onFontRetrievalFailed(int reason) {
                    fontResolved = true;
                    callback.onFontRetrievalFailed(reason);

                }
            };
            // A restricted context cannot load the font resource.
            if (context.isRestricted()) {
                // The failure goes through the same FontCallback with the security-violation
                // reason instead of being thrown.
                fontCallback.callbackFailAsync(FontsContractCompat.FontRequestCallback.FAIL_REASON_SECURITY_VIOLATION, null);
            } else {
                ResourcesCompat.getFont(context, fontFamilyResId, fontCallback, null);
            }
        } catch (Resources.NotFoundException e) {
            // A missing resource is reported as FONT_NOT_FOUND and any other exception as
            // FONT_LOAD_ERROR; both end loading as resolved.
            fontResolved = true;
            callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        } catch (Exception e) {
            fontResolved = true;
            callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
    }

    /**
     * Whether the font is resolvable or not
     */
    public final boolean isFontResolvable(Context context) {
        // True only when a font resource is set, the context is unrestricted and ResourcesCompat
        // already holds that font in its cache, so no loading is needed.
        Typeface result = null;
        if (fontFamilyResId != 0 && !context.isRestricted()) {
            result = ResourcesCompat.getCachedFont(context, fontFamilyResId);
        }

        return result != null;
    }

    /**
     * Apply font
     */
    public final void applyFontAsync(
            Context context,
            TextPaint textPaint,
            TextAppearanceFontCallback callback) {
        if (isFontResolvable(context)) {
            // A cached font is applied at once; otherwise the fallback is applied now and
            // FontCallbackAdapter receives the later load result together with this paint and the
            // caller's callback.
            applyToPaint(context, textPaint, loadTypeface(context));
        } else {
            resolveFallbackTypeface();
            applyToPaint(context, textPaint, typeface);

            loadFont(
                    context,
                    new FontCallbackAdapter(this, context, textPaint, callback));
        }
    }

    /**
     * Apply to text paint
     */
    public final void applyToPaint(Context context, TextPaint textPaint, Typeface typeface) {
        // The parameter shadows the field; a non-null result from ConfigurationTypefaces.resolve
        // replaces it, and the typeface used must not be null because its style is read below.
        Typeface newTypeface = ConfigurationTypefaces.resolve(context.getResources().getConfiguration(), typeface);

        if (newTypeface != null) {
            typeface = newTypeface;
        }

        textPaint.setTypeface(typeface);
        // Style bits that were asked for but are missing from the typeface are faked; for example,
        // BOLD_ITALIC (3) with a bold typeface (style 1) gives fake 2, so there is no fake bold
        // and a skew of -0.25 for italic.
        int fake = textStyle & ~typeface.getStyle();
        boolean isBoldFake = (fake & Typeface.BOLD) != 0;
        textPaint.setFakeBoldText(isBoldFake);
        float textSkewXFake = (fake & Typeface.ITALIC) != 0 ? -0.25f : 0;
        textPaint.setTextSkewX(textSkewXFake);
        textPaint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasLetterSpacing) {
            textPaint.setLetterSpacing(letterSpacing);
        }
    }

    /**
     * Resolve the fallback typeface
     */
    public final void resolveFallbackTypeface() {
        // Fills only a null typeface, first from the family name and then from typefaceIndex,
        // applying textStyle in both cases.
        if (typeface == null && fontFamilyName != null) {
            typeface = Typeface.create(fontFamilyName, textStyle);
        }

        // Fallbacks for typeface which is still null. Note that Typeface.create(null, textStyle)
        // returns Typeface.DEFAULT.
        if (typeface == null) {
            // Index 0 and any unknown value give Typeface.DEFAULT.
            switch (typefaceIndex) {
                case /* index= */ TYPEFACE_SANS:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case /* index= */ TYPEFACE_SERIF:
                    typeface = Typeface.SERIF;
                    break;
                case /* index= */ TYPEFACE_MONOSPACE:
                    typeface = Typeface.MONOSPACE;
                    break;
                case /* index= */ 0:
                default:
                    typeface = Typeface.DEFAULT;
            }
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    /**
     * Load typeface
     */
    public final Typeface loadTypeface(Context context) {
        // After the first call the result is fixed, and later calls return it without loading.
        if (fontResolved) {
            return typeface;
        }

        if (!context.isRestricted()) {
            try {
                // A load exception is swallowed and left to the fallback below; a null result also
                // overwrites typeface and drops an earlier fallback, which resolveFallbackTypeface
                // then rebuilds.
                Typeface loadedTypeface = ResourcesCompat.getFont(context, fontFamilyResId);
                this.typeface = loadedTypeface;
                if (this.typeface != null) {
                    this.typeface = Typeface.create(loadedTypeface, textStyle);
                }
            } catch (Exception e) {
            }
        }

        // Fall back to the family name or a system typeface if nothing was loaded.
        resolveFallbackTypeface();

        // Set even when only a fallback was found, so loadFont afterwards reports synchronously
        // and does not retry.
        fontResolved = true;

        return typeface;
    }

    /**
     * Applies the typeface, text size, text color and shadow of this appearance to the given
     * paint. While the custom font is still loading, the fallback typeface is applied and the
     * callback is invoked once loading finishes.
     *
     * @param context The context.
     * @param textPaint The text paint to change.
     * @param callback The callback which will be invoked when the custom typeface is fetched.
     */
    public final void updateDrawState(
            Context context,
            TextPaint textPaint,
            TextAppearanceFontCallback callback) {
        // The font is applied first; the colours below are set whether or not it is still loading.
        applyFontAsync(context, textPaint, callback);

        ColorStateList colorStateList = textColor;
        // Uses the colour matching the paint's current drawableState, or the list's default when
        // none matches; with no text colour the paint is set to black.
        textPaint.setColor(
                colorStateList != null
                        ? colorStateList.getColorForState(
                        textPaint.drawableState, colorStateList.getDefaultColor())
                        : Color.BLACK);

        ColorStateList shadowColorStateList = shadowColor;
        int shadowColor =
                shadowColorStateList != null
                        ? shadowColorStateList.getColorForState(
                        textPaint.drawableState, shadowColorStateList.getDefaultColor())
                        : Color.TRANSPARENT;
        // With no shadow colour the layer is transparent, so any shadow radius or offset has no
        // visible effect.
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * These follow the android:typeface attribute values (1 sans, 2 serif, 3 monospace); 0,
     * normal, falls to the default branch.
     */
    private static final int TYPEFACE_SANS = 1;
    private static final int TYPEFACE_SERIF = 2;
    private static final int TYPEFACE_MONOSPACE = 3;
}
