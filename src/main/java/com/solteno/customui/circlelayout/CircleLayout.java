package com.solteno.customui.circlelayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The circle layout whose items turn by drag and fling; every instance starts its items in the
 * same quadrant.
 */
public class CircleLayout extends CircleStaticLayout {
    /**
     * Quadrant of the first item, numbered as in Quadrants: 2 is the top left one.
     */
    public static final int startQuadrant = 2;

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
