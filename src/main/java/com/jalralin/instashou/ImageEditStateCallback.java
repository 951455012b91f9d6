package com.jalralin.instashou;

final class ImageEditStateCallback implements ImageEditListeners.ImageEditStateListener {

    final ImageEditActivity activity;

    ImageEditStateCallback(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShadowVisibilityChanged(boolean visible, boolean visibleWhenNotColor) {
        // Passes both flags to the activity unchanged.
        activity.setShadowVisibility(visible, visibleWhenNotColor);
    }
}
