/*
 * Checks through a bare box subclass that BaseItem keeps its mapped points, centre, size and hit
 * test in step while the item is translated, scaled and rotated about its centre, and that the
 * separate degree value follows only rotateBy.
 */
package com.jalralin.instashou.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseItemTest {

    /** A plain 100x50 box at the origin, so only BaseItem's own rules act on it. */
    private static final class BoxItem extends BaseItem {
        BoxItem() {
            // The first eight values are the four corners in order around the box and the last
            // pair is the centre (50, 25); mapping them through matrix gives points its starting
            // state.
            float[] box = {0, 0, 100, 0, 100, 50, 0, 50, 50, 25};
            System.arraycopy(box, 0, originalPoints, 0, box.length);
            matrix.mapPoints(points, originalPoints);
        }

        @Override
        public void release() {
        }

        @Override
        public void saveToBitmap(Bitmap bitmap) {
        }

        @Override
        public void draw(Canvas canvas) {
        }
    }

    @Test
    public void moveScaleAndRotateKeepPointsAndHitTestInStep() {
        BoxItem item = new BoxItem();

        item.translate(10, 20);
        // Translating by (10, 20) moves the centre from (50, 25) to (60, 45) and the box to x
        // 10..110, y 20..70.
        assertEquals(60f, item.getCenterX(), 1e-3f);
        assertEquals(45f, item.getCenterY(), 1e-3f);
        assertTrue(item.contains(15, 25));
        assertFalse(item.contains(5, 25));
        // A point on the edge is not inside.
        assertFalse(item.contains(10, 40));

        // Scaling by 2 about (60, 45) stretches the box to x -40..160 and y -5..95, so (-30, 45)
        // lies inside and (-50, 45) outside.
        item.scaleAround(2f, item.getCenterX(), item.getCenterY());
        assertEquals(200, item.getWidth());
        assertEquals(100, item.getHeight());
        assertEquals(60f, item.getCenterX(), 1e-3f);
        assertTrue(item.contains(-30, 45));
        assertFalse(item.contains(-50, 45));

        item.rotateAround(90f, item.getCenterX(), item.getCenterY());
        assertEquals(90f, item.getAngle(), 0.01f);
        // Now 100 wide and 200 tall about (60, 45).
        assertTrue(item.contains(60, 130));
        assertFalse(item.contains(150, 45));
        assertEquals(60f, item.getCenterX(), 1e-3f);

        // The degree field only follows rotateBy, modulo one turn.
        item.rotateBy(-30f);
        // -30 then -350 makes -380, which is -20 modulo 360.
        item.rotateBy(-350f);
        assertEquals(-20f, item.getDegree(), 1e-3f);
    }
}
