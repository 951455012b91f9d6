package com.jalralin.instashou;

import android.app.Dialog;
import android.view.View;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;

/**
 * Applies a chosen output quality. The video size becomes dstVideoSize, and the saved size and bit
 * rate are scaled by ratio.
 */
final class QualityChoiceClickListener implements View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog dialog;
    final int qualityType;
    final float ratio;
    final int videoSize;

    QualityChoiceClickListener(VideoEditActivity activity, int videoSize, int qualityType, float ratio, Dialog dialog) {
        this.activity = activity;
        this.videoSize = videoSize;
        this.qualityType = qualityType;
        this.ratio = ratio;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.trackAlert(this.activity, "VideoEdit", "Save/ChooseQuality", VideoEditActivity.getQualityLabel(this.videoSize, this.qualityType));
        this.activity.dstVideoSize = AppUtils.alignToEven(this.videoSize);
        this.activity.savedVideoWidth = AppUtils.alignToEven(this.activity.savedVideoWidth * this.ratio);
        this.activity.savedVideoHeight = AppUtils.alignToEven(this.activity.savedVideoHeight * this.ratio);
        // Bit rate follows pixel area, hence ratio squared: a ratio of 0.5 turns 8,000,000 into
        // 2,000,000.
        this.activity.bitRate = (int) (this.activity.bitRate * (this.ratio * this.ratio));
        // The choice dialog closes before the processing dialog opens and before startSaveVideo is
        // called.
        this.dialog.dismiss();
        this.activity.showProgressDialog(this.activity.getString(R.string.processing_progress_title), false, true);
        this.activity.startSaveVideo();
    }
}
