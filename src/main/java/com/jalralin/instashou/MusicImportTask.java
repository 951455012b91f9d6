/*
 * Copies a picked music uri into the private music directory off the UI thread, then hands the
 * result to MusicImportCallback on the UI thread. If musicPending is set once the copy ends, the
 * task instead stores initUri and tmpName on the activity, tracks the import as Canceled and
 * returns without any callback.
 */
package com.jalralin.instashou;

import android.net.Uri;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;

final class MusicImportTask implements Runnable {
    final Uri preInitUri;
    final Uri initUri;
    final String tmpName;
    final VideoEditActivity activity;

    MusicImportTask(VideoEditActivity activity, Uri preInitUri, Uri initUri, String tmpName) {
        this.activity = activity;
        this.preInitUri = preInitUri;
        this.initUri = initUri;
        this.tmpName = tmpName;
    }

    @Override
    public final void run() {
        String musicDir = AppUtils.getPrivateDir(this.activity) + "/music";
        Boolean copyResult = AppUtils.copyUriToFile(this.activity, this.preInitUri, musicDir);
        if (this.activity.musicPending) {
            this.activity.musicUri = this.initUri;
            this.activity.musicFilePath = this.tmpName;
            AnalyticsTracker.trackFlow(this.activity, "SelectMusicResult", "Canceled", this.preInitUri.toString());
            return;
        }
        // The copy result chooses whether the flow is tracked as Success or Failed.
        AnalyticsTracker.trackFlow(this.activity, "SelectMusicResult", copyResult ? "Success" : "Failed", this.preInitUri.toString());
        this.activity.runOnUiThread(new MusicImportCallback(this, copyResult, musicDir));
    }
}
