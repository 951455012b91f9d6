/*
 * Java front end to a native video library. It loads the libraries once and wraps native calls for
 * probing files, converting, cancelling and saving PNGs. It also receives callbacks from native
 * code for progress, log text, results and crashes. Progress and results go as Messages to one
 * shared static Handler, so whoever sets it sees output from every instance. A Context must be set
 * before the callbacks run, since they use it for preferences, crash reporting and the owning
 * service or activity.
 */
package com.jalralin.instashou.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalralin.instashou.AbstractEditActivity;
import com.jalralin.instashou.ga.GaReporter;
import com.jalralin.instashou.layout.ClipParams;
import com.jalralin.instashou.layout.EncodeParams;
import com.jalralin.instashou.layout.VideoServicePrefs;
import com.jalralin.instashou.service.VideoProcessService;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.CrashReporter;
import com.jalralin.util.DebugLog;
import com.jalralin.util.ReportLogBuffer;
import com.jalralin.util.VideoSupportChecker;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class VideoEditor {

    /**
     * Result of the last load attempt; the static wrappers throw IllegalStateException while it is
     * false.
     */
    private static boolean librariesLoaded;

    private EncodeParams convertParams;
    private boolean converting;

    private int progress;
    /**
     * Wall-clock time of the last progress message, used to send at most one message every 400 ms.
     */
    private long lastProgressTime;

    private boolean enabled;

    private Context context;

    private static Handler handler;

    public static void setHandler(Handler handler) {
        // Locked on the class so that setters on different threads are serialized; reads are not
        // locked.
        synchronized (VideoEditor.class) {
            VideoEditor.handler = handler;
        }
    }

    public static Handler getHandler() {
        return handler;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    static {
        // Runs once at class initialization; getVideoInfo retries the load if this attempt failed.
        loadNativeLibraries();
    }

    public VideoEditor() {
        this.convertParams = null;
        this.converting = false;
        this.progress = 0;
        this.lastProgressTime = 0;
        this.enabled = true;
    }

    private static void loadNativeLibraries() {
        ReportLogBuffer.appendLog("VideoEditor:loadNativeLibraries");
        VideoEditor.librariesLoaded = VideoSupportChecker.loadLibraries();
    }

    public static boolean isLibraryLoaded() {
        return VideoEditor.librariesLoaded;
    }

    /**
     * Returns 1 on success, 4354 for a null info object, 4355 if the libraries still fail to load,
     * and 4353 when the native result field is negative; the info object is filled only on
     * success.
     */
    public static int getVideoInfo(String videoPath, ClipParams videoFileInfo) {
        ReportLogBuffer.appendLog("VideoEditor::getVideoInfo");
        int errNo = 0;
        if (videoFileInfo == null) {
            errNo = 4354;
            ReportLogBuffer.appendLog("VideoEditor::getVideoInfo videoFileInfo=null");
        } else {
            if (!VideoEditor.librariesLoaded) {
                loadNativeLibraries();
                if (!VideoEditor.librariesLoaded) {
                    errNo = 4355;
                    ReportLogBuffer.appendLog("VideoEditor::getVideoInfo load Libraries failed");
                    return errNo;
                }
            }
            int width = 0;
            int height = 0;
            double duration = 0;
            int rotation = 0;
            boolean hasAudio = false;
            boolean hasVideo = false;
            String audioCodec = null;
            String videoInfo = VideoEditor.nativeGetVideoInfo(videoPath);
            int index;
            // The native reply is a comma-separated list of key/value fields;
            // substring(key.length() + 1) skips the key plus one separator character, e.g.
            // "width=1280" gives 1280.
            String result[] = videoInfo.split(",");
            String videoCodec = null;
            // Used when the reply carries no fps field.
            float frameRate = 25;
            for (index = 0; index < result.length; index++) {
                // Matching uses contains and the first matching key wins, so order matters: each
                // field is tested for "result" before any other key.
                if (result[index].contains("result")) {
                    errNo = Integer.parseInt(result[index].substring("result".length() + 1));
                } else {
                    if (result[index].contains("duration")) {
                        duration = Double.parseDouble(result[index].substring("duration".length() + 1));
                    } else if (result[index].contains("rotate")) {
                        rotation = Integer.parseInt(result[index].substring("rotate".length() + 1));
                    } else if (result[index].contains("width")) {
                        width = Integer.parseInt(result[index].substring("width".length() + 1));
                    } else if (result[index].contains("height")) {
                        height = Integer.parseInt(result[index].substring("height".length() + 1));
                    } else if (result[index].contains("videocodec")) {
                        videoCodec = result[index].substring("videocodec".length() + 1);
                        // A codec field alone marks that stream as present; if a codec field is
                        // missing, hasVideo or hasAudio stays false.
                        hasVideo = true;
                    } else if (result[index].contains("audiocodec")) {
                        audioCodec = result[index].substring("audiocodec".length() + 1);
                        hasAudio = true;
                    } else if (result[index].contains("fps")) {
                        frameRate = Float.parseFloat(result[index].substring("fps".length() + 1));
                    }
                }
            }
            if (errNo < 0) {
                ReportLogBuffer.appendLog("VideoEditor::getVideoInfo failed:" + videoInfo);
                return 4353;
            }

            videoFileInfo.setWidth(width);
            videoFileInfo.setHeight(height);
            videoFileInfo.setDuration(duration);
            videoFileInfo.setRotation(rotation);
            videoFileInfo.setHasAudio(hasAudio);
            videoFileInfo.setHasVideo(hasVideo);
            videoFileInfo.setAudioCodec(audioCodec);
            videoFileInfo.setVideoCodec(videoCodec);
            videoFileInfo.setFrameRate(frameRate);
            videoFileInfo.setRawInfo(videoInfo);
            return 1;
        }
        return errNo;
    }

    public static native int nativeSaveBitmapAsPng(Bitmap bitmap, String filePath, int quality, int method);

    /**
     * Resets progress state and starts the native conversion, returning its code; if already
     * marked as converting, nothing runs and 0 is returned.
     */
    public final int convert(EncodeParams convertParams) {
        int errNo = 0;
        if (!converting) {
            this.convertParams = convertParams;
            progress = 0;
            lastProgressTime = 0;
            errNo = this.nativeConvert(convertParams);
        }

        return errNo;
    }

    public static boolean cancelConvert() {
        // These wrappers require loaded libraries and throw otherwise, unlike installCrashHandler
        // and release, which silently do nothing.
        if (!VideoEditor.librariesLoaded) {
            throw new IllegalStateException("Libraries are  not loaded");
        }
        return VideoEditor.nativeCancel();
    }

    public static boolean isSaving() {
        if (!VideoEditor.librariesLoaded) {
            throw new IllegalStateException("Libraries are not loaded");
        }
        return VideoEditor.nativeIsSaving();
    }

    public static int saveBitmapAsPng(Bitmap bitmap, String filePath, int quality, int method) {
        if (!VideoEditor.librariesLoaded) {
            throw new IllegalStateException("Libraries are not loaded");
        }
        return VideoEditor.nativeSaveBitmapAsPng(bitmap, filePath, quality, method);
    }


    public final void installCrashHandler(String crachFilePath) {
        if (VideoEditor.librariesLoaded) {
            nativeInstallCrashHandler(crachFilePath);
        }
    }

    public static void release() {
        if (VideoEditor.librariesLoaded) {
            // Any Throwable from the native release, including linkage errors, is only printed.
            try {
                nativeRelease();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private static native long nativeGetNearKeyFrame(String path, long timeMs);


    public static native int nativeGetNextFrame(Bitmap bitmap);


    public static native void nativeCloseVideoFile();


    private native int nativeConvert(EncodeParams convertParams);

    private native void nativeInstallCrashHandler(String crachFilePath);

    public static native void nativeRelease();

    private static native int nativeConcatFiles(String files[], String outputFile);

    public static native long nativeSeekTo(long timeMs);

    public static native int nativeOpenVideoFile(String path, int type);

    private static native boolean nativeIsSaving();

    private static native String nativeGetVideoInfo(String videoPath);

    private static native boolean nativeCancel();

    public static native void getKeyFrameNearTime(long timeMs);

    public static native void nativeCauseCrash();

    /**
     * Called with the current encode position; the percent is progress*1000 over duration, e.g.
     * 5.0 with duration 20000 gives 25. Once encoding is flagged as finished, the result maps into
     * 90..100 instead, so the same values give 92.
     */
    public void updateProgress(double progress) {
        if (handler == null)
            return;
        long currTime = System.currentTimeMillis();
        // Skips calls within 400 ms of the last send, and sends only when the percentage has
        // changed.
        if (currTime - lastProgressTime < 400)
            return;
        lastProgressTime = currTime;
        int tempProgress = (int) (100 * progress * 1000 / convertParams.duration);
        if (VideoServicePrefs.isFinishedEncoding(context)) {
            tempProgress = (int) (90 + 10 * progress * 1000 / convertParams.duration);
        }
        if (this.progress != tempProgress) {
            this.progress = tempProgress;
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = 1;
            message.arg2 = this.progress;
            handler.sendMessage(message);
        }
    }

    public void appendInfo(byte[] bytes, int nLevel) {
        try {
            // Native log lines arrive as UTF-8 bytes; empty ones are dropped and the rest go to
            // the report log. An exit_program line at level 8 or lower also files a report tagged
            // with the last progress.
            String s = new String(bytes, "UTF-8");
            if (s.equals(""))
                return;
            ReportLogBuffer.appendLogSection(s);
            if (nLevel <= 8 && s.equals("exit_program")) {
                ReportLogBuffer.appendLogSection("Progress:" + progress);
                CrashReporter.report(context, new Exception("Fake Exception progress:" + progress), false, false);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    public void notifyTransCodeResult(int result) {
        if (handler != null) {
            // Results go to the handler as message 3, with the code in arg1.
            Message message = Message.obtain(handler, 3);
            message.arg1 = result;
            handler.sendMessage(message);
        }
    }

    public void crashCallback(String crashFilePath) {
        // Handles a native crash. A service context gets its result set to -1; the crash file
        // path, long log and progress are then bundled into JSON. In the service, that JSON is
        // stored in multi-process preferences; otherwise it goes to the editing activity, which
        // receives result 101. Any other context type fails the activity cast.
        AnalyticsTracker.trackAlert(context, "VideoEditor", "Save", "Crash");
        boolean isService = context instanceof VideoProcessService;
        if (isService) {
            VideoProcessService videoService = (VideoProcessService) context;
            videoService.setResult(-1);
        }
        JSONObject jsonObject = new JSONObject();
        String strCrash;
        try {
            jsonObject.put("crashFile", crashFilePath);
            DebugLog.log("service", "tracker=" + ReportLogBuffer.getLongLog());
            jsonObject.put("tracker", ReportLogBuffer.getLongLog());

            jsonObject.put("progress", progress);

            strCrash = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.flush();
            return;
        }
        if (isService) {
            // commit writes synchronously, so the entry is stored by the time this returns.
            this.context.getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).edit()
                .putString("crashinfo", strCrash).commit();
            Log.e("", "VideoEditor WriteCrashInfo");
        } else {

            AbstractEditActivity editActivity = (AbstractEditActivity) context;
            editActivity.uploadCrashLog(strCrash);
            editActivity.onSaveVideoResult(101);
            GaReporter.reportError(4356);
        }
        DebugLog.flush();
    }
}
