package com.jalralin.instashou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.EncodeParams;
import com.jalralin.instashou.service.VideoProcessService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The video result page (J41-J43): it binds VideoProcessService, sends the save the editor left in
 * the settings and shows its progress and result. The editor's hand-over is the intent and the
 * VideoTransCodeInfo setting, made here as the editor makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoResultActivityTest {

    private Application app;
    private File clip;
    private File out;
    private EncodeParams params;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clip = new File(app.getFilesDir(), "clip.mp4");
        try (InputStream in = getClass().getResourceAsStream("/com/jalralin/instashou/service/small.mp4")) {
            Files.copy(in, clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        out = new File(app.getFilesDir(), "out.mp4");
        params = new EncodeParams();
        params.orgVideoFile = clip.getPath();
        params.dstVideoFile = out.getPath();
        params.intermediateVideoFile = new File(app.getCacheDir(), "tmpvideo").getPath();
        params.intermediateAudioFile = new File(app.getCacheDir(), "tmpaudio").getPath();
        params.duration = 1000;
        params.videoWidth = 96;
        params.videoHeight = 64;
        params.bitRate = 500;
        params.fps = 10;
        params.bgColor = "#000000";
    }

    /** The intent the editor starts the page with; the edit state is the editor's own bundle keys. */
    private Intent pageIntent() {
        AppPreferences.setVideoTransCodeInfo(app, params);
        Bundle editState = new Bundle();
        editState.putString("orgVideoUri", clip.getPath());
        editState.putString("orgInputFilePath", clip.getPath());
        return new Intent(app, VideoResultActivity.class)
                .putExtra("media file path result", out.getPath())
                .putExtra("media file mime type", "video/mp4")
                .putExtra("media file duration time", 1)
                .putExtra("savedInstanceState", editState);
    }

    /**
     * The service's messenger for the page's bindService, connected as on a device: once (the
     * page binds again in onResume until connected), and not disconnected by the page's unbind.
     */
    private void bindService(Messenger service) {
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VideoProcessService.class), service.getBinder());
    }

    private static Messenger realService() {
        VideoProcessService service = Robolectric.buildService(VideoProcessService.class).create().get();
        return new Messenger(service.onBind(new Intent()));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }

    private static List<Integer> whats(List<Message> messages) {
        List<Integer> whats = new ArrayList<>();
        for (Message message : messages) {
            whats.add(message.what);
        }
        return whats;
    }

    private static String text(VideoResultActivity page) {
        return page.saveCompleteText.getText().toString();
    }

    /** Every text the page's status line shows, from its creation on. */
    private List<String> recordStatus() {
        List<String> shown = new ArrayList<>();
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        };
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                ((VideoResultActivity) activity).saveCompleteText.addTextChangedListener(watcher);
            }

            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
        return shown;
    }

    /**
     * J41: the real service saves the clip in the background; the page shows the percentage, then
     * the result, and counts the share.
     */
    @Test
    public void savesInBackgroundWithProgress() throws Exception {
        List<String> shown = recordStatus();
        // the editor passes on at most one progress step per 400 ms of the (paused) clock
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        VideoResultActivity page = Robolectric.buildActivity(VideoResultActivity.class, pageIntent()).setup().get();
        String done = page.getString(R.string.results_page_save_complete);
        waitFor(() -> done.equals(text(page)));
        String progress = page.getString(R.string.video_sharing_progress_title2) + " ";
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches(Pattern.quote(progress) + "\\d+%")));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(out.toPath()));
        assertEquals(1, AppPreferences.getPrefs(app).getInt("saveVideoResult", -100));
        assertEquals(1, AppPreferences.getSharedCount(app));
    }

    /**
     * J41 with the page left: the save outlasts the page (its messages reach the service only once
     * it has gone to the background), so the service posts the completion notification; tapping
     * it shows the finished result and starts no second save.
     */
    @Test
    public void notificationOfABackgroundSaveShowsTheResult() throws Exception {
        List<Message> held = new ArrayList<>();
        bindService(recorder(held));
        Robolectric.buildActivity(VideoResultActivity.class, pageIntent()).setup().pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        Messenger service = realService();
        for (Message message : held) {
            service.send(message);
        }
        String finished = app.getString(R.string.video_background_convert_finished_hint);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(
                n -> finished.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(out.toPath()));

        // the progress notification has gone; the completion one is tapped
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        List<Message> sent = new ArrayList<>();
        bindService(recorder(sent));
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        VideoResultActivity page = Robolectric.buildActivity(VideoResultActivity.class, tapped).setup().get();
        assertEquals(page.getString(R.string.results_page_save_complete), text(page));
        assertFalse(whats(sent).contains(8193));
    }

    /** A service that only records what the page sends. */
    private static Messenger recorder(List<Message> sent) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(Message.obtain(msg));
            }
        });
    }

    /**
     * J42: back asks first; "No" keeps saving, "Yes" cancels the save in the service, later steps
     * no longer move the page, and 2 s on the partial file is deleted, the service told to stop
     * and the editor opened again.
     */
    @Test
    public void cancelsRunningSaveAfterConfirmation() throws Exception {
        // the service here only records what the page sends, so the save stays "running"
        List<Message> sent = new ArrayList<>();
        bindService(recorder(sent));
        Files.write(out.toPath(), new byte[]{1, 2, 3}); // the part written so far
        VideoResultActivity page = Robolectric.buildActivity(VideoResultActivity.class, pageIntent()).setup().get();
        assertEquals(Arrays.asList(8195, 8193, 8195), whats(sent));
        EncodeParams job = new EncodeParams();
        job.fromBundle(sent.get(1).getData());
        assertEquals(out.getPath(), job.dstVideoFile);
        Messenger reply = sent.get(0).replyTo;
        reply.send(Message.obtain(null, 12290, 1, 30));
        shadowOf(Looper.getMainLooper()).idle();
        String step = page.getString(R.string.video_sharing_progress_title2) + " 30%";
        assertEquals(step, text(page));

        int before = sent.size();
        page.findViewById(R.id.results_page_btn_back).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_no).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(before, sent.size());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8194, sent.get(before).what);
        reply.send(Message.obtain(null, 12290, 1, 60));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(step, text(page));
        assertTrue(out.exists());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(out.exists());
        // cancel, then stop the service, then the unbind notice
        assertEquals(Arrays.asList(8194, 8199, 8196), whats(sent).subList(before, sent.size()));
        Intent editor = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("isFromResultPage", false));
        assertTrue(page.isFinishing());
    }

    /**
     * J43: a source that is no MP4 fails; the page shows the failure, forces the next save to
     * software, and "Retry" starts the page again, which resends the job; after the second
     * failure "Choose resolution" reopens the editor, which shows the quality dialog again.
     */
    @Test
    public void failedSaveIsRetriedThenAnotherResolutionChosen() throws Exception {
        Files.write(clip.toPath(), "no video".getBytes());
        VideoResultActivity page = Robolectric.buildActivity(VideoResultActivity.class, pageIntent()).setup().get();
        String failed = page.getString(R.string.video_conversion_failure);
        waitFor(() -> failed.equals(text(page)));
        assertTrue(AppPreferences.getPrefs(app).getInt("saveVideoResult", -100) < 0);
        assertFalse(app.getSharedPreferences("videoservice", 4).getBoolean("savevideostatus", true));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry).performClick();
        assertFalse(AppPreferences.getPrefs(app).contains("saveVideoResult"));
        Intent retry = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoResultActivity.class.getName(), retry.getComponent().getClassName());
        assertTrue(retry.getBooleanExtra("isRetry", false));
        assertTrue(page.isFinishing());

        VideoResultActivity again = Robolectric.buildActivity(VideoResultActivity.class, retry).setup().get();
        waitFor(() -> failed.equals(text(again)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry_choose).performClick();
        Intent choose = shadowOf(again).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), choose.getComponent().getClassName());
        assertTrue(choose.getBooleanExtra("isRetry", false));

        try (InputStream in = getClass().getResourceAsStream("/com/jalralin/instashou/service/small.mp4")) {
            Files.copy(in, clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Robolectric.buildActivity(VideoEditActivity.class, choose).setup();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_vq_normal) != null);
    }
}
