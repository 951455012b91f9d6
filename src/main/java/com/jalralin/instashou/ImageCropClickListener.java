/*
 * Closes the crop screen through closeCrop when the view is tapped.
 */
package com.jalralin.instashou;

import android.view.View;

final class ImageCropClickListener implements View.OnClickListener {

    final ImageCropActivity activity;

    ImageCropClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.closeCrop();
    }
}
