/*
 * Handles the two buttons of the emoji fragment's video-ad dialog: cancel only records the choice,
 * while confirm records it, shows the video ad, releases the sticker lock and hides the stored
 * view. A null view or any other id does nothing.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

import com.jalralin.ads.AdManager;
import com.jalralin.instashou.R;
import com.jalralin.util.AnalyticsTracker;

final class VideoAdDialogClickListener implements View.OnClickListener {
    final View view;
    final EmojiFragment owner;

    VideoAdDialogClickListener(EmojiFragment owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if ((v != null) && (v.getId() == R.id.cancel_read_video_ad_btn)) {
            AnalyticsTracker.trackFlow(this.owner.activity, "EmojiFragment", "VideoAdDialog", "Cancel");
        } else {
            if ((v != null) && (v.getId() == R.id.confirm_read_video_ad_btn)) {
                AnalyticsTracker.trackFlow(this.owner.activity, "EmojiFragment", "VideoAdDialog", "Play");
                // The getInstance result is discarded and showVideoAd is called statically;
                // releaseStickerLock runs as soon as that call returns.
                AdManager.getInstance();
                AdManager.showVideoAd();
                owner.releaseStickerLock();
                if (this.view != null) {
                    this.view.setVisibility(View.GONE);
                }
            }
        }
    }
}
