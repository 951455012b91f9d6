package com.jalralin.instashou;

import android.view.View;

/**
 * Calls hideCollageMenu with true when tapped.
 */
final class ImageEditOpenClickListener implements View.OnClickListener {

    final ImageEditActivity activity;

    ImageEditOpenClickListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.hideCollageMenu(true);
    }
}
