/*
 * Report button of the share dialog. It collects the shared URI and the report and subject extras
 * from the callback object. Each becomes text, or an empty string when absent, and all three go to
 * the entry activity's launch.
 */
package com.jalralin.instashou;

import android.view.View;

final class ShareReportListener implements android.view.View.OnClickListener {
    final ShareDialogCallbacks owner;

    ShareReportListener(ShareDialogCallbacks shareDialogCallbacks) {
        this.owner = shareDialogCallbacks;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        ShareEntryActivity shareEntryActivity = this.owner.activity;
        String uri = this.owner.uri == null ? "" : this.owner.uri.toString();
        String report;
        // A missing key gives an empty string rather than the text "null"; getExtra is called a
        // second time to read a present value.
        if (this.owner.getExtra("report") == null) {
            report = "";
        } else {
            report = this.owner.getExtra("report").toString();
        }
        String subject = "";
        if (this.owner.getExtra("subject") != null) {
            subject = this.owner.getExtra("subject").toString();
        }
        shareEntryActivity.launchWithUnsupportedUri(uri, report, subject);
    }
}
