package com.jalralin.instashou;

import com.jalralin.instashou.listener.ImageEditStateListener;

/**
 * Adapts the image edit state callback to the video edit activity. Each shadow visibility change
 * goes straight to setShadowVisibility, with the vertical and horizontal flags in the same order.
 */
final class VideoEditCallbackAdapter implements ImageEditStateListener {
    final VideoEditActivity activity;

    VideoEditCallbackAdapter(VideoEditActivity videoEditActivity) {
        this.activity = videoEditActivity;
    }

    @Override // com.jalralin.instashou.listener.ImageEditStateListener
    public final void onShadowVisibilityChanged(boolean hideVertical, boolean hideHorizontal) {
        this.activity.setShadowVisibility(hideVertical, hideHorizontal);
    }
}
