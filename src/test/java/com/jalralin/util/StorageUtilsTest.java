/*
 * Checks StorageUtils' free-space figures under Robolectric, with ShadowStatFs giving set figures
 * for the save path that AppPreferences reports.
 */
package com.jalralin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalralin.instashou.layout.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void freeSpaceOfTheSavePath() {
        Context ctx = RuntimeEnvironment.getApplication();
        String path = AppPreferences.getSavePath(ctx);
        // 4096-byte blocks: 2560 available = 10 MB
        ShadowStatFs.registerStats(path, 100000, 3000, 2560);
        assertEquals(2560L * 4096, StorageUtils.getAvailableSpace(path));
        // Available blocks count, not free ones: 2560 x 4096 is exactly 10 MB, so asking for 10
        // passes (equality is enough) and 11 fails.
        assertTrue(StorageUtils.hasEnoughSpace(ctx, 10));
        assertFalse(StorageUtils.hasEnoughSpace(ctx, 11));
    }
}
