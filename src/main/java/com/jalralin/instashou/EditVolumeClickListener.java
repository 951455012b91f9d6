/*
 * Click handler for the music volume option. It records an analytics alert under VideoEdit/Music,
 * then opens the volume dialog on the activity.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.AnalyticsTracker;

final class EditVolumeClickListener implements View.OnClickListener {
    final VideoEditActivity activity;

    EditVolumeClickListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.trackAlert(this.activity, "VideoEdit", "Music", "EditVolume");
        this.activity.showMusicVolumeDialog();
    }
}
