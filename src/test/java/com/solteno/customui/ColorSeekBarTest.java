/*
 * Checks that ColorSeekBar builds its ARGB colour from two positions: the colour bar gives the hue
 * in degrees, and a higher alpha bar position gives lower opacity.
 */
package com.solteno.customui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorSeekBarTest {

    @Test
    public void colourComesFromHueAndAlphaPositions() {
        ColorSeekBar bar = new ColorSeekBar(RuntimeEnvironment.getApplication());
        assertEquals(0xFFFF0000, bar.getColor());
        bar.setColorBarPosition(120);
        bar.setAlphaBarPosition(255);
        assertEquals(0x0000FF00, bar.getColor());
        bar.setColorBarPosition(240);
        bar.setAlphaBarPosition(50);
        // The alpha byte is 255 minus the position: 255 gives 0x00, and 50 gives 0xCD (205). Hue
        // 120 is pure green and hue 240 is pure blue.
        assertEquals(0xCD0000FF, bar.getColor());
        assertEquals(240, bar.getColorBarPosition());
        assertEquals(50, bar.getAlphaBarPosition());
    }
}
