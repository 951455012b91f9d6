/*
 * Passes shadow visibility changes from the edit state listener on to setShadowVisibility on the
 * activity.
 */
package com.jalralin.instashou;

import com.jalralin.instashou.listener.ImageEditStateListener;

final class ImageEditStateCallback implements ImageEditStateListener {

    final ImageEditActivity activity;

    ImageEditStateCallback(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShadowVisibilityChanged(boolean hideVertical, boolean hideHorizontal) {
        activity.setShadowVisibility(hideVertical, hideHorizontal);
    }
}
