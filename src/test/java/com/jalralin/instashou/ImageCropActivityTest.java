/*
 * Drives the crop page using ImageEditActivityTest's helpers. The editor's crop button finishes
 * the editor and starts ImageCropActivity with the photo's URI as filePath. There the aspect
 * buttons and a drag shape the crop rect, and apply starts the editor again with isFromCropPage
 * and orgFilePath; the crop shows in the pixels that editor saves. openCrop builds the page and
 * waits until its load is over, whether it succeeded or failed. The second test uses a file that
 * does not exist and expects a toast and a return to the editor without a crop.
 */
package com.jalralin.instashou;

import static com.jalralin.instashou.ImageEditActivityTest.assertNear;
import static com.jalralin.instashou.ImageEditActivityTest.click;
import static com.jalralin.instashou.ImageEditActivityTest.editIntent;
import static com.jalralin.instashou.ImageEditActivityTest.idleUntil;
import static com.jalralin.instashou.ImageEditActivityTest.open;
import static com.jalralin.instashou.ImageEditActivityTest.photo;
import static com.jalralin.instashou.ImageEditActivityTest.plainBackground;
import static com.jalralin.instashou.ImageEditActivityTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The crop page between two editor sessions: opened from the editor's crop button, and back in
 * the editor with the crop applied to the saved JPEG.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {

    private static ImageCropActivity openCrop(Intent intent) throws InterruptedException {
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        // A hidden progress view means the bitmap is loaded; isFinishing covers the failure path,
        // where the page leaves instead.
        idleUntil(() -> crop.progressView.getVisibility() != View.VISIBLE || crop.isFinishing());
        return crop;
    }

    @Test
    public void squareCropComesBackToTheEditorAndIsSaved() throws Exception {
        plainBackground();
        String uri = photo("crop.jpg");
        ImageEditActivity editor = open(editIntent(uri));
        click(editor, R.id.btn_crop);
        assertTrue(editor.isFinishing());
        Intent toCrop = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageCropActivity.class.getName(), toCrop.getComponent().getClassName());
        assertEquals(uri, toCrop.getStringExtra("filePath"));

        ImageCropActivity crop = openCrop(toCrop);
        assertTrue(crop.btnCropOriginal.isSelected());
        // The initial "original" ratio covers the whole source bitmap, in the bitmap's own
        // coordinates.
        assertEquals(new RectF(0, 0, crop.sourceBitmap.getWidth(), crop.sourceBitmap.getHeight()), crop.cropImageView.getCropRect());
        // 16:9 turns to 9:16 on a second press.
        crop.btnCrop16_9.performClick();
        crop.btnCrop16_9.performClick();
        assertEquals("9:16", ((TextView) crop.btnCrop16_9).getText().toString());
        RectF tall = crop.cropImageView.getCropRect();
        assertEquals(9f / 16f, tall.width() / tall.height(), 0.01f);
        // On the wider-than-tall photo the largest square takes the full height; for 400x200 that
        // is 200 by 200.
        crop.btnCrop1_1.performClick();
        RectF square = crop.cropImageView.getCropRect();
        assertEquals(square.width(), square.height(), 0.5f);
        assertEquals(crop.sourceBitmap.getHeight(), square.height(), 0.5f);
        // A drag on the square's right side, a sixth of its width inwards, keeps it square.
        RectF shown = new RectF(square);
        crop.cropImageView.getImageMatrix().mapRect(shown);
        // For example, with a shown width of 600 the finger goes down at right − 100 and moves
        // another 100 to the left.
        float x = shown.right - shown.width() / 6;
        long t = SystemClock.uptimeMillis();
        crop.cropImageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, shown.centerY(), 0));
        crop.cropImageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - shown.width() / 6, shown.centerY(), 0));
        crop.cropImageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - shown.width() / 6, shown.centerY(), 0));
        RectF dragged = crop.cropImageView.getCropRect();
        // The drag shrinks the square, and the 1:1 ratio is still kept.
        assertTrue(dragged.width() < square.width());
        assertEquals(dragged.width(), dragged.height(), 0.5f);
        click(crop, R.id.btn_apply);
        assertTrue(crop.isFinishing());
        Intent back = shadowOf(crop).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("isFromCropPage", false));
        assertEquals(uri, back.getStringExtra("orgFilePath"));

        ImageEditActivity edited = open(back);
        assertTrue(edited.mGridContainerItem.hasCropApplied());
        int[] size = new int[2];
        // The full size is filled but not checked in this test.
        Bitmap saved = save(edited, size);
        // The middle square of the red|blue photo fills the whole output: no white left.
        assertNear(Color.RED, saved.getPixel(saved.getWidth() / 4, 4));
        assertNear(Color.BLUE, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() - 4));
    }

    @Test
    public void aMissingFileSaysSoAndGoesBackUncropped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class);
        // A file URI with no file behind it, so the load fails.
        intent.putExtra("filePath", "file:///nowhere/gone.jpg");
        ImageCropActivity crop = openCrop(intent);
        // openCrop may return while the failure is still being handled, so the test waits for the
        // finish itself.
        idleUntil(crop::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.open_image_failed_hint), ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(crop).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("isFromCropPage", false));
        // No cropFilter extra is passed, so the editor receives the photo uncropped.
        assertNull(back.getParcelableExtra("cropFilter"));
        // Finishing but not destroyed: the activity controller is never driven through destroy.
        assertFalse(crop.isDestroyed());
    }
}
