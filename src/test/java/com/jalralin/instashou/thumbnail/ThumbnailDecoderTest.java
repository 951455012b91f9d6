/*
 * Writes a 400x300 blue JPEG into the Robolectric app's cache folder and checks the size
 * ThumbnailDecoder.decodeThumbnail returns for several requested sizes, then checks that it
 * returns null for a text file and for a path with no file.
 */
package com.jalralin.instashou.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailDecoderTest {

    @Test
    public void decodeSamplesByLargestPowerOfTwoThatKeepsTheRequestedSize() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File jpeg = new File(dir, "photo.jpg");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // compress must succeed, or each size below would be checked against a file that holds
            // no JPEG.
            assertTrue(photo.compress(Bitmap.CompressFormat.JPEG, 90, out));
        }
        String path = jpeg.getAbsolutePath();

        assertSize(100, 75, ThumbnailDecoder.decodeThumbnail(path, 100, 75));
        // For 90x60, a factor of 4 gives 100x75, still at least 90 wide and 60 high, while 8 would
        // give 50x37, under both.
        assertSize(100, 75, ThumbnailDecoder.decodeThumbnail(path, 90, 60));
        // For 150x150, a factor of 2 gives 200x150, while 4 would give 100x75, below 150 on both
        // sides.
        assertSize(200, 150, ThumbnailDecoder.decodeThumbnail(path, 150, 150));
        // The photo is narrower than 500, so only a factor of 1 keeps the width, and the full
        // 400x300 comes back without being enlarged.
        assertSize(400, 300, ThumbnailDecoder.decodeThumbnail(path, 500, 10));
        // a layout size (MATCH_PARENT) is no pixel size: full resolution
        assertSize(400, 300, ThumbnailDecoder.decodeThumbnail(path, -1, -1));

        File text = new File(dir, "notes.jpg");
        Files.write(text.toPath(), "not an image".getBytes("UTF-8"));
        assertNull(ThumbnailDecoder.decodeThumbnail(text.getAbsolutePath(), 100, 100));
        assertNull(ThumbnailDecoder.decodeThumbnail(new File(dir, "missing.jpg").getAbsolutePath(), 100, 100));
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }
}
