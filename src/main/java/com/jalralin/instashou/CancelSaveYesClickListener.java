package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.ReportLogBuffer;

final class CancelSaveYesClickListener implements View.OnClickListener {
    final VideoResultActivity activity;

    CancelSaveYesClickListener(VideoResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ReportLogBuffer.appendLog("VideoResultActivity:CancelSavingDlg_YES");
        AnalyticsTracker.trackAlert(this.activity, "VideoResultActivity", "CancelSavingDlg", "BtnYes");
        this.activity.cancelSaveVideoDialog.dismiss();
        this.activity.cancelSaving();
        // Deleting the output file and calling finishSaving wait 2000 ms on resultHandler after
        // cancelSaving. The ad is removed at once with false.
        this.activity.resultHandler.postDelayed(new DelayedCleanupRunnable(this), 2000);
        this.activity.removeNativeAd(false);
    }
}
