/*
 * Opens ImageGridActivity the way MainActivity's photo and video buttons start it, over a test
 * media store, and walks its gallery view. It covers the folder list and its order, switching
 * folders through the popup, a broken image refused with a toast, and a picked photo or clip
 * handed to ImageEditActivity or VideoEditActivity as a file URI in "filePath", which finishes the
 * gallery. The helpers share one flow: a click starts an activity, next() collects its intent, and
 * the gallery is built from that intent and waited on until its scan ends.
 */
package com.jalralin.shotgallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.jalralin.instashou.ImageEditActivity;
import com.jalralin.instashou.MainActivity;
import com.jalralin.instashou.R;
import com.jalralin.instashou.VideoEditActivity;
import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.shotgallery.TestMediaStore;
import com.jalralin.shotgallery.browse.PhotoFileScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** J12: the in-app gallery the main screen's Photo and Video buttons open. */
@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent next() {
        // Idling first lets posted work run, so any activity start made from it is recorded before
        // the next started intent is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The gallery the main screen's button opens, with its scan done. */
    private GallerySingleSelectGroupView open(int button) throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(button).performClick();
        // The gallery is built from the intent the button actually started, so whatever that
        // intent carries reaches the activity.
        ImageGridActivity activity = Robolectric.buildActivity(ImageGridActivity.class, next()).setup().get();
        GallerySingleSelectGroupView view = activity.findViewById(R.id.single_select_gallery_view);
        GalleryViews.finishScan(view);
        return view;
    }

    @Test
    public void photoBrowsesThePhotosByFolderAndOpensOneInThePhotoEditor() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        // An empty library gives no folders at all.
        assertNull(new PhotoFileScanner().scan(app));
        File camera = media.folder("DCIM/Camera");
        File screenshots = media.folder("Pictures/Screenshots");
        // Only this side-200 photo reaches the 20000 bytes needed for "/Recent", and the 16-pixel
        // ones stay out.
        File large = media.image(camera, "large.jpg", 200);
        File small = media.image(camera, "small.jpg", 16);
        File shot = media.image(screenshots, "shot.jpg", 16);
        File broken = media.brokenImage(screenshots, "broken.jpg");

        GallerySingleSelectGroupView view = open(R.id.btn_select_photo);
        ImageGridActivity activity = (ImageGridActivity) view.getContext();
        // "/Recent" (recent photos of 20000 bytes or more) comes first and opens first.
        assertEquals(Arrays.asList("/Recent", camera.getPath(), screenshots.getPath()), GalleryViews.folders(view));
        assertEquals(Arrays.asList(large.getPath()), GalleryViews.paths(view.folderAdapter));

        view.categoryView.performClick();
        assertTrue(view.folderPopup.isShowing());
        // Popup row 1 is the Camera folder, so the title shows its last path part and the grid
        // holds both camera photos.
        view.folderPopup.listView.performItemClick(null, 1, 0);
        assertEquals("Camera", view.titleView.getText().toString());
        assertEquals(2, view.folderAdapter.getCount());
        assertTrue(GalleryViews.paths(view.folderAdapter).contains(small.getPath()));

        view.folderPopup.listView.performItemClick(null, 2, 0);
        List<String> shown = GalleryViews.paths(view.folderAdapter);
        // Grid positions here are the adapter's own indexes, with no header offset.
        view.gridView.performItemClick(null, shown.indexOf(broken.getPath()), 0);
        assertEquals(app.getString(R.string.open_image_failed_hint), ShadowToast.getTextOfLatestToast());
        // The failed open leaves the gallery running.
        assertFalse(activity.isFinishing());

        view.gridView.performItemClick(null, shown.indexOf(shot.getPath()), 0);
        Intent editor = next();
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(shot).toString(), editor.getStringExtra("filePath"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoBrowsesTheVideosOpensOneInTheVideoEditorAndBackReturnsToMain() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        File movies = media.folder("Movies");
        File clip = media.video(movies, "clip.mp4");

        GallerySingleSelectGroupView view = open(R.id.btn_select_video);
        ImageGridActivity activity = (ImageGridActivity) view.getContext();
        // In video mode the Movies folder comes before "/Recent" and is the one opened first.
        assertEquals(Arrays.asList(movies.getPath(), "/Recent"), GalleryViews.folders(view));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_gallery_collage).getVisibility());
        assertEquals(Arrays.asList(clip.getPath()), GalleryViews.paths(view.folderAdapter));
        // The clip's duration was read, so the item reports more than zero.
        assertTrue(((MediaItem) view.folderAdapter.getItem(0)).getDuration() > 0);
        activity.findViewById(R.id.icon_back).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The first gallery has finished, so a new one is opened again through the main screen.
        view = open(R.id.btn_select_video);
        view.gridView.performItemClick(null, 0, 0);
        Intent editor = next();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(clip).toString(), editor.getStringExtra("filePath"));
    }
}
