/*
 * Supplies DialogHelper's share dialog with its three listeners, all tied to one entry activity
 * and shared URI. Each listener is created once per instance and receives this object, reading the
 * activity and URI through it. Cancel and confirm launch with the URI alone, while report also
 * passes the report and subject extras.
 */
package com.jalralin.instashou;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.jalralin.util.DialogHelper;

final class ShareDialogCallbacks extends DialogHelper.ShareDialogCallback {
    final ShareEntryActivity activity;
    /**
     * Field initializers run before the constructor body, so activity and uri are still null at
     * this point. The listeners only read them later, when a click or cancel happens.
     */
    final DialogInterface.OnCancelListener cancelListener = new ShareCancelListener(this);
    final View.OnClickListener confirmListener = new ShareConfirmListener(this);
    final View.OnClickListener reportListener = new ShareReportListener(this);
    final Uri uri;

    ShareDialogCallbacks(ShareEntryActivity shareEntryActivity, Uri uri) {
        this.activity = shareEntryActivity;
        this.uri = uri;
    }

    @Override // com.jalralin.util.DialogHelper.ShareDialogCallback
    public final View.OnClickListener getConfirmListener() {
        return this.confirmListener;
    }

    @Override // com.jalralin.util.DialogHelper.ShareDialogCallback
    public final View.OnClickListener getReportListener() {
        return this.reportListener;
    }

    @Override // com.jalralin.util.DialogHelper.ShareDialogCallback
    public final DialogInterface.OnCancelListener getCancelListener() {
        return this.cancelListener;
    }
}
