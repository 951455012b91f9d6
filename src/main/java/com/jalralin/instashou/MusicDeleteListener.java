/*
 * Removes the added music track. It clears the activity's music path and URI, hides the music
 * editing panel and brings back the toolbar and button fragments. The preview returns to its own
 * audio at full volume and the music player is released. It then refreshes the watermark and saves
 * the edit state.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.instashou.common.AudioPlayer;
import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.util.AnalyticsTracker;

final class MusicDeleteListener implements View.OnClickListener {
    final VideoEditActivity activity;

    MusicDeleteListener(VideoEditActivity videoEditActivity) {
        this.activity = videoEditActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        AnalyticsTracker.trackPrimary(this.activity, "VideoEdit", "Music", "Delete");
        this.activity.musicFilePath = null;
        this.activity.musicUri = null;
        this.activity.musicEditLayout.setVisibility(View.GONE);
        this.activity.setFragmentVisible("ToolbarFragment", true);
        this.activity.setFragmentVisible("ButtonFragment", true);
        // The edit view and music editor may both be null here, so each is checked before use.
        if (this.activity.videoEditView != null) {
            this.activity.videoEditView.setAudioPlayer((AudioPlayer) null);
            this.activity.videoEditView.setOriginalAudioEnabled(true);
            // 1.0f is full volume; the volume seek listeners map progress 100 to this value.
            this.activity.videoEditView.setVolume(1.0f);
        }
        if (this.activity.musicEditor != null) {
            this.activity.musicEditor.releasePlayer();
        }
        this.activity.updateWatermarkVisibility();
        // editMode is set to -1 before the snapshot is taken, so later cancels keep the music removed.
        this.activity.editMode = -1;
        this.activity.saveVideoState();
        ScreenTracker.trackScreen("Music_Edit");
    }
}
