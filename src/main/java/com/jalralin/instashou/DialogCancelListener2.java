/*
 * Cancel handler, run when the dialog is cancelled rather than dismissed by a button, that closes
 * the report dialog through the owning activity.
 */
package com.jalralin.instashou;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    
    final ReportDialogListeners parent;
    
    DialogCancelListener2(ReportDialogListeners parentgListener) {
        this.parent = parentgListener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        parent.activity.showReportDialog(false);
    }

}
