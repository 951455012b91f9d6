package com.jalralin.instashou;

import static com.jalralin.instashou.ImageEditActivityTest.assertNear;
import static com.jalralin.instashou.ImageEditActivityTest.click;
import static com.jalralin.instashou.ImageEditActivityTest.drawn;
import static com.jalralin.instashou.ImageEditActivityTest.editIntent;
import static com.jalralin.instashou.ImageEditActivityTest.idleUntil;
import static com.jalralin.instashou.ImageEditActivityTest.loaded;
import static com.jalralin.instashou.ImageEditActivityTest.near;
import static com.jalralin.instashou.ImageEditActivityTest.open;
import static com.jalralin.instashou.ImageEditActivityTest.photo;
import static com.jalralin.instashou.ImageEditActivityTest.plainBackground;
import static com.jalralin.instashou.ImageEditActivityTest.save;
import static com.jalralin.instashou.ImageEditActivityTest.tap;
import static com.jalralin.instashou.ImageEditActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.instashou.common.GridImageItem;
import com.jalralin.instashou.fragment.BackgroundFragment;
import com.jalralin.instashou.layout.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tools that lay the photo out: position, colour and blur backgrounds, frames, rotation and
 * the collage. Each ends in a saved JPEG whose pixels show the edit.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditLayoutTest {

    private final int[] size = new int[2];

    @Test
    public void fullPositionFillsTheSquareAndCancelKeepsFit() throws Exception {
        plainBackground();
        ImageEditActivity activity = open(editIntent(photo("position.jpg")));
        click(activity, R.id.btn_position);
        tap(activity.findViewById(R.id.btn_fitfull));
        // Cancel puts fit back.
        click(activity, R.id.btn_cancel);
        assertEquals(-1, activity.editMode);
        assertEquals(1, activity.mGridContainerItem.getSelectedItem().getPositionMode());

        click(activity, R.id.btn_position);
        tap(activity.findViewById(R.id.btn_fitfull));
        // On screen the photo covers the square: red and blue reach the top corners.
        Bitmap shown = drawn(activity.canvasView);
        assertNear(Color.RED, shown.getPixel(1, 1));
        assertNear(Color.BLUE, shown.getPixel(shown.getWidth() - 2, 1));
        float width = activity.mGridContainerItem.getSelectedItem().getMappedRect().width();
        click(activity, R.id.btn_apply);
        // Full again on the next visit keeps that size.
        click(activity, R.id.btn_position);
        tap(activity.findViewById(R.id.btn_fitfull));
        assertEquals(width, activity.mGridContainerItem.getSelectedItem().getMappedRect().width(), 1);
        click(activity, R.id.btn_apply);
        assertEquals(2, activity.mGridContainerItem.getSelectedItem().getPositionMode());
        Bitmap saved = save(activity, size);
        assertEquals(size[0], size[1]);
        // Filled: the photo reaches the top edge, red left and blue right of the centre.
        assertNear(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 5));
        assertNear(Color.BLUE, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 5));
    }

    /**
     * What the colour bar hands the fragment for a touch (the bar has no width in this layout
     * yet).
     */
    private static void pickColour(ImageEditActivity activity, int colour) {
        ((BackgroundFragment) activity.getFragmentByTag("BackgroundFragment")).onColorSelected(colour);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void colourBackgroundShowsAroundTheFittedPhoto() throws Exception {
        ImageEditActivity activity = open(editIntent(photo("background.jpg")));
        click(activity, R.id.btn_background);
        // Cancel drops the picked colour again.
        pickColour(activity, Color.BLACK);
        assertEquals(Color.BLACK, activity.mGridContainerItem.getBgColor());
        click(activity, R.id.btn_cancel);
        assertNotEquals(Color.BLACK, activity.mGridContainerItem.getBgColor());

        click(activity, R.id.btn_background);
        pickColour(activity, Color.BLACK);
        click(activity, R.id.btn_apply);
        assertEquals(-1, AppPreferences.getImageBgBlurLevel(activity));
        Bitmap saved = save(activity, size);
        // A 2:1 photo fitted in the square leaves a quarter above and below.
        assertNear(Color.BLACK, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 10));
        assertNear(Color.BLACK, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 9 / 10));
        assertNear(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
    }

    @Test
    public void blurBackgroundFillsTheSquareWithTheBlurredPhoto() throws Exception {
        plainBackground();
        ImageEditActivity activity = open(editIntent(photo("blur.jpg")));
        click(activity, R.id.btn_blur_bg);
        assertEquals(5, activity.editMode);
        // A picker that hands back no photo only says so.
        activity.onActivityResult(5, -1, new Intent());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.open_image_failed_hint), ShadowToast.getTextOfLatestToast());
        // One with no file behind it, such as a cloud photo, takes the progress away again.
        activity.onActivityResult(5, -1, new Intent().setData(Uri.parse("content://com.example.cloud/photos/7")));
        ImageEditActivity picked = activity;
        assertTrue(picked.isProgressShowing());
        idleUntil(() -> !picked.isProgressShowing());

        assertTrue(activity.findViewById(R.id.view_customBg).isShown());
        touch(activity.findViewById(R.id.blur_level_seekbar), 1f, 0.5f);
        assertEquals(4, activity.mGridContainerItem.getBlurLevel());
        assertLevelOverThumb(activity, 4);
        click(activity, R.id.btn_apply);
        double inPreview = blend(drawn(activity.canvasView));
        Bitmap saved = save(activity, size);
        // Above the photo: blurred red on the left, blurred blue on the right, no white.
        int top = saved.getHeight() / 10;
        assertNear(Color.RED, saved.getPixel(saved.getWidth() / 10, top));
        assertNear(Color.BLUE, saved.getPixel(saved.getWidth() * 9 / 10, top));
        // At the middle the two colours run into each other.
        int middle = saved.getPixel(saved.getWidth() / 2, top);
        assertTrue(Color.red(middle) > 40 && Color.blue(middle) > 40);
        // As wide a blend as in the preview, here and on a photo four times the size at a lower level.
        assertEquals(inPreview, blend(saved), 0.02);
        File big = new File(Uri.parse(photo("blur2.jpg")).getPath());
        Bitmap bigger = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(big.getPath()), 1600, 800, false);
        try (FileOutputStream out = new FileOutputStream(big)) {
            bigger.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        activity = open(editIntent(Uri.fromFile(big).toString()));
        click(activity, R.id.btn_blur_bg);
        touch(activity.findViewById(R.id.blur_level_seekbar), 0.3f, 0.5f);
        assertEquals(1, activity.mGridContainerItem.getBlurLevel());
        assertLevelOverThumb(activity, 1);
        click(activity, R.id.btn_apply);
        inPreview = blend(drawn(activity.canvasView));
        assertEquals(inPreview, blend(save(activity, size)), 0.02);
    }

    /** The number over the blur slider's thumb is the level. */
    private static void assertLevelOverThumb(ImageEditActivity activity, int level) {
        TextView label = activity.findViewById(R.id.text_blur_level);
        SeekBar bar = activity.findViewById(R.id.blur_level_seekbar);
        assertEquals(String.valueOf(level), label.getText().toString());
        int[] at = new int[2];
        label.getLocationInWindow(at);
        float labelX = at[0] + label.getWidth() / 2f;
        bar.getLocationInWindow(at);
        assertEquals(at[0] + bar.getPaddingLeft() - bar.getThumbOffset() + bar.getThumb().getBounds().exactCenterX(), labelX, 12);
    }

    /** The share of the background's top row where red and blue run into each other. */
    private static double blend(Bitmap bitmap) {
        int y = bitmap.getHeight() / 10;
        int mixed = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (!near(bitmap.getPixel(x, y), Color.RED) && !near(bitmap.getPixel(x, y), Color.BLUE)) {
                mixed++;
            }
        }
        return mixed / (double) bitmap.getWidth();
    }

    @Test
    public void frameShapeCutsThePhotoOutOfTheBackground() throws Exception {
        plainBackground();
        ImageEditActivity activity = open(editIntent(photo("frame.jpg")));
        click(activity, R.id.btn_frame);
        ViewGroup shapes = activity.findViewById(R.id.frame_list_layout);
        // Index 0 is no frame.
        assertTrue(shapes.getChildAt(0).performClick());
        assertFalse(activity.mGridContainerItem.isMaskEnabled());
        assertTrue(shapes.getChildAt(1).performClick());
        click(activity, R.id.btn_apply);
        assertTrue(activity.mGridContainerItem.isMaskEnabled());
        Bitmap saved = save(activity, size);
        // The shape leaves the corners in the white background and the photo in the middle.
        assertNear(Color.WHITE, saved.getPixel(2, 2));
        assertNear(Color.RED, saved.getPixel(saved.getWidth() * 3 / 8, saved.getHeight() / 2));
        assertNear(Color.BLUE, saved.getPixel(saved.getWidth() * 5 / 8, saved.getHeight() / 2));
    }

    @Test
    public void rotateTurnsThePhotoAndCancelTurnsItBack() throws Exception {
        plainBackground();
        ImageEditActivity activity = open(editIntent(photo("rotate.jpg")));
        click(activity, R.id.btn_rotate);
        click(activity, R.id.btn_box_rotate90);
        click(activity, R.id.btn_cancel);
        assertEquals(0, activity.mGridContainerItem.getSelectedItem().getDegree(), 0.01);

        click(activity, R.id.btn_rotate);
        click(activity, R.id.btn_box_rotate90);
        click(activity, R.id.btn_apply);
        Bitmap saved = save(activity, size);
        // Turned a quarter clockwise the left (red) half is on top, and the photo now stands in
        // the middle column with white on both sides.
        assertNear(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 4));
        assertNear(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 3 / 4));
        assertNear(Color.WHITE, saved.getPixel(saved.getWidth() / 10, saved.getHeight() / 2));
    }

    @Test
    public void collageLaysTwoPhotosSideBySideAndAnEmptyPickCancels() throws Exception {
        plainBackground();
        String first = photo("collage1.jpg");
        ImageEditActivity activity = open(editIntent(first));
        click(activity, R.id.btn_collage);
        assertEquals(11, activity.editMode);
        // Nothing picked: the collage closes.
        activity.onPathsSelected(new ArrayList<>());
        assertEquals(-1, activity.editMode);

        click(activity, R.id.btn_collage);
        String second = photo("collage2.jpg");
        activity.onPathsSelected(new ArrayList<>(Arrays.asList(Uri.parse(first).getPath(), Uri.parse(second).getPath())));
        idleUntil(() -> loaded(activity));
        assertEquals(2, activity.mGridContainerItem.getItemCount());
        // The collage square stays within the screen after each tab and the apply.
        for (int id : new int[] {R.id.collageTemplatesButton, R.id.collageAdjustButton, R.id.btn_apply}) {
            tap(activity.findViewById(id));
            assertEquals(activity.previewLayout.getHeight(), activity.previewLayout.getWidth());
            assertTrue(activity.previewLayout.getWidth() <= activity.getWindow().getDecorView().getWidth());
        }
        // Opened again on the two photos, the panel lists the six two-photo layouts.
        click(activity, R.id.btn_collage);
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.collageTemplatesRecyclerView)).getAdapter().getItemCount());
        tap(activity.findViewById(R.id.btn_apply));
        Bitmap saved = save(activity, size);
        // Two cells, each with a red|blue photo: red at the left of each cell, blue at its right.
        int y = saved.getHeight() / 2;
        assertTrue(near(saved.getPixel(saved.getWidth() / 8, y), Color.RED) || near(saved.getPixel(saved.getWidth() / 8, y), Color.BLUE));
        assertNear(Color.BLUE, saved.getPixel(saved.getWidth() * 7 / 16, y));
        assertNear(Color.RED, saved.getPixel(saved.getWidth() * 9 / 16, y));
    }

    @Test
    public void collageCellMenuRotatesFlipsSwapsAndDeletesFromATap() throws Exception {
        String first = photo("menu1.jpg");
        ImageEditActivity activity = open(editIntent(first));
        click(activity, R.id.btn_collage);
        List<String> paths = Arrays.asList(Uri.parse(first).getPath(), Uri.parse(photo("menu2.jpg")).getPath());
        activity.onPathsSelected(new ArrayList<>(paths));
        idleUntil(() -> loaded(activity));
        // A finger on the left cell opens its menu; each of its buttons then takes a finger.
        View menu = activity.findViewById(R.id.dialog_collage_menu_layout);
        touch(activity.canvasView, 0.25f, 0.5f);
        assertTrue(menu.isShown());
        GridImageItem cell = activity.mGridContainerItem.getSelectedItem();
        tap(activity.findViewById(R.id.btn_collage_menu_rotate));
        assertEquals(90, cell.getDegree(), 0.01);
        tap(activity.findViewById(R.id.btn_collage_menu_flip));
        assertTrue(cell.isVerticalFlip());
        tap(activity.findViewById(R.id.btn_collage_menu_swap));
        // Swap: the menu gives way to the swap hint.
        assertFalse(menu.isShown());
        assertTrue(activity.findViewById(R.id.collage_swap_title_layout).isShown());
        // A tap on the other photo swaps the two, and the hint goes.
        touch(activity.canvasView, 0.75f, 0.5f);
        assertEquals(Arrays.asList(paths.get(1), paths.get(0)), activity.mSelectPaths);
        assertFalse(activity.findViewById(R.id.collage_swap_title_layout).isShown());
        touch(activity.canvasView, 0.25f, 0.5f);
        tap(activity.findViewById(R.id.btn_collage_menu_delete));
        idleUntil(() -> loaded(activity));
        assertEquals(1, activity.mGridContainerItem.getItemCount());
    }
}
