/*
 * Robolectric tests of the app's entry paths. DummyActivity, started from the launcher or a
 * widget, forwards to MainActivity. MainActivity's start-up writes first-run preferences, runs the
 * update check and a background clean-up, or asks a camera app for a photo. One test runs
 * AppLauncher.start outside the activity chain and reads both its console output and the PNG it
 * writes, with paths given through system properties. As in the other tests, each activity in a
 * chain is built by hand from the intent next() returns, and StorageCard.mount(null) runs before
 * each test.
 */
package com.jalralin.instashou;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.jalralin.instashou.layout.AppPreferences;

import mediastore.DeviceMediaStore;
import phone.StorageCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 and J4 (with J7): the launcher trampoline, the main screen's start-up work, the widget camera. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StorageCard.mount(null);
    }

    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherOpensMainAndDoesTheFirstRunWork() throws Exception {
        // ULC is seeded at 2 so that the update check's increment shows as 3.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ULC", 2).commit();
        String save = AppPreferences.getSavePath(app);
        // The dot-prefixed filter file should be removed by the clean-up, while kept.jpg should
        // stay; both sit in the save folder.
        File filterCache = new File(save, ".filter.filter1.jpg");
        File kept = new File(save, "kept.jpg");
        new FileOutputStream(filterCache).close();
        new FileOutputStream(kept).close();

        // Without extras, the launcher path forwards to MainActivity and finishes, after writing a
        // uuid, NewUserVersion 1 and a hasFacebook entry.
        DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class).setup().get();
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(dummy.isFinishing());
        assertFalse(AppPreferences.getUuid(app).isEmpty());
        assertEquals(1, AppPreferences.getPrefs(app).getInt("NewUserVersion", -1));
        assertTrue(AppPreferences.getPrefs(app).contains("hasFacebook"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertNotNull(activity.findViewById(R.id.btn_select_photo));
        // the update check ran: the later-count moves on from 2
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("ULC", 0));
        // the start-up clean-up runs on its own thread: the filter cache goes, saved media stay
        for (int i = 0; i < 100 && filterCache.exists(); i++) {
            // Up to 100 sleeps of 20 ms, about 2 s in all, for the clean-up thread; the loop stops
            // early once the file is gone.
            Thread.sleep(20);
        }
        assertFalse(filterCache.exists());
        assertTrue(kept.exists());
    }

    /** The start prints a dialog that is open over the last screen, and draws it in the middle. */
    @Test
    public void theStartShowsTheDialogOfABrokenClip() throws Exception {
        // A .mp4 name over plain text, so opening it as video fails.
        File broken = new File(app.getCacheDir(), "broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a video".getBytes());
        }
        File png = new File(app.getCacheDir(), "start.png");
        // AppLauncher reads the file to open and the screenshot path from these properties; the
        // finally block clears them so later tests don't see them.
        System.setProperty("start.file", broken.getPath());
        System.setProperty("start.png", png.getPath());
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured with autoflush, so everything start() prints is in the buffer once it
        // returns.
        System.setOut(new PrintStream(printed, true));
        try {
            new AppLauncher().start();
        } finally {
            System.setOut(console);
            System.clearProperty("start.file");
            System.clearProperty("start.png");
        }
        String lines = printed.toString();
        // The dialog is printed as a block: a dialog: line, then its text indented by two spaces.
        assertTrue(lines, lines.contains("dialog:\n  text: " + app.getString(R.string.open_video_failed_hint)));
        // The dialog's window drawn on its own is compared with the screenshot at both centres; a
        // matching pixel shows the dialog sits in the middle of the shot.
        Bitmap alone = ImageEditActivityTest.drawn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Bitmap shot = BitmapFactory.decodeFile(png.getPath());
        assertEquals(alone.getPixel(alone.getWidth() / 2, alone.getHeight() / 2),
                shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
    }

    @Test
    public void photoWidgetTakesAPhotoAndOpensThePhotoEditor() throws Exception {
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // A camera activity with an IMAGE_CAPTURE filter is registered in the shadow package
        // manager, so the capture intent resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // the target-23 app's file:// output is handed to the camera as a media-store uri
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);

        // The photo widget's extra is passed on to MainActivity, which starts the capture at once.
        Robolectric.buildActivity(DummyActivity.class,
                new Intent(app, DummyActivity.class).putExtra("WidgetProvider", "photo")).setup();
        Intent main = next();
        assertEquals("photo", main.getStringExtra("WidgetProvider"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent capture = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The capture file is found as the newest .org.jpg in the save folder.
        File shot = newestCapture();
        assertTrue(shot.getName().endsWith(".org.jpg"));

        // cancelled: the empty capture file is removed and nothing opens
        shadowOf(activity).receiveResult(capture, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(shot.exists());
        assertNull(next());

        // the camera writes the photo through the uri it was handed: the editor opens on it
        activity.onContentItemClick(1, itemView(activity, 1));
        capture = next();
        shot = newestCapture();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Writing through the resolver fills the capture file, which shows the content uri maps
        // onto it.
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(shot.length() > 0);
        // With RESULT_OK and no data intent, the editor opens on the file's Uri, and the last
        // broadcast sent is a media scan.
        shadowOf(activity).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        Intent editor = next();
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(shot).toString(), editor.getStringExtra("filePath"));
        assertEquals(Uri.fromFile(shot).toString(), editor.getStringArrayListExtra("selectPaths").get(0));
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    /**
     * Picks the .org.jpg with the latest modification time; >= lets a later-listed file with the
     * same time replace an earlier one. A folder with none fails the test.
     */
    private File newestCapture() {
        File newest = null;
        for (File f : new File(AppPreferences.getSavePath(app)).listFiles()) {
            if (f.getName().endsWith(".org.jpg") && (newest == null || f.lastModified() >= newest.lastModified())) {
                newest = f;
            }
        }
        assertNotNull(newest);
        return newest;
    }

    /**
     * Returns the child of moreContentView at the given index among those that have an item view
     * id; with children header, a, b and only the header lacking an id, position 1 gives b,
     * because found is compared before it is raised.
     */
    static android.view.View itemView(MainActivity activity, int position) {
        android.view.ViewGroup content = activity.moreContentView;
        int found = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            android.view.View child = content.getChildAt(i);
            if (activity.moreContentView.getItemViewId(child) != android.view.View.NO_ID && found++ == position) {
                return child;
            }
        }
        // A list with fewer items than position + 1 fails the test.
        throw new AssertionError("no item " + position);
    }

    @Test
    public void videoWidgetWithNoCameraAppStartsNothing() {
        // No camera is registered in this test, and MainActivity then starts nothing.
        Robolectric.buildActivity(DummyActivity.class,
                new Intent(app, DummyActivity.class).putExtra("WidgetProvider", "video")).setup();
        Intent main = next();
        assertEquals("video", main.getStringExtra("WidgetProvider"));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertNull(next());
        // no capture file is made for a camera that isn't there
        for (String name : new File(AppPreferences.getSavePath(app)).list()) {
            // No name containing .org. may appear, so no capture file was made.
            assertFalse(name, name.contains(".org."));
        }
    }
}
