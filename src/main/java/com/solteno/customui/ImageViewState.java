package com.solteno.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A popup slot's icon that shows a toggle's state: full and activated when on, faded when off.
 */
public class ImageViewState extends ImageView {

    public static final float ALPHA_OFF = 0.4f;

    public ImageViewState(Context context) {
        super(context);
    }

    public ImageViewState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageViewState(boolean on) {
        setActivated(on);
        setImageAlpha(on ? 255 : Math.round(255 * ALPHA_OFF));
    }
}
