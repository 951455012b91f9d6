/*
 * Drives the music start-time seek bar. Every progress change moves the music editor's start
 * point. User drags also show a floating time label placed above the banner. Touch start pauses
 * the preview; touch end resumes it, logs the chosen start time and hides the label.
 */
package com.jalralin.instashou;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.util.AppUtils;
import com.jalralin.util.ReportLogBuffer;

final class MusicStartTimeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VideoEditActivity activity;

    MusicStartTimeSeekListener(VideoEditActivity videoEditActivity) {
        this.activity = videoEditActivity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar thisSeekBar, int progress, boolean fromUser) {
        // Applied for programmatic progress changes too, so setting the bar from code also moves
        // the start time.
        this.activity.musicEditor.setStartTime(progress);
        if (fromUser && this.activity.musicCutTimeText != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.activity.musicCutTimeText.getLayoutParams();
            // Places the label 64 dp plus the banner's current height above the bottom, so it
            // stays clear of the banner whatever the banner's size.
            layoutParams.bottomMargin = AppUtils.dpToPx(this.activity, 64.0f) + this.activity.bannerLayout.getHeight();
            this.activity.musicCutTimeText.setLayoutParams(layoutParams);
            this.activity.musicCutTimeText.bringToFront();
            // The progress value is formatted as a duration, so the bar's units must be what
            // AppUtils.formatDuration expects.
            this.activity.musicCutTimeText.setText(AppUtils.formatDuration((long) progress));
            this.activity.musicCutTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar thisSeekBar) {
        this.activity.videoEditView.pause();
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar thisSeekBar) {
        this.activity.videoEditView.start();
        ReportLogBuffer.appendLog("VideoEditActivity:SetMusicStartTime:" + this.activity.musicEditor.getStartTime());
        // Looked up by id and null-checked, so a layout without this view simply skips the hide.
        TextView timeText = (TextView) this.activity.findViewById(R.id.music_cut_bar_time);
        if (timeText != null) {
            timeText.setVisibility(View.GONE);
        }
    }
}
