/*
 * Builds a two-cell grid container from two solid-colour images and a template of cell corners. It
 * then checks that each cell's viewport is the template scaled to the grid, that the hit test
 * moves the selection and remembers the previous cell, and that saving paints each image into its
 * own cell.
 */
package com.jalralin.instashou.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GridContainerItemTest {

    private static String writeImage(String name, int color) throws Exception {
        // A flat 100x100 PNG of one colour, so any pixel inside its cell shows which image was
        // drawn there.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static PointF[] cell(float left, float right) {
        // Corners of a full-height cell between two x values in template units; with the 200x100
        // grid below, x is doubled and y kept, so cell(0, 50) becomes the rect 0..100 across.
        return new PointF[]{new PointF(left, 0), new PointF(right, 0), new PointF(right, 100), new PointF(left, 100)};
    }

    @Test
    public void cellsFollowTheTemplateAndSaveDrawsEachImageInItsCell() throws Exception {
        GridContainerItem container = new GridContainerItem();
        container.setContext(RuntimeEnvironment.getApplication());
        container.setLayoutWidth(200);
        container.setLayoutHeight(100);
        container.setGridWidth(200);
        container.setGridHeight(100);
        container.updateGrid(Arrays.asList(writeImage("red.png", Color.RED), writeImage("blue.png", Color.BLUE)),
                new PointF[][]{cell(0, 50), cell(50, 100)});

        assertEquals(2, container.getItemCount());
        // The hit test selects the cell under the point and remembers the one before.
        assertTrue(container.contains(150, 50));
        GridImageItem right = container.getSelectedItem();
        // Template x 50..100, doubled by the 200-wide grid, gives 100..200.
        assertEquals(new RectF(100, 0, 200, 100), right.getViewPort().getStartRect());
        assertTrue(container.contains(20, 50));
        assertEquals(new RectF(0, 0, 100, 100), container.getSelectedItem().getViewPort().getStartRect());
        assertSame(right, container.getPreviousItem());

        // Loads the cell images; it must report success before the saved pixels can be checked.
        assertTrue(container.initImage());
        Bitmap out = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        container.saveToBitmap(out);
        // (50, 50) lies in the left cell and (150, 50) in the right one.
        assertEquals(Color.RED, out.getPixel(50, 50));
        assertEquals(Color.BLUE, out.getPixel(150, 50));
    }
}
