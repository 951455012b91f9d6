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
        // Volume adjusting ends however the dialog closes, before the screen is tracked.
        this.activity.videoEditView.setVolumeAdjusting(false);
        VideoEditActivity.access$3200(this.activity);
        VideoEditActivity.access$3300(this.activity);
        ScreenTracker.trackScreen("Music_Volume_Dlg");
    }
}
