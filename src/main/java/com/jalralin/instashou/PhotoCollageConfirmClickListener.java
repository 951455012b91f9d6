/*
 * Calls flipSelected on PhotoCollageFragment when tapped, doing nothing if that fragment is not
 * found.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.instashou.fragment.PhotoCollageFragment;

final class PhotoCollageConfirmClickListener implements View.OnClickListener {

    final ImageEditActivity activity;

    PhotoCollageConfirmClickListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PhotoCollageFragment fragment = (PhotoCollageFragment) activity.getFragmentByTag("PhotoCollageFragment");
        if (fragment != null) {
            fragment.flipSelected();
        }
    }
}
