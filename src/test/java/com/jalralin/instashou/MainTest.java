/*
 * Robolectric tests drive the main screen's activity through its buttons and check the intents it
 * starts. The photo and video buttons open the in-app gallery, the gallery's More opens the system
 * picker, and a picked item opens the photo or video editor. The helpers chain in that order:
 * gallery() clicks a main-screen button and builds the gallery from the intent it sent, and more()
 * clicks that gallery's More and returns the picker intent, which each test then answers with
 * receiveResult. Other tests check the title's line count, that Back twice exits, and that logo
 * taps toggle a debug preference.
 */
package com.jalralin.instashou;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.shotgallery.ui.ImageGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5-J7, J10, J11 and the way to Settings: the main screen's buttons (J5, J6 through the gallery's More). */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Reassigned before every test, so no test sees another test's application object.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mounted is the default for every test; the video test switches it to removed and back
        // itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private MainActivity main() {
        // Each call builds a new activity and runs it through setup() to the resumed, visible
        // state, so every step starts from a fresh main screen.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent next() {
        // Runs anything posted to the main looper first, so starts that the code posts are
        // recorded. Robolectric removes each intent as it is read, so repeated calls step through
        // the starts in order and return null once none are left.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The button's in-app gallery, from the intent the button sends. */
    private ImageGridActivity gallery(int button, String type) {
        main().findViewById(button).performClick();
        Intent intent = next();
        assertEquals(ImageGridActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getType());
        // Built from the very intent the button sent, so the gallery reads the same type and
        // extras as in the app.
        return Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
    }

    /** The gallery's More: the system picker it opens. */
    private Intent more(ImageGridActivity gallery, String type, Uri collection) {
        gallery.findViewById(R.id.btn_more_photos).performClick();
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(type, pick.getType());
        assertEquals(collection, pick.getData());
        return pick;
    }

    @Test
    public void aPhotoPickedThroughTheGallerysMoreOpensThePhotoEditorAndItsBackReopensThePicker() throws Exception {
        ImageGridActivity gallery = gallery(R.id.btn_select_photo, "image/*");
        Intent pick = more(gallery, "image/*", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // a picker that answers OK with no data
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, null);
        // This runs against the same gallery that later gets a valid answer, so a failed result
        // must leave the gallery open and able to take another one.
        assertEquals(app.getString(R.string.open_image_failed_hint), ShadowToast.getTextOfLatestToast());
        assertNull(next());

        Uri photo = Uri.parse(ImageEditActivityTest.photo("picked.jpg"));
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent editor = next();
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the URI's string form under "filePath", not a file-system path.
        assertEquals(photo.toString(), editor.getStringExtra("filePath"));
        // The gallery finishes once it has handed the photo to the editor.
        assertTrue(gallery.isFinishing());

        // the editor's Back: the main screen reopens its own photo picker, whose answer opens the editor
        ImageEditActivityTest.click(ImageEditActivityTest.open(editor), R.id.btn_back);
        Intent back = next();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The main screen is built from the editor's Back intent, and the next intent read is the
        // photo picker it opens by itself on that start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo.toString(), next().getStringExtra("filePath"));
        assertTrue(main.isFinishing());

        // a video picked in the photo picker: the detected type wins
        gallery = gallery(R.id.btn_select_photo, "image/*");
        pick = more(gallery, "image/*", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // No file is written at this path here, so the test gives the picker only a URI ending in
        // ".mp4".
        Uri video = Uri.fromFile(new File(app.getCacheDir(), "clip.mp4"));
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        editor = next();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        // A video that arrives through the photo picker reaches the video editor as a list under
        // "selectPaths", while the video button's own path at the end of the next test passes
        // "filePath".
        assertEquals(video.toString(), editor.getStringArrayListExtra("selectPaths").get(0));
    }

    @Test
    public void aVideoNeedsAMountedCardAndOnePickedThroughTheGallerysMoreOpensTheVideoEditor() {
        MainActivity activity = main();
        // The state changes after the activity is built, so the check happens at click time, not
        // at creation.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.btn_select_video).performClick();
        assertEquals(app.getString(R.string.sd_card_not_mounted_hint), ShadowToast.getTextOfLatestToast());
        // With no card, the toast is the only effect and nothing starts.
        assertNull(next());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageGridActivity gallery = gallery(R.id.btn_select_video, "video/*");
        Intent pick = more(gallery, "video/*", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        Uri video = Uri.fromFile(new File(app.getCacheDir(), "clip.mp4"));
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        Intent editor = next();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(video.toString(), editor.getStringExtra("filePath"));
    }

    /** The title fits its one line beside the toolbar's buttons on the default 320 px screen. */
    @Test
    public void theTitleShowsWholeOnOneLine() {
        // The title is not looked up by id: it is the second child of the toolbar that holds the
        // logo.
        ViewGroup toolbar = (ViewGroup) main().findViewById(R.id.pic_index).getParent();
        TextView title = (TextView) toolbar.getChildAt(1);
        assertEquals(app.getString(R.string.app_name), title.getText().toString());
        // One line means the app name is neither wrapped nor split beside the buttons.
        assertEquals(1, title.getLineCount());
    }

    @Test
    public void menuOpensSettingsAndBackTwiceExits() {
        MainActivity activity = main();
        activity.findViewById(R.id.btn_menu).performClick();
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
        // Opening settings finishes the main screen.
        assertTrue(activity.isFinishing());

        activity = main();
        // The first Back only shows the exit tip and keeps the activity; the second finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tenQuickTapsOnTheLogoToggleDebugModeOnATestBuild() {
        MainActivity activity = main();
        for (int i = 0; i < 10; i++) {
            // Ten taps with the default version name, which ends in a digit.
            activity.findViewById(R.id.pic_index).performClick();
        }
        // a release version name ("1.0") ends in a digit: nothing changes
        assertFalse(AppPreferences.isDebugMode(app));

        // Robolectric's mutable package info changes the version name the app will read. A fresh
        // activity is built after the change, so that activity sees "1.0t".
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "1.0t";
        activity = main();
        // Nine taps leave the mode off and the tenth turns it on, with a literal toast text rather
        // than a string resource.
        for (int i = 0; i < 9; i++) {
            activity.findViewById(R.id.pic_index).performClick();
        }
        assertFalse(AppPreferences.isDebugMode(app));
        activity.findViewById(R.id.pic_index).performClick();
        assertTrue(AppPreferences.isDebugMode(app));
        assertEquals("Turn on debug mode", ShadowToast.getTextOfLatestToast());
        // Ten more taps turn the mode back off.
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.pic_index).performClick();
        }
        assertFalse(AppPreferences.isDebugMode(app));
    }
}
