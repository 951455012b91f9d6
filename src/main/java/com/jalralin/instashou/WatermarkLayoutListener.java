/*
 * Lays out the video edit screen as a square that follows the smaller side of previewLayout on
 * each global layout. When that side changes, it places the watermark box near the bottom-right
 * corner using sizes scaled from a 768x768 design. It also makes the preview and edit view that
 * square plus the progress bar height, sizes the canvas to the bare square, and calls
 * initAdLayout.
 */
package com.jalralin.instashou;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

final class WatermarkLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final VideoEditActivity activity;

    WatermarkLayoutListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        int height = this.activity.previewLayout.getMeasuredHeight();
        int min = Math.min(this.activity.previewLayout.getMeasuredWidth(), height);
        // lastPreviewSide holds the last applied side, so layout params are rewritten only when the
        // square side changes. Each setLayoutParams below requests another layout pass.
        if (min != this.activity.lastPreviewSide) {
            this.activity.lastPreviewSide = min;
            Context context = this.activity;
            Rect rect = new Rect();
            Resources resources = context.getResources();
            int btnWidth = resources.getDimensionPixelSize(R.dimen.watermark_btn_width);
            int btnHeight = resources.getDimensionPixelSize(R.dimen.watermark_btn_height);
            // Watermark dimensions are given for a 768x768 preview and scaled to the actual preview size
            int marginLeft = (resources.getDimensionPixelSize(R.dimen.watermark_margin_left_in_768x768) * min) / 768;
            // For example, a 40 px margin in the 768 design becomes 40 * 1080 / 768 = 56 px on a
            // 1080 px preview, with the fraction dropped.
            int marginRight = (resources.getDimensionPixelSize(R.dimen.watermark_margin_right_in_768x768) * min) / 768;
            int marginBottom = (resources.getDimensionPixelSize(R.dimen.watermark_margin_bottom_in_768x768) * min) / 768;
            int watermarkWidth = (resources.getDimensionPixelSize(R.dimen.watermark_width_in_768x768) * min) / 768;
            int watermarkHeight = (resources.getDimensionPixelSize(R.dimen.watermark_height_in_768x768) * min) / 768;
            // The box is as tall as the taller of the button and the scaled watermark; when the
            // button is taller, verticalOffset is half the difference, so a 60 px button and a 40
            // px watermark give 10.
            int max = Math.max(btnHeight, watermarkHeight);
            int verticalOffset = max > watermarkHeight ? (max - watermarkHeight) / 2 : 0;
            // The right edge sits marginRight inside the square, and the left edge gives a width
            // of btnWidth + marginLeft + watermarkWidth.
            rect.left = min - (btnWidth + marginLeft + marginRight + watermarkWidth);
            rect.right = min - marginRight;
            // The bottom sits marginBottom above the square's bottom, moved down by
            // verticalOffset, and the top is max above it.
            rect.bottom = (min - marginBottom) + verticalOffset;
            rect.top = rect.bottom - max;
            FrameLayout.LayoutParams watermarkParams = (FrameLayout.LayoutParams) this.activity.watermarkLayout.getLayoutParams();
            watermarkParams.leftMargin = rect.left;
            watermarkParams.topMargin = rect.top;
            watermarkParams.width = rect.right - rect.left;
            watermarkParams.height = rect.bottom - rect.top;
            this.activity.watermarkLayout.setLayoutParams(watermarkParams);
            FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams) this.activity.previewLayout.getLayoutParams();
            previewParams.width = min;
            // The preview and edit view get the square width and the square plus
            // video_progress_bar_height as height, while the canvas stays exactly square.
            previewParams.height = min + this.activity.getResources().getDimensionPixelSize(R.dimen.video_progress_bar_height);
            previewParams.gravity = Gravity.CENTER;
            this.activity.previewLayout.setLayoutParams(previewParams);
            FrameLayout.LayoutParams editViewParams = (FrameLayout.LayoutParams) this.activity.videoEditView.getLayoutParams();
            editViewParams.width = min;
            editViewParams.height = min + this.activity.getResources().getDimensionPixelSize(R.dimen.video_progress_bar_height);
            this.activity.videoEditView.setLayoutParams(editViewParams);
            this.activity.initAdLayout();
            if (this.activity.canvasView != null) {
                FrameLayout.LayoutParams canvasParams = (FrameLayout.LayoutParams) this.activity.canvasView.getLayoutParams();
                canvasParams.width = min;
                canvasParams.height = min;
                this.activity.canvasView.setLayoutParams(canvasParams);
            }
        }
    }
}
