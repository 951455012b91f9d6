/*
 * When the share dialog is cancelled, passes the shared URI text (empty if there is no URI) to the
 * entry activity's launchWithUnsupportedUri, with an empty report and subject.
 */
package com.jalralin.instashou;

import android.content.DialogInterface;

final class ShareCancelListener implements android.content.DialogInterface.OnCancelListener {
    final ShareDialogCallbacks owner;

    ShareCancelListener(ShareDialogCallbacks shareDialogCallbacks) {
        this.owner = shareDialogCallbacks;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.owner.activity.launchWithUnsupportedUri( this.owner.uri == null ? "" : this.owner.uri.toString(), "", "");
    }
}
