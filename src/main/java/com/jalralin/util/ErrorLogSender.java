/*
 * Runs on its own thread to upload an error report, zipping the collected log files when it can.
 * When zipping fails, a text-only report is built and sent to the fallback URL instead. The report
 * is sent as a form-encoded POST with 10-second connect and read timeouts. Every exception and
 * Error is caught and printed, so a failed upload never reaches the calling thread.
 */
package com.jalralin.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * The sender to send Errors, Exceptions and Crashes.
 */
final class ErrorLogSender implements Runnable{

    final Context context;
    final List extraLogs;
    final Throwable throwable;
    final boolean isCrash;

    ErrorLogSender(Context context, Throwable throwable, boolean isCrash) {
        this.context = context;
        extraLogs = null;
        this.throwable = throwable;
        this.isCrash = isCrash;
    }
    
	@Override
    public final void run() {
		CrashReporter.init(context);
		Log.e("", "sendErrorLog run");
		OutputStream os = null;
		InputStreamReader isr = null;
		HttpURLConnection conn = null;
		try {
			String attachmentFile = AppUtils.getLogDir(context) + "/log.zip";
			// Any zip left by an earlier run is deleted first so the attachment holds only the
			// current logs.
			FileUtils.deleteFile(attachmentFile);
			List files = CrashReporter.collectLogFiles(context);
			if (extraLogs != null && !extraLogs.isEmpty()) {
				files.addAll(extraLogs);
			}
			// try to zip all log files
			boolean ret = ZipUtils.zip(files, attachmentFile);
			String param;
			String uploadUrl = CrashReporter.uploadUrl;
			if (ret) {
				param = CrashReporter.buildReport(context, throwable,
						attachmentFile, isCrash ? "JavaCrash" : "JavaHandledException", null);
			} else {
				// The report type is "JavaCrash" for crashes and "JavaHandledException" otherwise,
				// the same as on the zip path.
				param = CrashReporter.buildReportText(context, throwable, isCrash ? "JavaCrash" : "JavaHandledException");
				uploadUrl = CrashReporter.fallbackUploadUrl;
			}
			// A null or empty report ends the run before any connection is opened.
			if (param == null || param.equals("")) {
				// nothing to upload, just return
				return;
			}
			URL url = new URL(uploadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Charset", "utf-8");
			conn.connect();
			os = conn.getOutputStream();
			// The report string is encoded with the platform default charset.
			os.write(param.getBytes());
			int status = conn.getResponseCode();
			Log.e("LogUtils", "ResponseCode :" + status);
			// The response body is read only on HTTP 200, and only to be logged.
			if (HttpURLConnection.HTTP_OK == status) {
				isr = new InputStreamReader(conn.getInputStream());
				char[] readBuff = new char[1024];
				int c = 0;
				StringBuffer result = new StringBuffer();
				while ((c = isr.read(readBuff)) != -1) {
					result.append(readBuff, 0, c);
				}
				Log.e("LogUtils", "Response:" + result.toString());
			}
			conn.disconnect();
			// The debug log is reset only after an exchange that raised no exception, so on
			// failure its contents are kept.
			DebugLog.reset();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			// Streams are flushed and closed, then the connection is released, whether the upload
			// succeeded or not.
			try {
				if (os != null) {
					os.flush();
					os.close();
				}
				if (isr != null) {
					isr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}


}
