package com.jalralin.instashou;

import android.view.View;

/**
 * Confirm button of the share dialog. It launches exactly as the cancel path does: the URI text
 * (empty when null) with a blank report and subject.
 */
final class ShareConfirmListener implements android.view.View.OnClickListener {
    final ShareDialogCallbacks owner;

    ShareConfirmListener(ShareDialogCallbacks shareDialogCallbacks) {
        this.owner = shareDialogCallbacks;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.owner.activity.launchWithUnsupportedUri( this.owner.uri == null ? "" : this.owner.uri.toString(), "", "");
    }
}
