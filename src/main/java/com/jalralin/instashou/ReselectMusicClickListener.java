package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.AnalyticsTracker;

/**
 * Click handler for the reselect-music choice: it logs the alert, then calls openMusicPanel on the
 * activity.
 */
final class ReselectMusicClickListener implements View.OnClickListener {
    final VideoEditActivity activity;

    ReselectMusicClickListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.trackAlert(this.activity, "VideoEdit", "Music", "Reselect");
        this.activity.openMusicPanel();
    }
}
