/*
 * Robolectric tests for content handed in by ACTION_SEND. Each share intent targets
 * ShareEntryActivity, and the test then walks the chain by hand, building each started activity
 * from the intent next() returns: ShareEntryActivity, then DummyActivity, then MainActivity, then
 * an editor or a mail chooser. A supported file carries isUriSupported true down the chain. An
 * unsupported one shows a dialog whose buttons put either a report text or an empty one into the
 * DummyActivity intent. A provider declared here serves photos by content Uri, so a photo with no
 * file path can be followed through editing, cropping and a collage delete.
 */
package com.jalralin.instashou;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 and J3: a photo or video shared from another app, and the report of an unsupported file. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage is mounted before each test here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Idles the main looper and returns the next recorded activity start; each step of the share
     * chain is read through here, so null means the chain stopped.
     */
    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A null file still adds the EXTRA_STREAM key, with a null value, which the no-stream test
     * relies on.
     */
    private Intent share(File file) {
        return new Intent(Intent.ACTION_SEND).setClass(app, ShareEntryActivity.class)
                .putExtra(Intent.EXTRA_STREAM, file == null ? null : Uri.fromFile(file));
    }

    @Test
    public void aSendWithNoStreamClosesQuietly() {
        // Tries first no stream extra at all, then the key with a null value; both finish at once,
        // and because starts queue up, a single null from next() shows neither started anything.
        ShareEntryActivity entry = Robolectric.buildActivity(ShareEntryActivity.class,
                new Intent(Intent.ACTION_SEND).setClass(app, ShareEntryActivity.class)).setup().get();
        assertTrue(entry.isFinishing());
        entry = Robolectric.buildActivity(ShareEntryActivity.class, share(null)).setup().get();
        assertTrue(entry.isFinishing());
        assertNull(next());
    }

    @Test
    public void aSharedPhotoOrVideoOpensInItsEditor() throws Exception {
        File photo = new File(app.getCacheDir(), "shared.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 bitmap compressed to JPEG gives the editor a decodable photo.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String uri = Uri.fromFile(photo).toString();
        Robolectric.buildActivity(ShareEntryActivity.class, share(photo)).setup();
        Intent dummy = next();
        assertEquals(DummyActivity.class.getName(), dummy.getComponent().getClassName());
        // isUriSupported true marks the file as openable for the rest of the chain.
        assertTrue(dummy.getBooleanExtra("isUriSupported", false));
        Robolectric.buildActivity(DummyActivity.class, dummy).setup();
        Intent main = next();
        // With FromShare set, MainActivity goes straight to the editor and finishes, as the checks
        // below show.
        assertTrue(main.getBooleanExtra("FromShare", false));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent editor = next();
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the file Uri string both as filePath and as the first entry of
        // selectPaths.
        assertEquals(uri, editor.getStringExtra("filePath"));
        assertEquals(uri, editor.getStringArrayListExtra("selectPaths").get(0));
        assertTrue(activity.isFinishing());
        // After the share, the multi-process preferences named videoservice hold savevideostatus
        // true.
        assertTrue(app.getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).getBoolean("savevideostatus", false));

        // a shared video goes the same way to the video editor
        File clip = new File(app.getCacheDir(), "clip.mp4");
        // An empty .mp4 is enough here because only the video editor's start intent is checked.
        new FileOutputStream(clip).close();
        Robolectric.buildActivity(ShareEntryActivity.class, share(clip)).setup();
        Robolectric.buildActivity(DummyActivity.class, next()).setup();
        Robolectric.buildActivity(MainActivity.class, next()).setup();
        editor = next();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(clip).toString(), editor.getStringExtra("filePath"));
    }

    /** Another app's provider: it hands out its photos by content Uri, with no _data column. */
    public static class PhotosProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns one row holding only DISPLAY_NAME, set to the Uri's last segment, so
         * no path column is offered.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Opens, read-only, the cache file named by the Uri's last segment; if that file is
         * missing, FileNotFoundException reaches the caller.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Writes are refused: insert gives null, and delete and update change no rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aPhotoSharedAsAContentUriOpensInTheEditor() throws Exception {
        // Made before the share so the provider's openFile finds picked.jpg.
        ImageEditActivityTest.photo("picked.jpg");
        // Registers the provider under the authority that the shared content Uri names.
        Robolectric.setupContentProvider(PhotosProvider.class, "com.example.photos");
        Uri shared = Uri.parse("content://com.example.photos/picked.jpg");
        Robolectric.buildActivity(ShareEntryActivity.class, new Intent(Intent.ACTION_SEND)
                .setClass(app, ShareEntryActivity.class).putExtra(Intent.EXTRA_STREAM, shared)).setup();
        Robolectric.buildActivity(DummyActivity.class, next()).setup();
        Robolectric.buildActivity(MainActivity.class, next()).setup();
        ImageEditActivity editor = ImageEditActivityTest.open(next());
        // The editor keeps the content Uri as the item's source rather than a file path.
        assertEquals(shared, editor.mGridContainerItem.getSelectedItem().getSourceUri());

        // Cropped, the photo comes back to the editor from the same Uri.
        ImageEditActivityTest.click(editor, R.id.btn_crop);
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, next()).setup().get();
        // Waits until the crop screen's progress view is no longer visible, so the ratio button
        // acts on a loaded photo.
        ImageEditActivityTest.idleUntil(() -> crop.progressView.getVisibility() != View.VISIBLE);
        crop.btnCrop1_1.performClick();
        ImageEditActivityTest.click(crop, R.id.btn_apply);
        ImageEditActivity cropped = ImageEditActivityTest.open(next());
        assertEquals(shared, cropped.mGridContainerItem.getSelectedItem().getSourceUri());
        // The source Uri is unchanged, and the crop is now recorded on the item.
        assertTrue(cropped.mGridContainerItem.hasCropApplied());

        // In a collage with a file photo, Delete on the shared photo leaves the other.
        String card = Uri.parse(ImageEditActivityTest.photo("card.jpg")).getPath();
        ImageEditActivityTest.click(cropped, R.id.btn_collage);
        // The selection is passed straight to onPathsSelected, the shared photo first and the card
        // second.
        cropped.onPathsSelected(new ArrayList<>(Arrays.asList(shared.toString(), card)));
        ImageEditActivityTest.idleUntil(() -> ImageEditActivityTest.loaded(cropped));
        // A touch at a quarter of the width and half the height picks the left cell, which holds
        // the shared photo.
        ImageEditActivityTest.touch(cropped.canvasView, 0.25f, 0.5f);
        ImageEditActivityTest.tap(cropped.findViewById(R.id.btn_collage_menu_delete));
        ImageEditActivityTest.idleUntil(() -> ImageEditActivityTest.loaded(cropped));
        // Only the card's path is left in the selection.
        assertEquals(Arrays.asList(card), cropped.mSelectPaths);
    }

    @Test
    public void anUnsupportedFileOffersAMailedReport() throws Exception {
        // An empty .txt file is neither photo nor video, so the entry stays open and shows its
        // dialog.
        File text = new File(app.getCacheDir(), "notes.txt");
        new FileOutputStream(text).close();
        ShareEntryActivity entry = Robolectric.buildActivity(ShareEntryActivity.class, share(text)).setup().get();
        assertFalse(entry.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // btn_yes is Report: the DummyActivity intent gets isUriSupported false, the report text
        // and a subjectMsg for the mail.
        dialog.findViewById(R.id.btn_yes).performClick();
        Intent dummy = next();
        assertFalse(dummy.getBooleanExtra("isUriSupported", true));
        String report = dummy.getStringExtra("reportMsg");
        // The report is passed as the assertion message so a failure prints it.
        assertTrue(report, report.startsWith(app.getString(R.string.file_not_support)) && report.contains("4104"));
        Robolectric.buildActivity(DummyActivity.class, dummy).setup();
        Robolectric.buildActivity(MainActivity.class, next()).setup();
        Intent chooser = next();
        // MainActivity starts a chooser around the mail, and the report body and subject come
        // through unchanged.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(report, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(dummy.getStringExtra("subjectMsg"), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // OK instead of Report: the main screen opens with nothing to send
        entry = Robolectric.buildActivity(ShareEntryActivity.class, share(text)).setup().get();
        // btn_no is OK: it sends an empty reportMsg, and MainActivity then starts nothing and
        // stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        dummy = next();
        assertEquals("", dummy.getStringExtra("reportMsg"));
        Robolectric.buildActivity(DummyActivity.class, dummy).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        assertNull(next());
        assertFalse(main.isFinishing());
    }
}
