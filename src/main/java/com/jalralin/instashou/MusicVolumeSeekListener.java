/*
 * Sets the added music's volume from a seek bar by dividing progress by 100, refreshes the volume
 * icons, and logs the final value once the drag ends.
 */
package com.jalralin.instashou;

import android.widget.SeekBar;

import com.jalralin.util.ReportLogBuffer;

final class MusicVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VideoEditActivity activity;

    MusicVolumeSeekListener(VideoEditActivity videoEditActivity) {
        this.activity = videoEditActivity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar thisSeekBar, int progress, boolean fromUser) {
        // Only user drags are applied, so code that sets the bar to show a stored volume does not
        // change it. Example: progress 75 becomes volume 0.75.
        if (fromUser) {
            this.activity.musicEditor.setVolume(((float) progress) / 100.0f);
            this.activity.updateVolumeIcons();
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar thisSeekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar thisSeekBar) {
        ReportLogBuffer.appendLog("VideoEditActivity:SetMusicVolume:" + this.activity.musicEditor.getVolume());
    }
}
