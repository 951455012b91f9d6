/*
 * Calls rotateSelected on PhotoCollageFragment when tapped. If the fragment is not attached, the
 * tap has no effect.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.instashou.fragment.PhotoCollageFragment;

final class PhotoCollageRefreshClickListener implements View.OnClickListener {

    final ImageEditActivity activity;

    PhotoCollageRefreshClickListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PhotoCollageFragment fragment = (PhotoCollageFragment) activity.getFragmentByTag("PhotoCollageFragment");
        if (fragment != null) {
            fragment.rotateSelected();
        }
    }
}
