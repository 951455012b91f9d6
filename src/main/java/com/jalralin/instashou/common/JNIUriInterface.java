/*
 * Exposes a content URI as a sequential byte stream through open, read, seek and close calls that
 * return integer status codes. open strips a fixed scheme prefix and opens the remaining URI
 * through the app's ContentResolver. read advances a running byte count. seek emulates random
 * access on a forward-only stream: it skips ahead, or reopens and skips from the start when it
 * must go back. The stream, URI, byte count and cached size are shared state, so open must succeed
 * before read or seek return anything but -1.
 */
package com.jalralin.instashou.common;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.util.AppUtils;
import com.jalralin.util.DebugLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class JNIUriInterface {
    /**
     * Raw resolver stream; reads go through the buffered wrapper, and closing that wrapper also
     * closes this stream.
     */
    private InputStream inputStream;
    private BufferedInputStream bufferedStream;

    private Uri uri;
    /**
     * Bytes consumed since the stream was last opened; it serves as the current position because
     * the stream itself cannot report one.
     */
    private long readCount;
    /**
     * The sentinel -1000 means the size has not been looked up yet; -1 is a real "unknown" answer
     * and is cached like any other size.
     */
    private long cachedSize = -1000L;

    public int open(String uriString) {
        DebugLog.log("JNIUriInterface", "open uriString=" + uriString);
        // Anything without the prefix is rejected before any I/O, returning -1.
        if (!uriString.startsWith("inshot://")) {
            return -1;
        }
        // strip the "inshot://" prefix
        Uri uri = Uri.parse(uriString.substring(9));
        if (uri == null) {
            return -1;
        }
        this.uri = uri;
        // 1 on success, -1 when the resolver cannot open the URI.
        return openStream() ? 1 : -1;
    }

    /**
     * Going backwards is only possible by starting over: this closes the current stream and opens
     * a fresh one at offset 0 with the count reset.
     */
    private boolean reopen() {
        DebugLog.log("JNIUriInterface", "reOpen");
        close();
        return openStream();
    }

    private boolean openStream() {
        // Reset here so that each reopen also forces the size to be looked up again.
        this.cachedSize = -1000L;
        this.readCount = 0L;
        DebugLog.log("JNIUriInterface", "open");
        try {
            this.inputStream = InstashotApplication.getAppContext().getContentResolver().openInputStream(this.uri);
            this.bufferedStream = new BufferedInputStream(this.inputStream);

            return true;
        } catch (FileNotFoundException e) {
            DebugLog.log("JNIUriInterface", "Open FileNotFoundException=" + AppUtils.getStackTraceString(e));
            return false;
        } catch (Exception e) {
            DebugLog.log("JNIUriInterface", "Open Exception=" + AppUtils.getStackTraceString(e));
            e.printStackTrace();
            return false;
        }
    }

    public int read(byte[] data) {
        DebugLog.log("JNIUriInterface", "read");
        if (this.bufferedStream != null) {
            try {
                int bytesRead = this.bufferedStream.read(data);
                // End of stream (-1) and zero-length reads leave the position unchanged; the raw
                // result is still passed back.
                if (bytesRead > 0) {
                    this.readCount += bytesRead;
                }
                return bytesRead;
            } catch (IOException e) {
                DebugLog.log("JNIUriInterface", "Read IOException=" + AppUtils.getStackTraceString(e));
                return -1;
            } catch (Exception e) {
                DebugLog.log("JNIUriInterface", "Read Exception=" + AppUtils.getStackTraceString(e));
                return -1;
            }
        }
        return -1;
    }

    public long seek(long pos, int position) {
        Cursor cursor = null;
        DebugLog.log("JNIUriInterface", "seek");
        long ret = -1L;
        if (bufferedStream == null) {
            return ret;
        }
        switch (position) {
            // SEEK_SET
            case 0:
                // A forward target skips only the gap. skip may move fewer bytes than asked, so
                // the returned position is readCount, not pos; e.g. at 100, seeking to 250 skips
                // 150 and returns 250 if all were skipped.
                if (pos > readCount) {
                    try {
                        long skipCount = pos - readCount;
                        ret = bufferedStream.skip(skipCount);
                        readCount += ret;
                    } catch (IOException e) {
                        DebugLog.log("JNIUriInterface", "SEEK_SET IOException1=" + AppUtils.getStackTraceString(e));
                        return -1L;
                    }
                    ret = readCount;
                    return ret;
                } else if (reopen()) {
                    try {
                        ret = bufferedStream.skip(pos);
                        readCount += ret;
                    } catch (IOException e) {
                        DebugLog.log("JNIUriInterface", "SEEK_SET IOException2=" + AppUtils.getStackTraceString(e));
                        return -1L;
                    }
                    ret = readCount;
                    return ret;
                }
                break;
            // SEEK_CUR
            case 1:
                // Absolute target for a relative move, e.g. readCount 500 and pos -200 gives 300.
                long targetPos = readCount + pos;
                if (pos < 0L) {
                    // A move before byte 0, or a failed reopen, falls through to -1.
                    if ((targetPos >= 0L) && (reopen())) {
                        try {
                            ret = bufferedStream.skip(targetPos);
                            readCount += ret;
                        } catch (IOException e) {
                            DebugLog.log("JNIUriInterface", "SEEK_CUR targetPos=" + targetPos + ", pos=" + pos);
                            DebugLog.log("JNIUriInterface", "SEEK_CUR IOException=" + AppUtils.getStackTraceString(e));
                            return -1L;
                        }
                        ret = readCount;
                        return ret;
                    }
                } else {
                    try {
                        // Non-negative moves, including 0, just skip forward from the current
                        // position.
                        ret = bufferedStream.skip(pos);
                        readCount += ret;
                    } catch (IOException e) {
                        DebugLog.log("JNIUriInterface", "SEEK_CUR pos=" + pos + ", mReadCount=" + readCount);
                        DebugLog.log("JNIUriInterface", "SEEK_CUR IOException=" + AppUtils.getStackTraceString(e));
                        return -1L;
                    }
                    ret = readCount;
                    return ret;
                }
                break;
            // size query
            case 65536:
                try {
                    // A cached value, including -1, is returned without querying again; a failure
                    // below leaves the sentinel in place, so the next call retries.
                    if (cachedSize != -1000L) {
                        return cachedSize;
                    }
                    String str = this.uri.toString();
                    // Plain file URIs are measured on disk from the decoded path; other URIs ask
                    // the resolver for the MediaStore size column.
                    if (str.startsWith("file:///")) {
                        str = Uri.decode(uri.getEncodedPath());
                        File file = new File(str);
                        cachedSize = file.length();
                        ret = cachedSize;
                        return ret;
                    } else {
                        cursor = InstashotApplication.getAppContext().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.SIZE}, null, null, null);
                        // Anything other than exactly one row counts as an unknown size, -1.
                        if (cursor.getCount() != 1) {
                            cachedSize = -1L;
                        } else {
                            cursor.moveToFirst();
                            cachedSize = cursor.getLong(0);
                        }
                        ret = cachedSize;
                        return ret;
                    }
                } catch (Exception e) {
                    // Any failure here, including a null cursor, ends with -1 being returned.
                    DebugLog.log("JNIUriInterface", "SEEK_SIZE Exception=" + AppUtils.getStackTraceString(e));
                } finally {
                    // Runs on every path, including the early returns, so a queried cursor is
                    // always closed.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
        }
        return ret;
    }

    public int close() {
        DebugLog.log("JNIUriInterface", "close");
        int ret = -1;
        // Returns 0 even when no stream was ever opened; -1 only if closing throws.
        try {
            if (bufferedStream != null) {
                bufferedStream.close();
            }
            return 0;
        } catch (IOException e) {
            DebugLog.log("JNIUriInterface", "close IOException=" + AppUtils.getStackTraceString(e));
        }
        return ret;
    }

}
