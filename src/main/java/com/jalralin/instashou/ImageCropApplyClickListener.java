package com.jalralin.instashou;

import android.view.View;

final class ImageCropApplyClickListener implements View.OnClickListener {

    final ImageCropActivity activity;

    ImageCropApplyClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.applyCrop();
    }
}
