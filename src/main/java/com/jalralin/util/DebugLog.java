package com.jalralin.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger. Nothing is written while it is disabled. Enabled, each line goes to logcat and
 * to a buffer that flush() appends to "<dir>/<prefix>.log"; CrashReporter zips these files.
 */
public final class DebugLog {
    private static final int BUFFER_LIMIT = 8 * 1024;
    private static boolean enabled = false;
    /**
     * Set by enableFileLog: every line is written through to the file at once.
     */
    private static boolean fileLog = false;
    private static String logDir;
    private static String prefix;
    private static final StringBuilder buffer = new StringBuilder();
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private DebugLog() {
    }

    /**
     * Drops whatever is buffered and unsent; the log folder stays.
     */
    public static synchronized void init() {
        buffer.setLength(0);
    }

    public static synchronized void init(String dir, String filePrefix) {
        logDir = dir;
        prefix = filePrefix;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static synchronized void enableFileLog() {
        fileLog = true;
        flush();
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static int d(String tag, String msg) {
        return write(Log.DEBUG, tag, msg, null);
    }

    public static int i(String tag, String msg) {
        return write(Log.INFO, tag, msg, null);
    }

    public static int v(String tag, String msg) {
        return write(Log.VERBOSE, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    private static int write(int level, String tag, String msg, Throwable t) {
        if (!enabled) {
            return 0;
        }
        String text = t == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(t);
        int ret = Log.println(level, tag, text);
        synchronized (DebugLog.class) {
            buffer.append(timeFormat.format(new Date())).append(' ').append("VDIWE".charAt(Math.max(0, level - 2)))
                    .append('/').append(tag).append(": ").append(text).append('\n');
            if (fileLog || buffer.length() > BUFFER_LIMIT) {
                flush();
            }
        }
        return ret;
    }

    public static String getLogFile() {
        return logDir == null ? null : logDir + "/" + prefix + ".log";
    }

    /**
     * Appends the buffer to the log file. Without a folder (before init) the buffer is kept.
     */
    public static synchronized void flush() {
        if (logDir == null || buffer.length() == 0) {
            return;
        }
        FileOutputStream out = null;
        try {
            new File(logDir).mkdirs();
            out = new FileOutputStream(getLogFile(), true);
            out.write(buffer.toString().getBytes("UTF-8"));
            buffer.setLength(0);
        } catch (IOException e) {
            Log.e("DebugLog", "flush failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * After a report was sent: the sent lines are not sent again.
     */
    public static synchronized void reset() {
        buffer.setLength(0);
        if (getLogFile() != null) {
            FileUtils.deleteFile(getLogFile());
        }
    }
}
