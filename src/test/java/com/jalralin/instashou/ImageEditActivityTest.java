package com.jalralin.instashou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.instashou.layout.AppPreferences;

import phone.StorageCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The photo editor driven the way a user does: started with a real JPEG, through its buttons, and
 * its saved JPEG read back. The helpers here are shared by the other ImageEdit and ImageCrop
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    /**
     * A 400x200 JPEG: red left half, blue right half.
     */
    static String photo(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 200, 200, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(200, 0, 400, 200, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file).toString();
    }

    static Intent editIntent(String... uris) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class);
        if (uris.length > 0) {
            intent.putExtra("filePath", uris[0]);
        }
        intent.putStringArrayListExtra("selectPaths", new ArrayList<>(Arrays.asList(uris)));
        return intent;
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean loaded(ImageEditActivity activity) {
        return activity.canvasView != null && activity.mLoadedLatch.get() && !activity.isProgressShowing()
                && activity.previewLayout.indexOfChild(activity.canvasView) != -1;
    }

    /**
     * The editor, set up and with its photos loaded.
     */
    static ImageEditActivity open(Intent intent) throws InterruptedException {
        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        idleUntil(() -> loaded(activity));
        return activity;
    }

    static void click(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Lets the views a new fragment brings get laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A tap at fractions of the view's size.
     */
    static void touch(View view, float fx, float fy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() * fx;
        float y = view.getHeight() * fy;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger on the middle of the view, given to its window: whatever shows on top there gets
     * it.
     */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The view drawn as the window would draw it, into a bitmap of its size.
     */
    static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Each text in the view reads whole: its lines break only at spaces and all fit in its height.
     */
    static void assertWhole(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertWhole(((ViewGroup) view).getChildAt(i));
        }
        if (!(view instanceof TextView)) {
            return;
        }
        TextView text = (TextView) view;
        Layout layout = text.getLayout();
        for (int line = 0; line < layout.getLineCount() - 1; line++) {
            assertEquals(text.getText() + " breaks inside a word", ' ', text.getText().charAt(layout.getLineEnd(line) - 1));
        }
        assertTrue(text.getText() + " is cut", layout.getHeight() <= text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom());
    }

    /**
     * Each tool shown in the editor's button row has its label whole below its icon.
     */
    static void assertToolLabels(android.app.Activity activity) {
        ViewGroup row = activity.findViewById(R.id.btn_layout);
        for (int i = 0; i < row.getChildCount(); i++) {
            ViewGroup button = (ViewGroup) row.getChildAt(i);
            if (button.getVisibility() == View.VISIBLE) {
                TextView label = (TextView) button.getChildAt(1);
                assertWhole(label);
                assertTrue(label.getText() + " runs over its icon", label.getTop() >= button.getChildAt(0).getBottom());
            }
        }
    }

    /**
     * Colour backgrounds (blur off) from the start, as after the user turned blur off once.
     */
    static void plainBackground() {
        AppPreferences.setImageBgBlurLevel(RuntimeEnvironment.getApplication(), -1);
    }

    /**
     * Saves through the toolbar and returns the JPEG handed to the result page, decoded at a
     * quarter of its size.
     */
    static Bitmap save(ImageEditActivity activity, int[] fullSize) throws InterruptedException {
        StorageCard.mount(null);
        click(activity, R.id.btn_save);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || !activity.isProgressShowing());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertNotNull("save failed: " + (ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), result);
        assertEquals(ResultPageActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("image/jpeg", result.getStringExtra("media file mime type"));
        String path = result.getStringExtra("media file path result");
        assertTrue(new File(path).getParentFile().getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        fullSize[0] = options.outWidth;
        fullSize[1] = options.outHeight;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * True when the pixel is within 40 per channel of the colour (JPEG is lossy).
     */
    static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    static void assertNear(int color, int pixel) {
        assertTrue(String.format("#%08X not near #%08X", pixel, color), near(pixel, color));
    }

    @Test
    public void loadsThePhotoAndRefusesAnEmptySelection() throws Exception {
        String uri = photo("load.jpg");
        ImageEditActivity activity = open(editIntent(uri));
        assertEquals(1, activity.mGridContainerItem.getItemCount());
        assertEquals(uri, activity.mGridContainerItem.getSelectedItem().getSourceUri().toString());
        assertFalse(activity.isFinishing());
        assertToolLabels(activity);

        // Nothing selected: a toast, and back to the main screen.
        ImageEditActivity empty = Robolectric.buildActivity(ImageEditActivity.class, editIntent()).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.open_image_failed_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savesTheEditAsAJpegAndOpensTheResultPage() throws Exception {
        ImageEditActivity activity = open(editIntent(photo("save.jpg")));
        // Without the card the save stops with code 256 and the editing screen comes back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(activity, R.id.btn_save);
        idleUntil(() -> !activity.isProgressShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        idleUntil(() -> loaded(activity));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int[] size = new int[2];
        Bitmap saved = save(activity, size);
        assertEquals(3000, Math.max(size[0], size[1]));
        assertTrue(activity.isFinishing());
        // The photo fits the square: red on the left, blue on the right of the middle row.
        int y = saved.getHeight() / 2;
        assertNear(Color.RED, saved.getPixel(saved.getWidth() / 4, y));
        assertNear(Color.BLUE, saved.getPixel(saved.getWidth() * 3 / 4, y));
    }

    @Test
    public void backAsksBeforeDiscardingTheEdit() throws Exception {
        ImageEditActivity activity = open(editIntent(photo("back.jpg")));
        assertTrue(activity.mGridContainerItem.isChanged());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exit_save_dlg).getVisibility());
        // Cancel keeps editing; confirm discards and goes back to the main screen.
        click(activity, R.id.exit_save_cancel_btn);
        assertEquals(View.GONE, activity.findViewById(R.id.exit_save_dlg).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(activity, R.id.exit_save_confirm_btn);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
