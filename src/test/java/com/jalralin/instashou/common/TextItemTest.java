/*
 * Sets text on a TextItem in a 400x400 layout and checks that its box wraps the text with padding
 * and border, stays centred when longer text widens it, hit-tests by that box, and is drawn by
 * saveToBitmap.
 */
package com.jalralin.instashou.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextItemTest {

    @Test
    public void boundsWrapTheTextAndGrowAboutTheirCentre() {
        TextItem item = new TextItem();
        item.setContext(RuntimeEnvironment.getApplication());
        item.setLayoutWidth(400);
        item.setLayoutHeight(400);
        item.setText("Hi");
        item.init();

        float[] box = item.getOriginalPoints();
        // The box starts at minus padding plus border width on both axes, so the frame sits around
        // text that begins at the origin.
        float inset = item.boundPadding + item.boundWidth;
        assertEquals(-inset, box[0], 1e-3f);
        assertEquals(-inset, box[1], 1e-3f);
        float narrow = box[2] - box[0];
        assertTrue(narrow > 2 * inset);
        // init centres the box in the layout.
        assertEquals(200f, item.getCenterX(), 1f);
        assertEquals(200f, item.getCenterY(), 1f);
        float centerX = item.getCenterX();

        item.setText("Hello there, longer");
        item.updateLayout();
        // box still refers to the array getOriginalPoints returned earlier, so updateLayout writes
        // the wider bounds into that same array.
        assertTrue(box[2] - box[0] > narrow);
        assertEquals(centerX, item.getCenterX(), 0.5f);
        assertTrue(item.contains(centerX, item.getCenterY()));
        assertFalse(item.contains(5, 5));

        // Saving draws the text itself onto the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        item.saveToBitmap(bitmap);
        int drawn = 0;
        for (int x = 0; x < 400; x += 2) {
            // Samples every other pixel along the row through the centre; a non-zero alpha byte
            // means something was painted there, while the corner (2, 2) stays clear.
            if ((bitmap.getPixel(x, 200) >>> 24) != 0) {
                drawn++;
            }
        }
        assertTrue(drawn > 0);
        assertEquals(0, bitmap.getPixel(2, 2) >>> 24);
    }
}
