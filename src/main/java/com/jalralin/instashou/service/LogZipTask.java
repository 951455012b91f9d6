/*
 * Deletes any old log.zip in the app's log directory and zips the files CrashReporter collects
 * into it. Only if zipping succeeds does it build a "Feedback" report that refers to the zip and
 * send it through CrashReporter.reportLog. It then posts a what 0 message with a null path to the
 * service's handler, so no file is deleted and the service stops, whether the work succeeded or
 * threw.
 */
package com.jalralin.instashou.service;

import android.os.Message;

import com.jalralin.util.AppUtils;
import com.jalralin.util.CrashReporter;
import com.jalralin.util.FileUtils;
import com.jalralin.util.ZipUtils;

final class LogZipTask implements Runnable {
    final LogService service;

    LogZipTask(LogService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            String filePath = AppUtils.getLogDir(this.service) + "/log.zip";
            FileUtils.deleteFile(filePath);

            if(ZipUtils.zip(CrashReporter.collectLogFiles(service), filePath)){
                String feedback = CrashReporter.buildReport(this.service, null, filePath, "Feedback", null);
                CrashReporter.reportLog(this.service, feedback.getBytes(), false);
            }

            Message message = Message.obtain();
            message.obj =  null;
            message.what = 0;
            service.handler.sendMessage(message);
        } catch (Throwable e) {
            e.printStackTrace();
            Message message = Message.obtain();
            message.obj =  null;
            message.what = 0;
            service.handler.sendMessage(message);
        }
    }
}
