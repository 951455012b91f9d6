/*
 * Removes the currently selected grid item's photo from the collage. It keeps every path in
 * mSelectPaths whose uri differs from the selected item's source uri, tells the fragment about
 * each dropped path, and then delivers the remaining list and rebuilds the templates.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.instashou.fragment.PhotoCollageFragment;
import com.jalralin.util.AppUtils;

import java.util.ArrayList;

final class PhotoCollageRemoveClickListener implements View.OnClickListener {

    final ImageEditActivity activity;

    PhotoCollageRemoveClickListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PhotoCollageFragment fragment = (PhotoCollageFragment)
                activity.getFragmentByTag("PhotoCollageFragment");
        ArrayList<String> photoPaths = new ArrayList<>();
        // Each path that matches is dropped, including duplicates. If none match, the full list is
        // delivered unchanged.
        for (String path : activity.mSelectPaths) {
            if (!AppUtils.isSameUri(AppUtils.pathToUri(path), activity.mGridContainerItem.getSelectedItem().getSourceUri()))
                photoPaths.add(path);
            else if (fragment != null) {
                fragment.onPathRemoved(path);
            }
        }
        ImageEditActivity.deliverCollagePhotos(activity, photoPaths);
        if (fragment != null) {
            // Templates are rebuilt from the same list that was delivered.
            fragment.setTemplates(photoPaths);
        }
    }
}
