/*
 * Handles a tap on the watermark and does nothing while editMode is 1. If the player is in state 5
 * it pauses playback. Otherwise it offers an ad in return for removing the watermark: a video ad
 * dialog if one is ready, else an interstitial if ready. In the interstitial and no-ad cases the
 * watermark is switched off at once.
 */
package com.jalralin.instashou;

import android.content.Context;
import android.view.View;

import com.jalralin.ads.AdManager;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.DialogHelper;
import com.common.ads.InterstitialAds;

final class RemoveWatermarkListener implements android.view.View.OnClickListener {
    final VideoEditActivity activity;

    RemoveWatermarkListener(VideoEditActivity videoEditActivity) {
        this.activity = videoEditActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        if (this.activity.editMode != 1) {
            if (this.activity.videoEditView.getPlayState() == 5) {
                this.activity.videoEditView.pause();
            } else {
                if (AdManager.isVideoAdReady()) {
                    AnalyticsTracker.trackPrimary(this.activity, "VideoEditActivity", "RemoveWatermark", "DisplayedVideoAdDialog");
                    // Removal on this path is left to VideoAdDialogListener, which turns the
                    // watermark off only when the user chooses to play the ad.
                    DialogHelper.showVideoAdDialog(this.activity, new VideoAdDialogListener(this), 0);
                } else {
                    if (InterstitialAds.getInstance((Context) this.activity).isReady()) {
                        AnalyticsTracker.trackPrimary(this.activity, "VideoEditActivity", "RemoveWatermark", "DisplayeAdmobAd");
                        InterstitialAds.getInstance((Context) this.activity).show();
                    } else {
                        AnalyticsTracker.trackPrimary(this.activity, "VideoEditActivity", "RemoveWatermark", "NoAd");
                    }
                    // Reached whether or not an interstitial was shown, so removal on this path
                    // does not depend on an ad being ready.
                    this.activity.watermarkEnabled = false;
                    this.activity.onWatermarkChanged(this.activity.watermarkEnabled);
                }
                // Runs after either ad branch, so the display reflects whatever watermark state
                // that branch set.
                this.activity.updateWatermarkVisibility();
            }
        }
    }
}
