/*
 * Checks ZoomScaleMapper over the range 1 to 2 with progress 0 to 100. Progress 50 is scale 1 and
 * progress near it snaps there, 100 reaches the target exactly and is kept as the current
 * progress, and progressToAngle puts angle 0 at the middle.
 */
package com.jalralin.instashou.scale;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZoomScaleMapperTest {

    @Test
    public void progressSnapsToOneAndTargetAndMapsBack() {
        ZoomScaleMapper mapper = new ZoomScaleMapper();
        mapper.setScaleRange(1.0F, 2.0F);
        // Progress 52 maps to exactly 1.0, the snap around the middle.
        assertEquals(1.0F, mapper.progressToScale(52), 0F);
        assertEquals(50, mapper.scaleToProgress(1.0F));
        // progress 99 gives 1 + 44 / 45, short of the 0.02 snap; 100 reaches the target
        assertEquals(1.9777F, mapper.progressToScale(99), 1e-4F);
        assertEquals(2.0F, mapper.progressToScale(100), 0F);
        assertEquals(100, mapper.getProgress());
        assertEquals(0, mapper.scaleToProgress(0.6666667F));
        assertEquals(-50, ZoomScaleMapper.progressToAngle(0));
        // 55 gives 0 rather than 5, so angles near the middle also snap to zero.
        assertEquals(0, ZoomScaleMapper.progressToAngle(55));
    }
}
