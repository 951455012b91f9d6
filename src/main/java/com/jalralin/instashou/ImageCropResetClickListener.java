package com.jalralin.instashou;

import android.view.View;

final class ImageCropResetClickListener implements View.OnClickListener {

    final ImageCropActivity activity;

    ImageCropResetClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Delegates to resetCrop and changes no other state here.
        activity.resetCrop();
    }
}
