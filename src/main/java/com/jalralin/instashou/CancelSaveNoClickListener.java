/*
 * Handles the "no" button of the cancel-saving dialog. It writes a log line and an analytics
 * alert, then only dismisses cancelSaveVideoDialog, without calling cancelSaving or touching the
 * output file.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.ReportLogBuffer;

final class CancelSaveNoClickListener implements View.OnClickListener {
    final VideoResultActivity activity;

    CancelSaveNoClickListener(VideoResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ReportLogBuffer.appendLog("VideoResultActivity:CancelSavingDlg_NO");
        AnalyticsTracker.trackAlert(this.activity, "VideoResultActivity", "CancelSavingDlg", "BtnNo");
        this.activity.cancelSaveVideoDialog.dismiss();
    }
}
