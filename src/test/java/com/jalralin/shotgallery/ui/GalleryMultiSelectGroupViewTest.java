/*
 * Installs a test media store with two photos in DCIM/Camera, builds GalleryMultiSelectGroupView
 * in photo mode and runs its scan. It checks that loaded thumbnails are squares of the view's
 * thumbSize, and that the selection listener reports picked paths in the order tapped and drops
 * one when it is tapped again.
 */
package com.jalralin.shotgallery.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.jalralin.instashou.R;
import com.jalralin.instashou.widget.HeaderGridView;
import com.jalralin.shotgallery.TestMediaStore;
import com.jalralin.shotgallery.display.GalleryMode;
import com.jalralin.shotgallery.display.RecyclingBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryMultiSelectGroupViewTest {

    private static void tap(GalleryMultiSelectGroupView view, String path) {
        int position = GalleryViews.paths(view.folderAdapter).indexOf(path);
        // The grid's positions count the header's cells first.
        int headerCells = ((HeaderGridView) view.gridView).getHeaderRows() * view.gridView.getNumColumns();
        View cell = view.folderAdapter.getView(position, null, view.gridView);
        // The cell comes from the adapter at the item's own index, while the click goes to the
        // grid position after the header cells, with an item id of 0.
        view.gridView.performItemClick(cell, position + headerCells, 0);
    }

    @Test
    public void picksSeveralPhotosInTheOrderTapped() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        File camera = media.folder("DCIM/Camera");
        File first = media.image(camera, "first.jpg", 16);
        File second = media.image(camera, "second.jpg", 24);

        // This is a static flag, so it is set here to make the view list photos whatever an
        // earlier test left in it.
        GalleryMode.VideoModeCheck.videoMode = false;
        Activity activity = Robolectric.setupActivity(Activity.class);
        GalleryMultiSelectGroupView view = new GalleryMultiSelectGroupView(activity);
        activity.setContentView(view);
        List<List<String>> heard = new ArrayList<>();
        view.setSelectionListener(paths -> heard.add(paths));
        view.startScan();
        GalleryViews.finishScan(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(camera.getPath()), GalleryViews.folders(view));

        // Thumbnails come from the loader's threads as squares of the view's thumbnail size.
        View cell = view.folderAdapter.getView(0, null, view.gridView);
        GalleryImageView image = cell.findViewById(R.id.gallery_image_view);
        // Polls up to 200 times 10 ms, idling the main looper, until a RecyclingBitmapDrawable
        // replaces whatever the cell showed first.
        for (int i = 0; i < 200 && !(image.getDrawable() instanceof RecyclingBitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap thumbnail = ((RecyclingBitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(view.thumbSize, thumbnail.getWidth());
        assertEquals(view.thumbSize, thumbnail.getHeight());

        tap(view, second.getPath());
        tap(view, first.getPath());
        // The last report lists second before first, which is the tap order, not the adapter
        // order.
        assertEquals(Arrays.asList(second.getPath(), first.getPath()), heard.get(heard.size() - 1));
        tap(view, second.getPath());
        // Tapping second again removes it, leaving only first.
        assertEquals(Arrays.asList(first.getPath()), heard.get(heard.size() - 1));
    }
}
