package com.jalralin.util;

import android.content.Context;
import android.util.Base64;

import com.jalralin.instashou.layout.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Packs the logs and crash dumps into form-urlencoded reports and posts them to the log server.
 * The server comes from the "LogServerUrl" setting; by default it is the log server on this
 * machine.
 */
public final class CrashReporter {
    public static final String KEY_LOG_SERVER_URL = "LogServerUrl";
    static final String DEFAULT_LOG_SERVER_URL = "http://127.0.0.1:8687";

    /**
     * Reports with the zipped logs go here; text-only reports go to fallbackUploadUrl.
     */
    public static String uploadUrl = DEFAULT_LOG_SERVER_URL + "/report";
    public static String fallbackUploadUrl = DEFAULT_LOG_SERVER_URL + "/report/text";

    private CrashReporter() {
    }

    public static void init(Context context) {
        String base = getServerUrl(context);
        uploadUrl = base + "/report";
        fallbackUploadUrl = base + "/report/text";
    }

    /** The log server's address; it serves the promotion list too. */
    public static String getServerUrl(Context context) {
        return AppPreferences.getPrefs(context).getString(KEY_LOG_SERVER_URL, DEFAULT_LOG_SERVER_URL);
    }

    /**
     * The app's and the service's log files; the list may be added to.
     */
    public static List<String> collectLogFiles(Context context) {
        DebugLog.flush();
        return listFiles(AppUtils.getLogDir(context), ".log");
    }

    /**
     * The video engine's native crash dumps not yet sent; the list may be added to.
     */
    public static List<String> getPendingCrashFiles(Context context) {
        return listFiles(AppUtils.getCrashDir(context), ".dmp");
    }

    private static List<String> listFiles(String dir, String suffix) {
        List<String> list = new ArrayList<String>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(suffix)) {
                    list.add(f.getAbsolutePath());
                }
            }
        }
        return list;
    }

    /**
     * The form body of a report: kind ("JavaCrash", "JavaHandledException", "NativeCrash",
     * "Feedback"), app and device, the stack trace, the report log, the extra text and the
     * attachment (a zip, base64). Null when the attachment can't be read.
     */
    public static String buildReport(Context context, Throwable t, String attachment, String kind, String extra) {
        try {
            StringBuilder sb = new StringBuilder();
            field(sb, "kind", kind);
            field(sb, "package", context.getPackageName());
            field(sb, "version", String.valueOf(AppUtils.getVersionCode(context)));
            field(sb, "device", AppUtils.getDeviceInfo(context));
            field(sb, "time", String.valueOf(System.currentTimeMillis()));
            field(sb, "exception", t == null ? "" : AppUtils.getStackTraceString(t));
            field(sb, "log", ReportLogBuffer.getLongLog());
            if (extra != null) {
                field(sb, "extra", extra);
            }
            if (attachment != null) {
                byte[] zip = FileUtils.readFileBytes(new File(attachment).getParent(), new File(attachment).getName());
                if (zip == null) {
                    return null;
                }
                field(sb, "attachmentName", new File(attachment).getName());
                field(sb, "attachment", Base64.encodeToString(zip, Base64.NO_WRAP));
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String buildReportText(Context context, Throwable t, String kind) {
        return buildReport(context, t, null, kind, null);
    }

    private static void field(StringBuilder sb, String name, String value) throws UnsupportedEncodingException {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    /**
     * Tracks the exception and sends a report with the logs in the background. A handled
     * exception is sent only when forced or when the user allowed log collection (or debug mode).
     */
    public static void report(Context context, Throwable t, boolean isCrash, boolean force) {
        ReportLogBuffer.sendReport(context, "Memory:" + MemoryUtils.getFreeMemoryMb() + "/"
                + MemoryUtils.getMaxMemoryMb(), t, isCrash);
        if (isCrash || force || AppPreferences.isLogCollection(context) || AppPreferences.isDebugMode(context)) {
            new Thread(new ErrorLogSender(context, t, isCrash)).start();
        }
    }

    /**
     * Posts a report body to the log server; throws when it is not taken (HTTP 200).
     */
    public static void reportLog(Context context, byte[] body, boolean isNativeCrash) throws IOException {
        init(context);
        HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl + (isNativeCrash ? "?native=1" : "")).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();
            int status = conn.getResponseCode();
            DebugLog.log("CrashReporter", "reportLog ResponseCode:" + status);
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("log server answered " + status);
            }
            InputStream in = conn.getInputStream();
            while (in.read() != -1) {
                // drain
            }
            in.close();
        } finally {
            conn.disconnect();
        }
    }
}
