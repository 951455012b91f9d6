/*
 * Report button of the report dialog: closes the dialog first, then reads the report text and
 * subject from the parent's extras and sends them only when the report text is non-empty.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.util.AppUtils;

final class ReportClickListener implements View.OnClickListener {

    final ReportDialogListeners parent;

    ReportClickListener(ReportDialogListeners parentgListener) {
        this.parent = parentgListener;
    }

    @Override
    public final void onClick(View v) {
        parent.activity.showReportDialog(false);
        String report = parent.getExtra("report").toString();
        String subject = parent.getExtra("subject").toString();
        if (report != null && report.length() > 0) {
            AppUtils.sendReport(parent.activity, report, subject);
        }
    }

}
