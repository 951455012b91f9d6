/*
 * Puts the music and video volumes back to the activity's backup values, then dismisses the
 * dialog. The volumes are set first so any dismiss handling sees the restored levels.
 */
package com.jalralin.instashou;

import android.app.Dialog;
import android.view.View;

final class VolumeApplyListener implements android.view.View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog dialog;

    VolumeApplyListener(VideoEditActivity videoEditActivity, Dialog dialog) {
        this.activity = videoEditActivity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.activity.musicEditor.setVolume(this.activity.backupMusicVolume);
        this.activity.videoEditView.setVolume(this.activity.backupVideoVolume);
        this.dialog.dismiss();
    }
}
