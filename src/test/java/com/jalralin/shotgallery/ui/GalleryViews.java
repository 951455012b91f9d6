package com.jalralin.shotgallery.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.shotgallery.browse.GalleryBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * What the gallery tests read off the group views.
 */
final class GalleryViews {
    /**
     * Waits for the view's media scan and delivers its result on the main thread.
     */
    static void finishScan(GalleryBaseGroupView view) throws InterruptedException {
        // The scan may wait on the main thread, so the main looper keeps running meanwhile.
        for (int i = 0; i < 1000 && view.scanner.isAlive(); i++) {
            view.scanner.join(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> folders(GalleryBaseGroupView view) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.folderPopup.adapter.getCount(); i++) {
            names.add(view.folderPopup.adapter.getItem(i).toString());
        }
        return names;
    }

    static List<String> paths(GalleryBaseAdapter adapter) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            paths.add(((MediaItem) adapter.getItem(i)).getPath());
        }
        return paths;
    }
}
