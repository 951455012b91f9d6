package com.jalralin.shotgallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;

import com.jalralin.instashou.R;
import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.shotgallery.TestMediaStore;
import com.jalralin.shotgallery.browse.PhotoFileScanner;
import com.jalralin.util.GalleryIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {

    @Test
    public void picksAPhotoFromAFolderAndHandsItsPathBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestMediaStore media = TestMediaStore.install();
        // An empty library gives no folders at all.
        assertNull(new PhotoFileScanner().scan(app));
        File camera = media.folder("DCIM/Camera");
        File screenshots = media.folder("Pictures/Screenshots");
        File large = media.image(camera, "large.jpg", 200);
        File small = media.image(camera, "small.jpg", 16);
        File shot = media.image(screenshots, "shot.jpg", 16);
        File broken = media.brokenImage(screenshots, "broken.jpg");

        // Started with the pick intent MainActivity sends, as for a result.
        ActivityController<ImageGridActivity> controller = Robolectric.buildActivity(
                ImageGridActivity.class, GalleryIntents.createPickIntent(app, "image/*", false));
        ImageGridActivity activity = controller.get();
        shadowOf(activity).setCallingActivity(new ComponentName(app, "com.jalralin.instashou.MainActivity"));
        controller.setup();
        GallerySingleSelectGroupView view = activity.findViewById(R.id.single_select_gallery_view);
        GalleryViews.finishScan(view);

        // "/Recent" (recent photos of 20000 bytes or more) comes first and opens first.
        assertEquals(Arrays.asList("/Recent", camera.getPath(), screenshots.getPath()), GalleryViews.folders(view));
        assertEquals(Arrays.asList(large.getPath()), GalleryViews.paths(view.folderAdapter));

        view.folderPopup.listView.performItemClick(null, 1, 0);
        assertEquals("Camera", view.titleView.getText().toString());
        assertEquals(2, view.folderAdapter.getCount());
        assertTrue(GalleryViews.paths(view.folderAdapter).contains(small.getPath()));

        view.folderPopup.listView.performItemClick(null, 2, 0);
        List<String> shown = GalleryViews.paths(view.folderAdapter);
        view.gridView.performItemClick(null, shown.indexOf(broken.getPath()), 0);
        assertEquals(app.getString(R.string.open_image_failed_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        view.gridView.performItemClick(null, shown.indexOf(shot.getPath()), 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(shot.getPath(), shadowOf(activity).getResultIntent().getData().getPath());
    }

    @Test
    public void browsesVideosByFolderWithTheirDurations() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        File movies = media.folder("Movies");
        File clip = media.video(movies, "clip.mp4", 65000);

        ActivityController<ImageGridActivity> controller =
                Robolectric.buildActivity(ImageGridActivity.class, GalleryIntents.createPickIntent(
                        RuntimeEnvironment.getApplication(), "video/*", false)).setup();
        ImageGridActivity activity = controller.get();
        GallerySingleSelectGroupView view = activity.findViewById(R.id.single_select_gallery_view);
        GalleryViews.finishScan(view);

        assertEquals(Arrays.asList(movies.getPath(), "/Recent"), GalleryViews.folders(view));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_gallery_collage).getVisibility());
        assertEquals(Arrays.asList(clip.getPath()), GalleryViews.paths(view.folderAdapter));
        assertEquals(65000, ((MediaItem) view.folderAdapter.getItem(0)).getDuration());
    }
}
