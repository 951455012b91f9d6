/*
 * Handles the saveVideo result code on the UI thread. Code -201 opens the result activity with
 * false. Code 2 opens it with true, rebuilding videoProcessInfo first if it is null, then calls
 * onSaveVideoResult(100) and reports hardware encoding. Any other code is reported and passed to
 * handleSaveFailed. The progress dialog is dismissed in every case.
 */
package com.jalralin.instashou;

import com.jalralin.instashou.ga.GaReporter;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.EncodeParams;
import com.jalralin.instashou.layout.VideoServicePrefs;
import com.jalralin.util.CrashReporter;
import com.jalralin.util.ReportLogBuffer;
import com.jalralin.util.StorageUtils;

final class SaveResultHandler implements Runnable {
    final SaveVideoTask task;
    final int result;

    SaveResultHandler(SaveVideoTask task, int result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        ReportLogBuffer.appendLog("VideoEditActivity::saveVideo result:" + this.result);
        if (this.result == -201) {
            this.task.activity.launchResultActivity(false, this.task.activity.savedVideoPath, this.task.activity.videoProcessInfo);
        } else if (this.result == 2) {
            if (this.task.activity.videoProcessInfo == null) {
                this.task.activity.videoProcessInfo = new EncodeParams();
                // The parameters are read from the mMediaParamInfo bundle inside the
                // savedInstanceState extra of the launching intent.
                this.task.activity.videoProcessInfo.fromBundle(this.task.activity.getIntent().getBundleExtra("savedInstanceState").getBundle("mMediaParamInfo"));
            }
            this.task.activity.launchResultActivity(true, this.task.activity.savedVideoPath, this.task.activity.videoProcessInfo);
            this.task.activity.onSaveVideoResult(100);
            GaReporter.reportHardwareEncoding(VideoServicePrefs.isSavingWithHardware(this.task.activity));
        } else {
            GaReporter.reportError(this.result);
            // A crash report is skipped only for code 4868 while the save path still has space;
            // for example, 4868 with 0 bytes available is still reported.
            if (this.result != 4868 || StorageUtils.getAvailableSpace(AppPreferences.getSavePath(this.task.activity)) <= 0) {
                CrashReporter.report(this.task.activity, new Exception("Fake Exception:Failed to init:" + this.result), false, false);
            }
            this.task.activity.handleSaveFailed(this.result);
        }
        this.task.activity.dismissProgressDialog();
    }
}
