/*
 * Draws two bars stacked in its height and maps each touch to a position on one of them. getColor
 * builds the colour from both positions: the hue is the upper position with full saturation and
 * value, and the alpha is 255 minus the lower position. Geometry is recomputed on every draw and
 * touch from the current size, so painting and touch mapping share the same bar edges.
 */
package com.solteno.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker of two bars: the upper bar picks the hue (positions 0 to 360), the lower bar the
 * transparency (positions 0 to 255, 0 fully opaque). Only the user's touches reach the listener;
 * setting a position from code only redraws.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChanged(int color);
    }

    public static final int MAX_COLOR_POSITION = 360;
    public static final int MAX_ALPHA_POSITION = 255;
    /**
     * Seven stops spaced evenly by LinearGradient, one every 60 degrees of hue. Red at both ends
     * makes positions 0 and 360 look the same.
     */
    private static final int[] HUE_COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int colorBarPosition;
    private int alphaBarPosition;
    /**
     * Set on ACTION_DOWN and kept for the rest of the gesture.
     */
    private boolean touchingAlphaBar;
    private OnColorChangeListener onColorChangeListener;

    public ColorSeekBar(Context context) {
        super(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        // Alpha position 0 gives alpha 255, fully opaque, and 255 gives alpha 0. Colour position
        // 120 gives pure green.
        return Color.HSVToColor(MAX_ALPHA_POSITION - alphaBarPosition,
                new float[]{colorBarPosition, 1f, 1f});
    }

    public int getColorBarPosition() {
        return colorBarPosition;
    }

    /**
     * Stored as given. Only touch input is clamped to 0 through the maximum.
     */
    public void setColorBarPosition(int position) {
        colorBarPosition = position;
        invalidate();
    }

    public int getAlphaBarPosition() {
        return alphaBarPosition;
    }

    public void setAlphaBarPosition(int position) {
        alphaBarPosition = position;
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        onColorChangeListener = listener;
    }

    // Each bar fills half the height; the thumbs' radius keeps them inside the view at both ends.
    private float thumbRadius() {
        return getHeight() / 4f;
    }

    /**
     * With a height of 80 pixels, the radius is 20, the bars are centred at y 20 and 60, and each
     * starts 20 pixels inside the left padding.
     */
    private float barLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float barWidth() {
        // The floor of 1 keeps the touch division positive when the view is narrower than its
        // padding plus both thumbs.
        return Math.max(1f, getWidth() - getPaddingRight() - thumbRadius() - barLeft());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Alpha is forced to full so the hue thumb and the left end of the alpha gradient show the
        // pure colour.
        int opaque = getColor() | 0xFF000000;
        drawBar(canvas, getHeight() / 4f, HUE_COLORS, colorBarPosition / (float) MAX_COLOR_POSITION, opaque);
        // Fades from opaque to the same colour at alpha 0, so moving right means more transparent,
        // matching getColor.
        drawBar(canvas, getHeight() * 3 / 4f, new int[]{opaque, opaque & 0x00FFFFFF},
                alphaBarPosition / (float) MAX_ALPHA_POSITION, getColor());
    }

    private void drawBar(Canvas canvas, float centerY, int[] colors, float fraction, int thumbColor) {
        float left = barLeft();
        float right = left + barWidth();
        // A third of the thumb radius serves as both the bar's half-thickness and its corner
        // radius, which fully rounds the ends.
        float half = thumbRadius() / 3f;
        paint.setShader(new LinearGradient(left, 0, right, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(left, centerY - half, right, centerY + half, half, half, paint);
        // Clearing the shader lets the thumb circles fill with a flat colour.
        paint.setShader(null);
        float x = left + fraction * barWidth();
        paint.setColor(Color.WHITE);
        // A white disc of 0.9r under a coloured disc of 0.7r leaves a white ring around the thumb.
        canvas.drawCircle(x, centerY, thumbRadius() * 0.9f, paint);
        paint.setColor(thumbColor);
        canvas.drawCircle(x, centerY, thumbRadius() * 0.7f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A touch stays on the bar it started on, the upper or the lower half.
            touchingAlphaBar = event.getY() > getHeight() / 2f;
            // Keeps a scrolling parent from taking over the horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // With barLeft 20, barWidth 200 and x 120, the fraction is 0.5, giving hue 180 or alpha
        // position 128. Touches beyond either end clamp to 0 or 1.
        float fraction = Math.min(1f, Math.max(0f, (event.getX() - barLeft()) / barWidth()));
        if (touchingAlphaBar) {
            alphaBarPosition = Math.round(fraction * MAX_ALPHA_POSITION);
        } else {
            colorBarPosition = Math.round(fraction * MAX_COLOR_POSITION);
        }
        invalidate();
        if (onColorChangeListener != null) {
            onColorChangeListener.onColorChanged(getColor());
        }
        // Claiming the gesture delivers every move and the up event here, and each one reports a
        // colour to the listener.
        return true;
    }
}
