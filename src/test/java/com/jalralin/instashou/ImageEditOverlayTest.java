package com.jalralin.instashou;

import static com.jalralin.instashou.ImageEditActivityTest.assertNear;
import static com.jalralin.instashou.ImageEditActivityTest.click;
import static com.jalralin.instashou.ImageEditActivityTest.editIntent;
import static com.jalralin.instashou.ImageEditActivityTest.idleUntil;
import static com.jalralin.instashou.ImageEditActivityTest.near;
import static com.jalralin.instashou.ImageEditActivityTest.open;
import static com.jalralin.instashou.ImageEditActivityTest.photo;
import static com.jalralin.instashou.ImageEditActivityTest.save;
import static com.jalralin.instashou.ImageEditActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.jalralin.instashou.common.BaseItem;
import com.jalralin.instashou.common.EmojiItem;
import com.jalralin.instashou.common.TextItem;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.EditItemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    private static EmojiItem addFirstEmoji(ImageEditActivity activity) throws Exception {
        click(activity, R.id.btn_emoji);
        assertEquals(8, activity.editMode);
        // The first emoji of the emoji tab, as the fragment hands it on.
        activity.onStickerSelected("emoji_000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, EditItemManager.getInstance().emojiItems.size());
        return (EmojiItem) EditItemManager.getInstance().emojiItems.get(0);
    }

    @Test
    public void stickerIsDrawnAndLockedPacksStayLocked() throws Exception {
        ImageEditActivity activity = open(editIntent(photo("emoji.jpg")));
        addFirstEmoji(activity);
        // A locked pack shows its unlock button instead of stickers.
        click(activity, R.id.christmas_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlock_for_free_layout).getVisibility());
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

    @Test
    public void tappedStickerIsDeletedAtOnce() throws Exception {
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
        // The delete handle takes the selected sticker off without asking, and the save no longer
        // shows it.
        activity.onItemDeleted((BaseItem) item);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, EditItemManager.getInstance().emojiItems.size());
        assertFalse(EditItemManager.getInstance().items.contains(item));
        Bitmap saved = save(activity, size);
        int y = saved.getHeight() / 2;
        assertNear(Color.RED, saved.getPixel(saved.getWidth() / 4, y));
        assertNear(Color.BLUE, saved.getPixel(saved.getWidth() * 3 / 4, y));
    }
}
