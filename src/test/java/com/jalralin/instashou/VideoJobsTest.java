package com.jalralin.instashou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.SeekBar;

import com.jalralin.instashou.adapter.TextRangeAdapter;
import com.jalralin.instashou.common.TextItem;
import com.jalralin.instashou.common.TimedItem;
import com.jalralin.instashou.common.VideoEditView;
import com.jalralin.instashou.fragment.TimeAxisFragment;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.EditItemManager;
import com.jalralin.instashou.layout.EncodeParams;
import com.jalralin.instashou.widget.RangeSeekBar;

import phone.StorageCard;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The video editor's position/zoom, background colour, frame, timed texts and stickers and the
 * preview playback, each driven on the small test MP4 (96x64, rotation 90, 1 s) and read back
 * from the params the save hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    private Application app;
    private File video;
    private File out;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        video = new File(app.getFilesDir(), "clip.mp4");
        try (InputStream in = getClass().getResourceAsStream("/com/jalralin/instashou/service/small.mp4")) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        StorageCard.mount(null);
        out = new File(AppPreferences.getSavePath(app));
    }

    /** Opens the clip and closes the cut tool that opens by itself. */
    private VideoEditActivity open() {
        Intent intent = new Intent(app, VideoEditActivity.class).putExtra("filePath", video.getPath());
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        waitFor(() -> activity.getVideoEditView().getPlayState() == 4 && !activity.isProgressShowing());
        activity.onToolSelected(-1);
        return activity;
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static View inFragment(VideoEditActivity activity, String tag, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentByTag(tag).getView().findViewById(id);
    }

    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Types into the text panel's input box as the keyboard does. */
    private static void type(VideoEditActivity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.inputEditText.getVisibility());
        activity.inputEditText.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    /** Drags the end thumb of the first time-axis row from the right edge to the middle. */
    private static void dragEndToMiddle(VideoEditActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TimeAxisFragment axis = (TimeAxisFragment) activity.getFragmentByTag("TimeAxisFragment");
        ListView list = axis.getView().findViewById(R.id.lv_range_seek_bar_video);
        TextRangeAdapter adapter = (TextRangeAdapter) axis.getAdapter();
        RangeSeekBar bar = (RangeSeekBar) adapter.getRangeBar((ViewGroup) adapter.getView(0, null, list));
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 60);
        touch(bar, MotionEvent.ACTION_DOWN, 1000);
        touch(bar, MotionEvent.ACTION_MOVE, 500);
        touch(bar, MotionEvent.ACTION_UP, 500);
    }

    private static void seek(VideoEditActivity activity, int ms) {
        activity.getVideoEditView().seekTo(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves at the "normal" quality and returns the params handed to the result page. */
    private EncodeParams save(VideoEditActivity activity) {
        activity.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_vq_normal).performClick();
        waitFor(() -> !activity.isProgressShowing());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoResultActivity.class.getName(), result.getComponent().getClassName());
        EncodeParams params = new EncodeParams();
        params.fromBundle(result.getBundleExtra("media param info"));
        return params;
    }

    private static EncodeParams.OverlayInfo overlay(EncodeParams params, int index) {
        for (EncodeParams.OverlayInfo info : params.watermarkInfos) {
            if (info.index == index) {
                return info;
            }
        }
        throw new AssertionError("no overlay " + index);
    }

    /**
     * J29: "original" keeps the clip's shape; a zoom drag while in it only returns to "fit"; a
     * drag to the end zooms the tall clip (64x96 shown) to fill the 640 square, so it is cropped.
     */
    @Test
    public void positionAndZoom() {
        VideoEditActivity activity = open();
        VideoEditView view = activity.getVideoEditView();
        activity.findViewById(R.id.btn_position).performClick();
        assertEquals(1, activity.editMode);
        inFragment(activity, "PositionFragment", R.id.btn_fitoriginal).performClick();
        assertEquals(7, view.getPositionMode());

        SeekBar zoom = (SeekBar) inFragment(activity, "PositionFragment", R.id.zoomin_seekbar);
        zoom.setProgress(100);
        shadowOf(zoom).getOnSeekBarChangeListener().onProgressChanged(zoom, 100, true);
        assertEquals(1, view.getPositionMode());
        assertEquals(1.0f, view.getScale(), 1e-6);
        zoom.setProgress(100);
        shadowOf(zoom).getOnSeekBarChangeListener().onProgressChanged(zoom, 100, true);
        assertEquals(1.5f, view.getScale(), 1e-6);
        inFragment(activity, "PositionFragment", R.id.btn_apply).performClick();
        assertEquals(-1, activity.editMode);

        EncodeParams params = save(activity);
        assertEquals(1, params.positionMode);
        assertEquals(640, params.scaledWidth);
        assertEquals(960, params.scaledHeight);
        assertArrayEquals(new int[]{0, 160, 640, 640}, params.cropInfo);
    }

    /**
     * J31 a colour background replaces the (default) blur and leaves "original" for "fit"; J33 a
     * frame without blur becomes overlay picture 0 over the whole selection.
     */
    @Test
    public void backgroundColourAndFrame() {
        VideoEditActivity activity = open();
        VideoEditView view = activity.getVideoEditView();
        assertTrue(view.getBlurLevel() != -1);
        activity.findViewById(R.id.btn_position).performClick();
        inFragment(activity, "PositionFragment", R.id.btn_fitoriginal).performClick();
        inFragment(activity, "PositionFragment", R.id.btn_apply).performClick();

        activity.findViewById(R.id.btn_background).performClick();
        assertEquals(2, activity.editMode);
        assertEquals(-1, view.getBlurLevel());
        assertEquals(1, view.getPositionMode());
        View colours = inFragment(activity, "BackgroundFragment", R.id.color_selector_bar);
        colours.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 400, 40);
        touch(colours, MotionEvent.ACTION_DOWN, 400); // the right end: black
        inFragment(activity, "BackgroundFragment", R.id.btn_apply).performClick();
        assertEquals(-1, AppPreferences.getVideoBgBlurLevel(activity));

        AppPreferences.getPrefs(app).edit().putBoolean("Feature_Video_Frame", true).commit();
        activity.findViewById(R.id.btn_frame).performClick();
        assertEquals(9, activity.editMode);
        assertFalse(AppPreferences.getPrefs(app).getBoolean("Feature_Video_Frame", true));
        ViewGroup frames = (ViewGroup) inFragment(activity, "FrameFragment", R.id.frame_list_layout);
        frames.getChildAt(1).performClick();
        inFragment(activity, "FrameFragment", R.id.btn_apply).performClick();

        EncodeParams params = save(activity);
        assertEquals("#FF000000", params.bgColor);
        assertEquals(-1, params.blurLevel);
        assertNull(params.frameMaskPath);
        // no blur, so no watermark: the frame is the only overlay
        assertEquals(1, params.watermarkInfos.size());
        EncodeParams.OverlayInfo frame = overlay(params, 0);
        assertEquals(view.getDuration(), frame.endTime);
        assertTrue(new File(params.watermarkFolderPath, "0.png").length() > 0);
    }

    /**
     * J36 an untouched new text is dropped on apply; a typed one starts at the playback position
     * and its end is set on the time axis; a second one is added from the time axis. J39 the time
     * axis plays, pauses, replays and stops at the selection end.
     */
    @Test
    public void timedTextAndPlayback() {
        VideoEditActivity activity = open();
        VideoEditView view = activity.getVideoEditView();
        int quarter = (int) view.getDuration() / 4;
        EditItemManager items = EditItemManager.getInstance();
        // The alignment buttons show only with the text panel.
        View align = activity.findViewById(R.id.text_align_box);
        assertFalse(align.isShown());
        activity.findViewById(R.id.btn_text).performClick();
        assertEquals(6, activity.editMode);
        assertTrue(align.isShown());
        assertEquals(1, items.textItems.size());
        inFragment(activity, "TextFragment", R.id.btn_apply).performClick();
        assertEquals(0, items.textItems.size());
        assertEquals(-1, activity.editMode);
        assertFalse(align.isShown());

        seek(activity, quarter);
        activity.findViewById(R.id.btn_text).performClick();
        type(activity, "Hi");
        TextItem text = (TextItem) items.textItems.get(0);
        assertEquals("Hi", text.getText());
        inFragment(activity, "TextFragment", R.id.btn_apply).performClick();
        assertEquals(7, activity.editMode);
        assertEquals(quarter, text.getStartTime());
        dragEndToMiddle(activity);
        assertEquals(2 * quarter, text.getEndTime());
        seek(activity, 3 * quarter);
        inFragment(activity, "TimeAxisFragment", R.id.btn_add_item).performClick();
        type(activity, "Yo");
        inFragment(activity, "TextFragment", R.id.btn_apply).performClick();
        assertEquals(2, items.textItems.size());

        // J39 playback from the time axis
        View play = inFragment(activity, "TimeAxisFragment", R.id.btn_video_ctrl);
        play.performClick();
        assertEquals(5, view.getPlayState());
        play.performClick();
        assertEquals(4, view.getPlayState());
        inFragment(activity, "TimeAxisFragment", R.id.btn_video_replay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.getCurrentPosition());
        play.performClick();
        waitFor(() -> view.getPlayState() == 6);
        assertTrue(view.getCurrentPosition() >= view.getDuration() - 100);
        activity.onToolSelected(-1);

        EncodeParams params = save(activity);
        // the texts' pictures, then the watermark over the default blur
        assertEquals(3, params.watermarkInfos.size());
        assertEquals(quarter, overlay(params, 0).startTime);
        assertEquals(2 * quarter, overlay(params, 0).endTime);
        assertEquals(3 * quarter, overlay(params, 1).startTime);
        assertEquals(view.getEndTime(), overlay(params, 1).endTime);
        assertTrue(new File(params.watermarkFolderPath, "1.png").length() > 0);
    }

    /** J37: a sticker starts at the playback position and its range is set on the time axis. */
    @Test
    public void timedSticker() {
        VideoEditActivity activity = open();
        int quarter = (int) activity.getVideoEditView().getDuration() / 4;
        EditItemManager items = EditItemManager.getInstance();
        seek(activity, quarter);
        activity.findViewById(R.id.btn_emoji).performClick();
        assertEquals(8, activity.editMode);
        // the first emoji of the emoji tab, as the picker hands it on (the list's own tap passes
        // a resource Uri that EmojiItem does not load: see the report)
        activity.onStickerSelected("emoji_000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, items.emojiItems.size());
        TimedItem sticker = (TimedItem) items.emojiItems.get(0);
        assertEquals(quarter, sticker.getStartTime());
        activity.onToolSelected(-1);
        assertEquals(7, activity.editMode);
        dragEndToMiddle(activity);
        assertEquals(2 * quarter, sticker.getEndTime());
        activity.onToolSelected(-1);

        EncodeParams params = save(activity);
        assertEquals(quarter, overlay(params, 0).startTime);
        assertEquals(2 * quarter, overlay(params, 0).endTime);
        assertTrue(new File(params.watermarkFolderPath, "0.png").length() > 0);
    }
}
