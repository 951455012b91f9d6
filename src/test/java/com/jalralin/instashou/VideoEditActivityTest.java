package com.jalralin.instashou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.instashou.adapter.BaseMusicAdapter;
import com.jalralin.instashou.common.AudioPlayer;
import com.jalralin.instashou.fragment.MyMusicFragment;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.EncodeParams;
import com.jalralin.instashou.layout.MusicItem;
import com.jalralin.shotgallery.TestMediaStore;

import phone.StorageCard;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import nativevideo.ShadowVideoEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The video editor driven from an Intent carrying the small test MP4 (96x64, rotation 90, 1 s). The
 * device's decoder is the host's MediaPlayer, which reads the clip's length and frame size from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVideoEditor.class,
        instrumentedPackages = {"com.jalralin.instashou.common", "com.jalralin.util"})
public class VideoEditActivityTest {

    private Application app;
    private File video;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        video = new File(app.getFilesDir(), "clip.mp4");
        try (InputStream in = getClass().getResourceAsStream("/com/jalralin/instashou/service/small.mp4")) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        StorageCard.mount(null);
    }

    private VideoEditActivity open() {
        Intent intent = new Intent(app, VideoEditActivity.class).putExtra("filePath", video.getPath());
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        VideoEditActivity activity = controller.get();
        waitFor(() -> activity.getVideoEditView().getPlayState() == 4 && !activity.isProgressShowing());
        return activity;
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Picks the quality option with the given button id and waits for the save thread's answer. */
    private void chooseQuality(VideoEditActivity activity, int buttonId) {
        activity.findViewById(R.id.btn_save).performClick();
        Dialog quality = ShadowDialog.getLatestDialog();
        quality.findViewById(buttonId).performClick();
        waitFor(() -> !activity.isProgressShowing());
    }

    private static View cutTool(VideoEditActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentByTag("CutFragment").getView();
    }

    /**
     * Drags a handle of the open cut bar, laid out 1000 px wide, from one x to another by way of
     * the middle, as a finger does.
     */
    private static void dragCut(VideoEditActivity activity, float from, float to) {
        View bar = cutTool(activity).findViewById(R.id.video_cut_bar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 60);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {from, (from + to) / 2, to, to};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(0, 0, actions[i], xs[i], 10, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void applyCut(VideoEditActivity activity) {
        View apply = cutTool(activity).findViewById(R.id.btn_pre_cut_apply);
        (apply.isShown() ? apply : cutTool(activity).findViewById(R.id.btn_apply)).performClick();
    }

    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /** The params the editor hands to the result page, which sends them on to the service. */
    private static EncodeParams handedOn(VideoEditActivity activity) {
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoResultActivity.class.getName(), result.getComponent().getClassName());
        EncodeParams params = new EncodeParams();
        params.fromBundle(result.getBundleExtra("media param info"));
        return params;
    }

    /**
     * J27 load, J28 trim (a cut under 500 ms is refused), J30 flip and rotate, J40 save: a first
     * save finds no free space and shows the hint; with space the params reach the result page.
     */
    @Test
    public void loadsTrimsTurnsAndSaves() {
        VideoEditActivity activity = open();
        assertEquals(96, activity.videoInfo.getWidth());
        assertEquals(90, activity.videoInfo.getRotation());
        // the cut tool opens by itself after the first load
        assertEquals(0, activity.editMode);
        assertNotNull(activity.getFragmentByTag("CutFragment"));

        // the handles dragged to 10% and 25% of the clip: shorter than 500 ms; the end to
        // 75% is kept; the Cut button's bar then moves the start to 5%
        int length = activity.getVideoEditView().getTotalDuration();
        dragCut(activity, 0, 100);
        dragCut(activity, 1000, 250);
        applyCut(activity);
        assertEquals(activity.getString(R.string.video_too_short_after_cut_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.editMode);
        dragCut(activity, 250, 750);
        applyCut(activity);
        assertEquals(-1, activity.editMode);
        shadowOf(Looper.getMainLooper()).idle();
        ImageEditActivityTest.assertToolLabels(activity);
        activity.findViewById(R.id.btn_cut).performClick();
        dragCut(activity, 100, 50);
        applyCut(activity);
        assertEquals(-1, activity.editMode);

        activity.findViewById(R.id.btn_flip).performClick();
        activity.findViewById(R.id.btn_rotate90).performClick();

        // no free space: hint with the needed size, nothing handed on
        File out = new File(AppPreferences.getSavePath(activity));
        ShadowStatFs.registerStats(out, 100000, 0, 0);
        chooseQuality(activity, R.id.btn_vq_normal);
        TextView hint = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(hint.getText().toString().startsWith(activity.getString(R.string.sd_card_space_not_enough_hint)));
        assertTrue(hint.getText().toString().endsWith("(4868)"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowStatFs.unregisterStats(out);
        chooseQuality(activity, R.id.btn_vq_normal);
        Intent result = shadowOf(activity).peekNextStartedActivity();
        EncodeParams params = handedOn(activity);
        assertEquals(640, params.videoWidth);
        // within a handle's width of the fractions dragged to
        assertEquals(length * 0.05, params.startTime, length / 50.0);
        assertEquals(length * 0.7, params.duration, length / 50.0);
        assertEquals(1, params.rotation);
        assertTrue(params.flipHorizontal);
        assertEquals(video.getPath(), params.orgVideoFile);
        assertEquals(params.dstVideoFile, result.getStringExtra("media file path result"));
        assertEquals(params.duration / 1000, result.getIntExtra("media file duration time", -1));
        assertTrue(activity.isFinishing());
    }

    /** The music panel's built-in tracks (page 0) or its My music tab (page 1), with the storage's tracks listed. */
    private static ListView musicTab(VideoEditActivity activity, int page) {
        activity.findViewById(R.id.btn_music).performClick();
        if (activity.musicUri != null) {
            activity.findViewById(R.id.reselect_music_btn).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Fragment music = activity.getFragmentByTag("MusicFragment");
        ((ViewPager) music.getView().findViewById(R.id.view_pager)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment panel : music.getChildFragmentManager().getFragments()) {
            if (panel instanceof MyMusicFragment == (page == 1)) {
                ListView rows = panel.getView().findViewById(R.id.music_list_view);
                waitFor(() -> rows.getCount() > 0);
                return rows;
            }
        }
        throw new AssertionError("no music tab " + page);
    }

    /** A tap on the row, which plays it and moves it under Recent, then Apply on the row it is then. */
    private static void use(VideoEditActivity activity, ListView rows, int row) {
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        int playing = ((BaseMusicAdapter) rows.getAdapter()).getCurrentPosition();
        rows.getAdapter().getView(playing, null, rows).findViewById(R.id.music_use_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onToolSelected(-1);
    }

    /**
     * J34 from My music: two tracks played and applied come back under Recent, newest first,
     * before the storage's tracks, also after the panel is closed; a recent one is applied again.
     */
    @Test
    public void myMusicListsRecentTracksFirstAndAppliesOneAgain() throws Exception {
        File folder = TestMediaStore.install().folder("Music");
        for (String name : new String[]{"Journey.mp3", "Memory.mp3", "Theme.mp3"}) {
            try (InputStream in = app.getAssets().open(name)) {
                Files.copy(in, new File(folder, name).toPath());
            }
        }
        VideoEditActivity activity = open();
        activity.onToolSelected(-1);
        ListView rows = musicTab(activity, 1);
        use(activity, rows, 1);
        String first = activity.musicFilePath;
        // Recent, the first track, Open, then the folder's three: another one of those
        rows = musicTab(activity, 1);
        use(activity, rows, first.equals(((MusicItem) rows.getItemAtPosition(3)).getFilePath()) ? 4 : 3);
        String second = activity.musicFilePath;

        rows = musicTab(activity, 1);
        int[] types = {0, 3, 3, 2, 3, 3, 3};
        assertEquals(types.length, rows.getCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], ((MusicItem) rows.getItemAtPosition(i)).getType());
        }
        assertEquals(second, ((MusicItem) rows.getItemAtPosition(1)).getFilePath());
        assertEquals(first, ((MusicItem) rows.getItemAtPosition(2)).getFilePath());
        use(activity, rows, 2);
        assertEquals(first, activity.musicFilePath);
        // the tap reordered Recent and left the folder's rows in place
        assertEquals(types.length, rows.getCount());
    }

    /**
     * J34/J35 music with its volumes and fade-out, J32 blurred background, J38 the watermark
     * removed from the watermark layout (no video ad here, so it goes at once).
     */
    @Test
    public void musicVolumesBlurAndWatermark() {
        VideoEditActivity activity = open();
        activity.onToolSelected(-1);
        activity.onMusicSelected(video.getPath());
        assertEquals(3, activity.editMode);
        Dialog volume = ShadowDialog.getLatestDialog();
        drag(volume.findViewById(R.id.video_volume_seekbar), 0);
        drag(volume.findViewById(R.id.music_volume_seekbar), 40);
        volume.findViewById(R.id.fade_out_layout).performClick();
        volume.findViewById(R.id.btn_ok).performClick();
        activity.onToolSelected(-1);

        activity.findViewById(R.id.btn_blur_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No custom background for a video; the blur grows with the level.
        assertFalse(activity.findViewById(R.id.view_customBg).isShown());
        SeekBar level = activity.findViewById(R.id.blur_level_seekbar);
        drag(level, 1);
        float light = activity.getVideoEditView().getBlurRadius();
        drag(level, 4);
        activity.onToolSelected(-1);
        assertEquals(0, activity.watermarkLayout.getVisibility());
        // the music preview still plays: the first tap only pauses it, the next removes the mark
        assertEquals(5, activity.getVideoEditView().getPlayState());
        activity.watermarkLayout.performClick();
        assertTrue(activity.watermarkEnabled);
        activity.watermarkLayout.performClick();
        assertFalse(activity.watermarkEnabled);

        chooseQuality(activity, R.id.btn_vq_normal);
        EncodeParams params = handedOn(activity);
        assertEquals(video.getPath(), params.audioFile);
        assertEquals(0.001f, params.orgSoundVolume, 1e-6);
        assertEquals(0.4f, params.musicVolume, 1e-6);
        // fade over the last min(selection, 3000) ms: the whole selection (the clip's length, plus one)
        assertEquals(activity.getVideoEditView().getDuration() + 1, params.audioFadeInfo[3]);
        assertEquals(4, params.blurLevel);
        assertTrue(params.blurRadius > light);
        assertTrue(params.watermarkInfos == null || params.watermarkInfos.isEmpty());
    }

    /** J34/J40: a built-in track removed from the storage before the save is copied there again. */
    @Test
    public void aBuiltInTrackRemovedBeforeTheSaveIsCopiedAgain() {
        VideoEditActivity activity = open();
        activity.onToolSelected(-1);
        use(activity, musicTab(activity, 0), 0);
        File track = new File(activity.musicFilePath);
        assertTrue(track.delete());
        chooseQuality(activity, R.id.btn_vq_normal);
        assertEquals(track.getPath(), handedOn(activity).audioFile);
        assertTrue(track.exists());
    }

    /** J34: a broken track picked after a good one fails to open; the player's error is handled and the video plays on. */
    @Test
    public void brokenMusicAfterAGoodTrack() throws Exception {
        VideoEditActivity activity = open();
        activity.onToolSelected(-1);
        activity.onMusicSelected(video.getPath());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        File broken = new File(app.getFilesDir(), "broken.mp3");
        Files.write(broken.toPath(), "not an mp3".getBytes());
        // picked as a file from another app
        activity.onActivityResult(4096, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioPlayer.State.ERROR, activity.musicEditor.getCurrentState());
        // The editor says so and keeps the good track.
        assertEquals(app.getString(R.string.open_music_failed_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(video.getPath(), activity.musicFilePath);
        assertEquals(5, activity.getVideoEditView().getPlayState());
    }
}
