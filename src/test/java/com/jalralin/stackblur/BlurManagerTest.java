/*
 * Checks under Robolectric that BlurManager blurs in Java when isNativeSupported is false. blur(4)
 * on a 40x10 black-and-white bitmap must return a new bitmap of the same size whose pixels near
 * the edge take blended values, while the source keeps its own pixels.
 */
package com.jalralin.stackblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurManagerTest {

    /**
     * Without the native "blur" library the manager blurs in Java: a black/white edge becomes the
     * stack blur's ramp (radius 4: weights 5,4,3,2,1 over 25), the far pixels and the source stay.
     */
    @Test
    public void blursRealBitmapInJavaWhenNativeLibraryIsMissing() {
        Bitmap source = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 40; x++) {
                // Every row holds the same black-to-white step at x=20, so rows 0, 5 and 9 must
                // all give the same values.
                source.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        assertFalse(BlurManager.isNativeSupported());

        Bitmap result = new BlurManager(source).blur(4);

        assertNotSame(source, result);
        assertEquals(40, result.getWidth());
        assertEquals(10, result.getHeight());
        for (int y : new int[]{0, 5, 9}) {
            assertEquals(Color.BLACK, result.getPixel(0, y));
            assertEquals(Color.BLACK, result.getPixel(15, y));
            // Pixel 19's window (x 15..23) holds white at 20..23 with weights 4,3,2,1, and 10/25
            // of 255 is 102; pixel 20 sees white at 20..24, so it gets 15/25 of 255, which is 153.
            assertEquals(Color.rgb(102, 102, 102), result.getPixel(19, y));
            assertEquals(Color.rgb(153, 153, 153), result.getPixel(20, y));
            assertEquals(Color.WHITE, result.getPixel(24, y));
            assertEquals(Color.WHITE, result.getPixel(39, y));
        }
        assertEquals(Color.BLACK, source.getPixel(19, 5));
        assertEquals(Color.WHITE, source.getPixel(20, 5));
    }
}
