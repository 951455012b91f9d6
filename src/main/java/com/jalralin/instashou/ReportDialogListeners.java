/*
 * Bundles three report dialog handlers for DialogHelper, all bound to one activity: the confirm
 * button and dialog cancel both close the dialog, while the report button closes it and sends the
 * report.
 */
package com.jalralin.instashou;

import android.content.DialogInterface;
import android.view.View;

import com.jalralin.util.DialogHelper;

final class ReportDialogListeners extends DialogHelper.ShareDialogCallback {

    final BaseActivity activity;

    final View.OnClickListener cancelClickListener;

    final DialogInterface.OnCancelListener cancelDialogListener;

    final View.OnClickListener reportClickListener;

    /**
     * Each handler is built once here and reaches the activity back through this object, so every
     * getter call returns the same instance.
     */
    ReportDialogListeners(BaseActivity baseActivity) {
        activity = baseActivity;
        cancelClickListener = new DialogCancelClickListener(this);
        cancelDialogListener = new DialogCancelListener2(this);
        reportClickListener = new ReportClickListener(this);
    }

    @Override
    public final View.OnClickListener getConfirmListener() {
        return cancelClickListener;
    }

    @Override
    public final DialogInterface.OnCancelListener getCancelListener() {
        return cancelDialogListener;
    }

    @Override
    public final View.OnClickListener getReportListener() {
        return reportClickListener;
    }

}
