/*
 * Fills EncodeParams as the editor does and checks that they survive both hand-overs. The first is
 * the string form the editor stores under "VideoTransCodeInfo" in AppPreferences. The second is
 * the message bundle the service keeps under "saveparaminfo" and reads back through
 * VideoServicePrefs. Comparing toString output covers every field that form carries. A second test
 * checks that absent, cleared or cut-off data reads as null and that an empty bundle changes
 * nothing.
 */
package com.jalralin.instashou.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EncodeParamsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static EncodeParams editorParams() {
        EncodeParams p = new EncodeParams();
        p.setOrgVideoFilePath("/sdcard/DCIM/a.mp4");
        p.setOutputFilePath("/sdcard/app/out.mp4");
        p.setIntermediateFile("/sdcard/app/.tempAudio", "/sdcard/app/.tempVideo");
        // Start 2000 and end 12000 come back as startTime 2000 and duration 10000.
        p.setSelectedTime(2000, 12000);
        p.setBitRate(3000);
        p.setFPS(29.97f);
        p.setAudioEncodeParam(48000, 128);
        p.setAudioFileInfo("/sdcard/music/a.mp3", 500, 3);
        // The first volume comes back as orgSoundVolume; 0.001 is compared with zero tolerance, so
        // it must round-trip exactly.
        p.setAudioVolume(0.001f, 0.8f);
        p.setAudioFadeInfo(new int[]{0, 0, 7000, 3000});
        p.setCropInfo(null);
        // Stored as a colour string, which Color.parseColor turns back into the same ARGB value.
        p.setBgColor(0xff202020);
        p.setBlurBgInfo(12.5f, 0.25f, 3, new float[]{1f, 0f, 0.5f, -1f});
        p.setPositionMode(7);
        p.setBlurFix(true);
        List<EncodeParams.OverlayInfo> overlays = new ArrayList<EncodeParams.OverlayInfo>();
        // Two overlays that differ in position and start, so the second one's x 10 and start 1000
        // show the order is kept.
        for (int i = 0; i < 2; i++) {
            EncodeParams.OverlayInfo info = new EncodeParams.OverlayInfo();
            info.index = i;
            info.x = 10 * i;
            info.y = 20 * i;
            info.startTime = 1000 * i;
            info.endTime = 9000;
            overlays.add(info);
        }
        p.setWatermarkInfos("/sdcard/app/.image", overlays);
        return p;
    }

    @Test
    public void editorParamsComeBackFromEachStore() {
        EncodeParams p = editorParams();

        // The editor stores them; the result page reads them back as ResultPageActivity does.
        AppPreferences.setVideoTransCodeInfo(context, p);
        EncodeParams read = EncodeParams.fromString(
                AppPreferences.getPrefs(context).getString("VideoTransCodeInfo", null));
        assertEquals(2000, read.startTime);
        assertEquals(10000, read.duration);
        assertEquals("/sdcard/DCIM/a.mp4", read.orgVideoFile);
        assertEquals(29.97f, read.fps, 0f);
        assertEquals(0.001f, read.orgSoundVolume, 0f);
        assertEquals(3, read.audioRepeat);
        assertArrayEquals(new int[]{0, 0, 7000, 3000}, read.audioFadeInfo);
        assertNull(read.cropInfo);
        assertArrayEquals(new float[]{1f, 0f, 0.5f, -1f}, read.blurBgModelMatrix, 0f);
        assertTrue(read.isBlurFix);
        assertEquals(0xff202020, Color.parseColor(read.bgColor));
        EncodeParams.OverlayInfo[] overlays = EncodeParams.getWatermarkInfoArray(read);
        assertEquals(2, overlays.length);
        assertEquals(10, overlays[1].x);
        assertEquals(1000, overlays[1].startTime);
        // Equal toString output checks every field the string form carries, not only the ones
        // asserted above.
        assertEquals(p.toString(), read.toString());

        // The service gets them in a message bundle and keeps them under "saveparaminfo".
        EncodeParams service = new EncodeParams();
        service.fromBundle(p.toBundle());
        // Writes the service's copy where VideoServicePrefs reads it.
        context.getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).edit()
                .putString("saveparaminfo", service.toString()).commit();
        assertEquals(p.toString(), VideoServicePrefs.getSaveParamInfo(context).toString());
    }

    @Test
    public void missingOrBrokenParamsReadAsNone() {
        // Nothing is stored yet, so the service-side read gives null rather than empty params.
        assertNull(VideoServicePrefs.getSaveParamInfo(context));
        AppPreferences.setVideoTransCodeInfo(context, editorParams());
        // Setting null removes the key, so the earlier value does not linger.
        AppPreferences.setVideoTransCodeInfo(context, null);
        assertNull(AppPreferences.getPrefs(context).getString("VideoTransCodeInfo", null));
        // A cut-off string yields null instead of throwing.
        assertNull(EncodeParams.fromString("{\"duration\":"));
        // With no watermark info set, the array is empty rather than null.
        assertEquals(0, EncodeParams.getWatermarkInfoArray(new EncodeParams()).length);

        EncodeParams p = editorParams();
        // An empty bundle leaves every field as it was, so fromBundle overwrites only the keys it
        // finds.
        p.fromBundle(new Bundle());
        assertEquals(editorParams().toString(), p.toString());
    }
}
