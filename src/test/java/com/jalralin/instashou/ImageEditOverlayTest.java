package com.jalralin.instashou;

import static com.jalralin.instashou.ImageEditActivityTest.assertNear;
import static com.jalralin.instashou.ImageEditActivityTest.click;
import static com.jalralin.instashou.ImageEditActivityTest.drawn;
import static com.jalralin.instashou.ImageEditActivityTest.editIntent;
import static com.jalralin.instashou.ImageEditActivityTest.idleUntil;
import static com.jalralin.instashou.ImageEditActivityTest.near;
import static com.jalralin.instashou.ImageEditActivityTest.open;
import static com.jalralin.instashou.ImageEditActivityTest.photo;
import static com.jalralin.instashou.ImageEditActivityTest.save;
import static com.jalralin.instashou.ImageEditActivityTest.tap;
import static com.jalralin.instashou.ImageEditActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.instashou.common.BaseItem;
import com.jalralin.instashou.common.EmojiItem;
import com.jalralin.instashou.common.TextItem;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.EditItemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * What goes over the photo: filters, text and stickers, and moving or deleting them on the
 * canvas.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditOverlayTest {

    private final int[] size = new int[2];

    private static int countNear(Bitmap bitmap, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (near(bitmap.getPixel(x, y), color)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void filterIsKeptOnThePhotoAndASecondStartIsRefused() throws Exception {
        ImageEditActivity activity = open(editIntent(photo("filter.jpg")));
        View filterButton = activity.findViewById(R.id.btn_filter);
        // The host reports OpenGL ES 2.0, so Filter shows.
        assertTrue(filterButton.isShown());
        filterButton.performClick();
        // While the first start loads, a second one is refused.
        filterButton.performClick();
        idleUntil(() -> activity.editMode == 4 && !activity.isProgressShowing());
        assertFalse(AppPreferences.getPrefs(activity).getBoolean("Feature_FILTER", true));
        activity.onFilterIndexChanged(3);
        idleUntil(() -> !activity.isProgressShowing());
        click(activity, R.id.btn_apply);
        idleUntil(() -> activity.editMode == -1 && !activity.isProgressShowing());
        assertEquals(3, activity.mGridContainerItem.getSelectedItem().getGpuFilter().getType());
        Bitmap saved = save(activity, size);
        assertNear(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
    }

    @Test
    public void typedTextIsDrawnAndEmptyTextIsDropped() throws Exception {
        ImageEditActivity activity = open(editIntent(photo("text.jpg")));
        // Emptied text is not kept.
        click(activity, R.id.btn_text);
        activity.inputEditText.setText("");
        click(activity, R.id.btn_apply);
        assertEquals(0, EditItemManager.getInstance().textItems.size());

        click(activity, R.id.btn_text);
        assertEquals(6, activity.editMode);
        TextItem item = EditItemManager.getInstance().getCurrentTextItem();
        assertEquals(TextItem.getPlaceholderText(activity), item.getText());
        // Typing after the placeholder replaces it.
        activity.inputEditText.append("HELLO WORLD");
        assertEquals("HELLO WORLD", activity.inputEditText.getText().toString());
        click(activity, R.id.btn_apply);
        assertEquals(1, EditItemManager.getInstance().textItems.size());
        assertEquals("HELLO WORLD", item.getText());
        Bitmap saved = save(activity, size);
        // White letters over the red, blue and blurred photo.
        assertTrue(countNear(saved, Color.WHITE) > 20);
    }

    /** A text's delete handle asks about deleting the text, and Yes takes it off. */
    @Test
    public void textIsDeletedAfterItsConfirmation() throws Exception {
        ImageEditActivity activity = open(editIntent(photo("deltext.jpg")));
        click(activity, R.id.btn_text);
        activity.inputEditText.append("BYE");
        click(activity, R.id.btn_apply);
        BaseItem item = EditItemManager.getInstance().textItems.get(0);
        View canvas = activity.canvasView;
        touch(canvas, item.getCenterX() / canvas.getWidth(), item.getCenterY() / canvas.getHeight());
        drawFrame(canvas);
        float[] points = item.getPoints();
        touch(canvas, points[0] / canvas.getWidth(), points[1] / canvas.getHeight());
        Dialog ask = ShadowDialog.getLatestDialog();
        TextView question = (TextView) ((ViewGroup) ask.findViewById(R.id.show_delete_text_layout)).getChildAt(0);
        assertEquals(activity.getString(R.string.delete_text_dlg_title), question.getText().toString());
        ask.findViewById(R.id.btn_yes).performClick();
        assertEquals(0, EditItemManager.getInstance().textItems.size());
    }

    /** A tap on the first sticker of the pack on show. */
    private static void tapFirstSticker(ImageEditActivity activity) {
        ViewGroup list = activity.findViewById(R.id.emoji_list_view);
        tap(list.getChildAt(0).findViewById(R.id.sticker_img_view_0));
    }

    private static EmojiItem addFirstEmoji(ImageEditActivity activity) throws Exception {
        click(activity, R.id.btn_emoji);
        assertEquals(8, activity.editMode);
        tapFirstSticker(activity);
        assertEquals(1, EditItemManager.getInstance().emojiItems.size());
        return (EmojiItem) EditItemManager.getInstance().emojiItems.get(0);
    }

    @Test
    public void stickerIsDrawnAndLockedPacksStayLocked() throws Exception {
        ImageEditActivity activity = open(editIntent(photo("emoji.jpg")));
        addFirstEmoji(activity);
        // A locked pack's stickers lie under its unlock button and can't be picked until unlocked.
        click(activity, R.id.christmas_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlock_for_free_layout).getVisibility());
        tapFirstSticker(activity);
        assertEquals(1, EditItemManager.getInstance().emojiItems.size());
        tap(activity.findViewById(R.id.unlock_for_free_btn));
        tapFirstSticker(activity);
        assertEquals(2, EditItemManager.getInstance().emojiItems.size());
        click(activity, R.id.btn_apply);
        assertEquals(-1, activity.editMode);
        Bitmap saved = save(activity, size);
        // The sticker covers part of the photo with colours it doesn't have.
        int other = 0;
        for (int y = 0; y < saved.getHeight(); y += 2) {
            for (int x = 0; x < saved.getWidth(); x += 2) {
                int p = saved.getPixel(x, y);
                if (!near(p, Color.RED) && !near(p, Color.BLUE) && Color.green(p) > 60) {
                    other++;
                }
            }
        }
        assertTrue(other > 20);
    }

    /**
     * A finger put down at (x, y), moved through the points that follow and lifted at the last.
     * PhotoEditView times its 200 ms drag wait with System.currentTimeMillis(), which Robolectric
     * leaves on the wall clock in the app's classes, so the wait is slept rather than idled.
     */
    private static void drag(View view, float x, float y, float... moves) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Thread.sleep(250);
        for (int i = 0; i < moves.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, moves[i], moves[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, moves[moves.length - 2],
                moves[moves.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A frame, as the window would draw one: onDraw places the item's handles. */
    private static void drawFrame(View view) {
        drawn(view);
    }

    @Test
    public void stickerIsDraggedTurnedAndDeleted() throws Exception {
        ImageEditActivity activity = open(editIntent(photo("delete.jpg")));
        EmojiItem item = addFirstEmoji(activity);
        click(activity, R.id.btn_apply);
        // A tap on the sticker selects it.
        float[] center = item.getCenterArray().clone();
        View canvas = activity.canvasView;
        float fx = center[0] / canvas.getWidth();
        float fy = center[1] / canvas.getHeight();
        touch(canvas, fx, fy);
        assertSame(item, EditItemManager.getInstance().getCurrentItem());
        // A drag moves it by the finger's way; the move that crosses the 20 px slop moves nothing.
        float cx = center[0] + 60;
        float cy = center[1] + 40;
        drag(canvas, center[0], center[1], center[0] + 30, center[1] + 20, cx, cy);
        assertEquals(cx, item.getCenterX(), 1);
        assertEquals(cy, item.getCenterY(), 1);
        // The rotate handle, dragged round the centre and outwards, turns the sticker with the finger
        // (105 degrees from the down point) and scales it about its centre. The scale starts at the
        // first move past the slop, so it grows by the last step's 2/1.5.
        drawFrame(canvas);
        float[] points = item.getPoints();
        double a = Math.atan2(points[5] - cy, points[4] - cx);
        double r = Math.hypot(points[4] - cx, points[5] - cy);
        float scale = item.getScaleRatio();
        float[] moves = new float[6];
        for (int i = 0; i < 3; i++) {
            double step = a + Math.toRadians(45 + 30 * i);
            moves[2 * i] = cx + (float) (r * (i < 2 ? 1.5 : 2) * Math.cos(step));
            moves[2 * i + 1] = cy + (float) (r * (i < 2 ? 1.5 : 2) * Math.sin(step));
        }
        drag(canvas, points[4], points[5], moves);
        assertEquals(105, item.getAngle(), 3);
        assertEquals(scale * 4 / 3, item.getScaleRatio(), 0.03);
        assertEquals(cx, item.getCenterX(), 1);
        // The delete handle takes the selected sticker off without asking, and the save no longer
        // shows it.
        drawFrame(canvas);
        points = item.getPoints();
        touch(canvas, points[0] / canvas.getWidth(), points[1] / canvas.getHeight());
        assertEquals(0, EditItemManager.getInstance().emojiItems.size());
        assertFalse(EditItemManager.getInstance().items.contains(item));
        Bitmap saved = save(activity, size);
        int y = saved.getHeight() / 2;
        assertNear(Color.RED, saved.getPixel(saved.getWidth() / 4, y));
        assertNear(Color.BLUE, saved.getPixel(saved.getWidth() * 3 / 4, y));
    }
}
