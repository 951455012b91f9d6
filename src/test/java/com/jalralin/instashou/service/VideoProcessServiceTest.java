/*
 * Drives VideoProcessService under Robolectric through its Messenger interface. save builds the
 * service and registers a reply handler that copies each reply into the shared replies list. It
 * then sends EncodeParams as the start message's Bundle and polls through awaitReply until the
 * success reply arrives. The two tests differ only in the codec list: with no encoder listed the
 * save goes straight to software, and with an AVC encoder listed the hardware probe runs and fails
 * first. Both then read what the service stored in its shared preferences for the 96 by 64 size,
 * and compare the output bytes with the input.
 */
package com.jalralin.instashou.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.jalralin.instashou.common.VideoEditor;
import com.jalralin.instashou.layout.ClipParams;
import com.jalralin.instashou.layout.EncodeParams;
import com.jalralin.instashou.layout.VideoServicePrefs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class VideoProcessServiceTest {

    /**
     * Filled by the reply handler on the main looper and read by find. JUnit creates a new
     * instance for each test, so each test starts with an empty list.
     */
    private final List<Message> replies = new ArrayList<>();

    /**
     * No hardware encoder here: the save request goes to the software path, which writes the MP4
     * and reports progress (12290) and success (12291, arg1 > 0) to the client.
     */
    @Test
    public void savesSmallMp4InSoftwareWhenThereIsNoHardwareEncoder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File in = copyInput(app);

        // the real facts of the input, as the editor reads them before a save
        ClipParams clip = new ClipParams();
        // 1 is the code for a file that could be read, and clip is filled with its size and
        // rotation.
        assertEquals(1, VideoEditor.getVideoInfo(in.getPath(), clip));
        assertEquals(96, clip.getWidth());
        assertEquals(64, clip.getHeight());
        assertEquals(90, clip.getRotation());
        // A path with no file gives code 4353; clip is reused since its values are not checked
        // again.
        assertEquals(4353, VideoEditor.getVideoInfo(new File(app.getCacheDir(), "none.mp4").getPath(), clip));

        File out = save(app, in);
        // 0 is the getInt default, so nothing was stored for 96_64 on the software-only path.
        assertEquals(0, probeResult(app));
        assertFalse(VideoServicePrefs.isSavingWithHardware(app));
        // The output must equal the input byte for byte, so for this input the save yields the
        // same file.
        assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(out.toPath()));
    }

    /**
     * An AVC encoder without surface input is listed: the save starts on the hardware path, the
     * encoder probe fails, and the service goes on in software (8208).
     */
    @Test
    public void fallsBackFromHardwarePathToSoftware() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        Context app = RuntimeEnvironment.getApplication();
        File in = copyInput(app);

        File out = save(app, in);
        // the probe's failure is kept for this size, and the software path did the save
        assertEquals(-1, probeResult(app));
        assertFalse(VideoServicePrefs.isSavingWithHardware(app));
        assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(out.toPath()));
    }

    /**
     * The key joins the saved width and height, 96_64. The default 0 stands for no stored probe
     * result.
     */
    private static int probeResult(Context app) {
        return app.getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).getInt("96_64", 0);
    }

    /**
     * getResourceAsStream with a bare name looks for small.mp4 in this class's package on the test
     * classpath. REPLACE_EXISTING lets each save overwrite the previous copy in the cache.
     */
    private File copyInput(Context app) throws Exception {
        File in = new File(app.getCacheDir(), "in.mp4");
        try (InputStream is = getClass().getResourceAsStream("small.mp4")) {
            Files.copy(is, in.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return in;
    }

    /**
     * Binds a client to the service, sends the save request and waits for the result; checks the
     * software start, a progress step and the success reply.
     */
    private File save(Context app, File in) throws Exception {
        File out = new File(app.getCacheDir(), "out.mp4");
        // create() runs the service's onCreate. onBind with an empty intent gives the binder that
        // the client Messenger wraps to send requests.
        VideoProcessService service = Robolectric.buildService(VideoProcessService.class).create().get();
        Messenger messenger = new Messenger(service.onBind(new Intent()));
        // This message carries replyTo and is sent before the start message, so the reply handler
        // is in place before the save begins.
        Message register = Message.obtain(null, 8198);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A Looper recycles a message after handleMessage returns, so a copy is kept.
                // Storing msg itself would leave its fields reset.
                replies.add(Message.obtain(msg));
            }
        });
        messenger.send(register);

        EncodeParams params = new EncodeParams();
        params.orgVideoFile = in.getPath();
        params.dstVideoFile = out.getPath();
        params.intermediateVideoFile = new File(app.getCacheDir(), "tmpvideo").getPath();
        params.intermediateAudioFile = new File(app.getCacheDir(), "tmpaudio").getPath();
        params.duration = 1000;
        params.videoWidth = 96;
        params.videoHeight = 64;
        params.orgWidth = 96;
        params.orgHeight = 64;
        params.bitRate = 500;
        params.fps = 10;
        params.bgColor = "#000000";
        Message start = Message.obtain(null, 8193);
        // The parameters travel to the service as the start message's data Bundle.
        start.setData(params.toBundle());
        // the editor passes on at most one progress step per 400 ms of the (paused) clock
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        messenger.send(start);

        // Waits for the success reply first. The software-start and progress replies sent before
        // it are then looked up in the list without waiting.
        Message result = awaitReply(12291);
        assertNotNull("no save result", result);
        assertTrue(result.arg1 > 0);
        assertNotNull("no software start", find(12296));
        Message progress = find(12290);
        assertNotNull("no progress", progress);
        // arg2 carries the progress step, which must lie between 1 and 100.
        assertTrue(progress.arg2 > 0 && progress.arg2 <= 100);
        // After a successful save no saved parameters remain in VideoServicePrefs.
        assertNull(VideoServicePrefs.getSaveParamInfo(app));
        return out;
    }

    /**
     * Polls for up to 20 seconds of wall-clock time. Each pass idles the main looper so replies
     * posted by the service's threads get handled, then sleeps 20 ms. On timeout it returns null,
     * which the caller's assertNotNull reports.
     */
    private Message awaitReply(int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Message msg = find(what);
            if (msg != null) {
                return msg;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Returns the first reply with that what in arrival order, or null when none has arrived.
     */
    private Message find(int what) {
        for (Message msg : replies) {
            if (msg.what == what) {
                return msg;
            }
        }
        return null;
    }
}
