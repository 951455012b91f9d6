/*
 * Keeps the edit preview square and in step with the measured edit container. On each global
 * layout it reads the container size and records the first usable height as availableHeight. It
 * acts only when the container is at that height or the text tool is active. It then sets the
 * minimum height, sizes the image preview, and calls updatePreviewLayout, initAdLayout and
 * initItemView once per new size.
 */
package com.jalralin.instashou;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

final class EditLayoutListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Last minimum height applied, starting at 0, so setMinimumHeight runs only when the smaller
     * side changes.
     */
    private int lastMinSize = 0;
    final AbstractEditActivity activity;

    EditLayoutListener2(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        int height = this.activity.editContainer.getMeasuredHeight();
        int width = this.activity.editContainer.getMeasuredWidth();
        // Before the first measure both sides can be 0, so nothing happens until both are
        // positive.
        if (width <= 0 || height <= 0) {
            return;
        }
        // availableHeight is captured once, from the first measured layout after initialRootHeight
        // becomes non-zero.
        if (this.activity.availableHeight == 0 && this.activity.initialRootHeight != 0) {
            this.activity.availableHeight = height;
        }
        int min = Math.min(width, height);
        // Any other height is skipped unless the text tool is active; for example, a 1080x700
        // container with availableHeight 1200 does nothing.
        if (this.activity.availableHeight == height || this.activity.textToolActive) {
            if (this.lastMinSize != min) {
                this.activity.editContainer.setMinimumHeight(min);
                this.lastMinSize = min;
            }
            // lastLayoutWidth and lastLayoutHeight hold the last handled width and height, so an
            // unchanged size does nothing more.
            if (this.activity.lastLayoutWidth == width && this.activity.lastLayoutHeight == height) {
                return;
            }
            if (this.activity instanceof ImageEditActivity) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.activity.previewLayout.getLayoutParams();
                if (this.activity.textToolActive) {
                    layoutParams.height = layoutParams.width;
                    layoutParams.gravity = Gravity.CENTER;
                } else {
                    layoutParams.width = min;
                    layoutParams.height = min;
                    layoutParams.gravity = Gravity.CENTER;
                }
                this.activity.previewLayout.setLayoutParams(layoutParams);
            }
            this.activity.updatePreviewLayout();
            this.activity.lastLayoutWidth = width;
            this.activity.lastLayoutHeight = height;
            this.activity.initAdLayout();
            this.activity.initItemView();
        }
    }
}
