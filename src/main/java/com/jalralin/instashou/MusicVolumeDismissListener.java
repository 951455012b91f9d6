/*
 * Runs whenever the volume dialog closes, by any route. It ends the preview's volume-adjusting
 * mode, saves the edit state so the chosen levels are kept, refreshes the watermark and records
 * the dialog screen.
 */
package com.jalralin.instashou;

import android.content.DialogInterface;

import com.jalralin.instashou.ga.ScreenTracker;

final class MusicVolumeDismissListener implements DialogInterface.OnDismissListener {
    final VideoEditActivity activity;

    MusicVolumeDismissListener(VideoEditActivity videoEditActivity) {
        this.activity = videoEditActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        this.activity.videoEditView.setVolumeAdjusting(false);
        this.activity.saveVideoState();
        this.activity.updateWatermarkVisibility();
        ScreenTracker.trackScreen("Music_Volume_Dlg");
    }
}
