package com.jalralin.instashou;

import android.view.View;

import com.jalralin.ads.AdManager;
import com.jalralin.util.AnalyticsTracker;

/**
 * Handles the two buttons of the video ad dialog opened by RemoveWatermarkListener. Cancel keeps
 * the watermark on. Play shows the video ad, turns the watermark off and notifies the activity.
 * Other views or a null view change nothing.
 */
final class VideoAdDialogListener implements android.view.View.OnClickListener {
    final RemoveWatermarkListener owner;

    VideoAdDialogListener(RemoveWatermarkListener removeWatermarkListener) {
        this.owner = removeWatermarkListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (view != null && view.getId() == R.id.cancel_read_video_ad_btn) {
            this.owner.activity.watermarkEnabled = true;
            AnalyticsTracker.trackPrimary(this.owner.activity, "VideoEditActivity", "VideoAdDialog", "Cancel");
        } else if (view != null && view.getId() == R.id.confirm_read_video_ad_btn) {
            AnalyticsTracker.trackPrimary(this.owner.activity, "VideoEditActivity", "VideoAdDialog", "Play");
            AdManager.showVideoAd();
            // The watermark is turned off as soon as the ad is requested, without waiting for
            // playback to end.
            this.owner.activity.watermarkEnabled = false;
            this.owner.activity.onWatermarkChanged(this.owner.activity.watermarkEnabled);
        }
    }
}
