/*
 * Click handler held by ReportDialogListeners that closes the report dialog through the owning
 * activity, whichever view was clicked.
 */
package com.jalralin.instashou;

import android.view.View;

final class DialogCancelClickListener implements View.OnClickListener {
    
    final ReportDialogListeners parent;
    
    DialogCancelClickListener(ReportDialogListeners parentgListener) {
        this.parent = parentgListener;
    }

    @Override
    public final void onClick(View v) {
        parent.activity.showReportDialog(false);
    }

}
