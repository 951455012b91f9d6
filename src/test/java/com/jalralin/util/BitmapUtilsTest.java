/*
 * Checks BitmapUtils' two sample-size rules, and that decodeSampled reads a PNG file down to the
 * requested size and gives null for a missing file.
 */
package com.jalralin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /**
     * For 4000x3000 into 1000x1000, sample 2 gives 2000x1500, still at least 1000 both ways, while
     * 4 would cut the height to 750, so the result is 2; an image already smaller than the request
     * gives 1.
     */
    @Test
    public void sampleSizeRules() {
        // at least the requested size
        assertEquals(2, BitmapUtils.calculateInSampleSize(1000, 1000, 4000, 3000));
        assertEquals(1, BitmapUtils.calculateInSampleSize(1000, 1000, 800, 600));
        // within the limit
        assertEquals(4, BitmapUtils.computeSampleSize(1000, 1000, 4000, 3000));
        // computeSampleSize must instead fit within the limit: 4000x3000 needs 4 (1000x750),
        // 1000x700 fits at 1, and a width of 1001, one pixel too wide, already needs 2.
        assertEquals(1, BitmapUtils.computeSampleSize(1000, 1000, 1000, 700));
        assertEquals(2, BitmapUtils.computeSampleSize(1000, 1000, 1001, 700));
    }

    @Test
    public void decodesAFileSampledToTheRequestedSize() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File file = new File(ctx.getCacheDir(), "big.png");
        Bitmap src = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        src.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Going from 400x200 to 100x50 is a quarter each way, and the decoded bitmap must come out
        // at exactly that size.
        Bitmap b = BitmapUtils.decodeSampled(ctx, 100, 50, Uri.fromFile(file));
        assertEquals(100, b.getWidth());
        assertEquals(50, b.getHeight());
        assertNull(BitmapUtils.decodeSampled(ctx, 100, 50, Uri.fromFile(new File(ctx.getCacheDir(), "none.png"))));
    }
}
