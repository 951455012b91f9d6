/*
 * Runs one video save on an AsyncTask worker thread. encodeVideo builds the engine settings from
 * EncodeParams and probes the encoder, then decodes the source through a hardware VideoSource into
 * a FrameWaiter surface, draws and encodes each frame with VideoEngine, and finally muxMediaFile
 * drains the engine until end of file. Progress goes to the EncodeListener as 0–90 for
 * decode/encode and 90–100 for muxing. That progress, a finished-encoding flag and the
 * intermediate file's last timestamp are kept in preferences so a rerun can resume or skip
 * straight to muxing. A 3-second timer, shared through handler, decodeTestTimer and cancelled, is
 * either cleared by FrameAvailableListener on the first frame or fires as DecodeTimeoutTask;
 * forceRelease and onPostExecute free resources under the same lock that guards each frame step.
 */
package com.jalralin.instashou.encode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalralin.instashou.codec.FrameIndexFile;
import com.jalralin.instashou.encode.probe.EncoderProbe;
import com.jalralin.instashou.ga.EditFlowTracker;
import com.jalralin.instashou.ga.GaReporter;
import com.jalralin.instashou.layout.AppState;
import com.jalralin.instashou.layout.CodecErrors;
import com.jalralin.instashou.layout.EncodeParams;
import com.jalralin.instashou.layout.VideoServiceOnlyPrefs;
import com.jalralin.instashou.layout.VideoServicePrefs;
import com.jalralin.instashou.render.BlurParams;
import com.jalralin.instashou.surface.FrameWaiter;
import com.jalralin.instashou.videoengine.EncodeInfo;
import com.jalralin.instashou.videoengine.EngineException;
import com.jalralin.instashou.videoengine.EngineLogger;
import com.jalralin.instashou.videoengine.EngineLoggerRegistry;
import com.jalralin.instashou.videoengine.VideoEngine;
import com.jalralin.util.AppUtils;
import com.jalralin.util.EventLogger;
import com.jalralin.util.CrashReporter;
import com.jalralin.util.DebugLog;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.x;

/**
 * The Integer result is a status code: 0 from muxMediaFile on success, otherwise a code that
 * CodecErrors.describe names; onFinish receives it unchanged.
 */
public final class EncodeTask extends AsyncTask<EncodeParams, Integer, Integer> {

    /**
     * Package-private so DecodeTimeoutTask and FrameAvailableListener can post to it; those two
     * skip posting when it is null.
     */
    Handler handler;
    /**
     * Set while the 3-second decode test is armed; cleared by whichever of the timeout task, the
     * first-frame listener or releaseResources runs first.
     */
    Timer decodeTestTimer;
    private VideoEngine videoEngine;
    private MusicItem renderer;
    private EncodeInfo encodeInfo;
    private EncodeListener listener;
    private Context context;
    /**
     * Highest progress reported so far; starting at -1 lets the first 0% update pass the
     * strictly-greater check in updateProgress.
     */
    private int lastProgress;
    /**
     * Counts consecutive frame steps that read the same timestamp as the step before; more than 10
     * with a positive time ends the frame loop.
     */
    private int noUpdateCount;
    private boolean durationMismatch;
    /**
     * Set by forceRelease; the frame loop reads it under lock, stops, and encodeVideo then returns
     * 5120.
     */
    private boolean released;
    /**
     * Read under lock by the frame loop; once true the loop stops and encodeVideo returns 5383.
     */
    AtomicBoolean cancelled;// 解码超时后置为true

    private VideoSource.Listener sourceListener = null;
    private x gpuFilter = null;
    private VideoSource decoder = null;
    private FrameWaiter frameWaiter = null;
    /**
     * Guards each frame step and releaseResources, so a release from another thread waits for the
     * current draw and encode to finish before the engine and decoder are freed.
     */
    private final Object lock = new Object();

    /**
     * Registered with EngineLoggerRegistry in the constructor so engine logs reach DebugLog.
     */
    private EngineLogger engineLogger = new EncodeLogger(this);

    /**
     * Runs on the AsyncTask worker thread, so listener.onStart and onProgress are called there,
     * while onFinish arrives on the main thread through onPostExecute.
     */
    @Override
    protected final Integer doInBackground(EncodeParams... params) {
        return startEncode(params);
    }

    @Override
    protected final void onPostExecute(Integer result) {
        super.onPostExecute(result);
        DebugLog.i("EncodeTask", "HW Video Saving result = " + CodecErrors.describe(result));

        // The engine's error info is read here, before releaseResources below nulls videoEngine.
        if (result == 5890) {
            EditFlowTracker.reportSaveError(CodecErrors.describe(result), videoEngine.getErrorInfo());
            CrashReporter.report(context, new Exception("InvalidParamDesc"), false, false);
        }

        // Engine, decoder, filter, frame waiter and timer are all freed before onFinish runs.
        releaseResources();

        if (listener != null) {
            listener.onFinish(result);
        }

        // Set in encodeVideo when the source is more than one second shorter than the requested
        // range.
        if (durationMismatch) {
            EventLogger.logEvent("DurationMismatch");
        }
    }

    public EncodeTask(Context context, EncodeListener listener) {
        noUpdateCount = 0;
        cancelled = new AtomicBoolean(false);
        encodeInfo = null;
        lastProgress = -1;
        videoEngine = null;
        handler = null;
        decodeTestTimer = null;
        durationMismatch = false;
        released = false;
        this.context = context;
        this.listener = listener;
        EngineLoggerRegistry.register(engineLogger);
    }

    /**
     * Sets released before releaseResources takes the lock, so the frame loop's next locked check
     * stops it and the save ends with 5120.
     */
    public final void forceRelease() {
        DebugLog.i("EncodeTask", "forceRelease");
        released = true;
        releaseResources();
    }

    /**
     * Reads engine timestamps until EOFException and reports each one as mux progress. With flag
     * true it first marks the engine finished and stores the finished-encoding flag, which lets a
     * later run skip straight to this step. Returns 0 on success, 6144 without engine or info, and
     * 5643 for any throwable other than the handled engine errors.
     */
    private int muxMediaFile(boolean flag) {
        if (videoEngine == null || encodeInfo == null)
            return 6144;

        int muxResult = 0;
        int muxExceptionCount = 0;

        try {
            long j = 0L;
            if (encodeInfo == null)
                return muxResult;
            
            if (flag) {
                try {
                    videoEngine.markFinished();
                    VideoServicePrefs.setFinishedEncoding(context, true);
                } catch (Throwable throwable) {
                    DebugLog.i("EncodeTask", AppUtils.getStackTraceString(throwable));
                }
            }
            
            try {
                while (true) {
                    try {
                        j = videoEngine.readTimestamp();
                        // A successful read resets the count, so only consecutive failures reach
                        // the limit below.
                        muxExceptionCount = 0;
                    } catch (EngineException engineException) {
                        muxExceptionCount++;
                        DebugLog.i("EncodeTask", AppUtils.getStackTraceString(engineException));
                        int errorCode = engineException.getErrorCode();

                        DebugLog.i("EncodeTask", "ErrorCode=" + engineException.getErrorCode() + ", ErrorDesc=" + engineException.getErrorDesc());
                        EditFlowTracker.reportError(errorCode, engineException.getErrorDesc());

                        // These three engine codes end muxing at once and are returned as they
                        // are, after hardware saving is turned off in preferences.
                        if (errorCode == 5645 || errorCode == 5646 || errorCode == 5647) {
                            VideoServicePrefs.setSavingWithHardware(context, false); //report software encode
                            return errorCode;
                        }
                        
                        // The fourth consecutive failure stops muxing; if progress already reached
                        // 99 the output counts as saved and 0 is returned, otherwise 5644.
                        if (muxExceptionCount > 3) {
                            VideoServicePrefs.setSavingWithHardware(context, false); //report software encode
                            if (lastProgress < 99) {
                                return 5644;
                            } else {
                                DebugLog.i("EncodeTask", "Exception after 99% saved");
                                return muxResult;
                            }
                        }
                    }
                    // Also runs after a failed read, with the last good timestamp; updateProgress
                    // then reports nothing because the value did not rise.
                    updateProgress(j, encodeInfo.duration, true);
                }
            } catch (EOFException eofException) {
                // 读到末尾, 合成结束
            }

            DebugLog.i("EncodeTask", "Finished muxMediaFile");
        } catch (Throwable throwable) {
            DebugLog.i("EncodeTask", AppUtils.getStackTraceString(throwable));
            return 5643;
        }
        return muxResult;
    }

    /**
     * Each resource is freed once and then nulled, so forceRelease and onPostExecute can both call
     * this; holding lock keeps it from running in the middle of a frame step.
     */
    private void releaseResources() {
        synchronized (lock) {
            // Cancelling here stops the decode timeout from firing after the save has ended.
            if (decodeTestTimer != null) {
                decodeTestTimer.cancel();
                decodeTestTimer = null;
            }

            if (videoEngine != null) {
                try {
                    videoEngine.release();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                videoEngine = null;
            }

            if (gpuFilter != null) {
                gpuFilter.b();
                gpuFilter = null;
            }

            if (decoder != null) {
                try {
                    decoder.release();
                } catch (Exception e) {
                    DebugLog.i("EncodeTask","Release VideoSource Exception\n" + AppUtils.getStackTraceString(e));
                }
                decoder = null;
            }

            if (frameWaiter != null) {
                frameWaiter.release();
                frameWaiter = null;
            }
        }
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Looks up a cached probe result under a width_height key such as 1088_1920 in the
     * videoservice preferences, opened with mode 4 (MODE_MULTI_PROCESS). Value 0 means untested,
     * so the probe runs and 1 or -1 is stored; 1 passes; any other value fails without probing.
     */
    private boolean isEncodeTestPassed(EncodeInfo info) {
        boolean bResult = false;

        int iResult = context.getSharedPreferences("videoservice", 0x4).getInt(info.width + "_" + info.height, 0);
        switch (iResult) {
            case 0:
                // 测试本身出错时按通过处理
                bResult = true;
                // If the probe itself throws, the result stays true and nothing is cached, so the
                // probe runs again next time.
                try {
                    bResult = (new EncoderProbe()).testEncode(info.width, info.height, info.bitRate);
                    Context _context = context;
                    int _width = info.width;
                    int _height = info.height;
                    short value;
                    if (bResult)
                        value = 1;
                    else
                        value = -1;
                    _context.getSharedPreferences("videoservice", 0x4).edit()
                            .putInt(_width + "_" + _height, value).commit();
                    if (!bResult)
                        CrashReporter.report(context, new Exception("EncodeTestFailed"), false, false);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
            case 1:
                bResult = true;
                break;
            default:
                break;
        }
        return bResult;
    }

    /**
     * Turns currentTime/totalTime into a percentage capped at 100, then scales it into 0–90 for
     * decoding or 90–100 for muxing. For example, 5 s of 10 s gives 50, which is reported as 45
     * while decoding or 95 while muxing. Without a listener nothing is reported or stored.
     */
    private void updateProgress(long currentTime, long totalTime, boolean isMuxing) {
        if (listener != null) {
            float f1 = currentTime * 100F / totalTime;
            if (f1 > 100F) {
                f1 = 100F;
            }
            float f2;
            if (isMuxing) { //Update in mux percent
                f2 = f1 * 0.1F + 90F;
            } else { //Update in decode/encode percent
                f2 = f1 * 0.9F;
            }
            
            // Compares truncated values, so 45.9 after 45 is dropped and reports stay strictly
            // increasing; each report is also stored as the last progress.
            if ((int) f2 > lastProgress) {
                DebugLog.i("EncodeTask", "updateProgress:" + f2 + "," + lastProgress);
                lastProgress = (int) f2;
                listener.onProgress(lastProgress);
                VideoServiceOnlyPrefs.setLastProgress(context, (int) f2);
            }
        }
    }

    /**
     * Builds EncodeInfo, probes the encoder, then starts VideoEngine and the decoder. If a
     * previous run finished encoding it only muxes; otherwise it decodes and encodes frame by
     * frame from any saved resume point, then muxes. Returns the status code of the first failure.
     */
    private Integer encodeVideo(EncodeParams encodeParams) {
        DebugLog.i("EncodeTask", "createEncodeInfo");
        encodeInfo = new EncodeInfo();
        // Times here are in microseconds: the duration check below treats 1000000 as one second.
        encodeInfo.duration = encodeParams.duration * 1000L;
        encodeInfo.frameRate = encodeParams.fps;
        // Frame rates outside 2–60 fall back to 30.
        if (encodeInfo.frameRate < 2.0F || encodeInfo.frameRate > 60F)
            encodeInfo.frameRate = 30F;
        encodeInfo.bitRate = encodeParams.bitRate * 1000;
        encodeInfo.iFrameInterval = 100;
        // Rounds each dimension up to a multiple of 16, e.g. 1080 becomes 1088 while 1920 stays
        // 1920.
        encodeInfo.height = (encodeParams.videoHeight + 15) / 16 * 16;
        encodeInfo.width = (encodeParams.videoWidth + 15) / 16 * 16;
        encodeInfo.dstVideoFile = encodeParams.dstVideoFile;
        encodeInfo.audioFile = encodeParams.audioFile;
        encodeInfo.orgVideoFile = encodeParams.orgVideoFile;
        encodeInfo.audioStartTime = encodeParams.audioStartTime;
        encodeInfo.startTime = encodeParams.startTime;
        encodeInfo.musicVolume = encodeParams.musicVolume;
        encodeInfo.orgSoundVolume = encodeParams.orgSoundVolume;
        encodeInfo.intermediateAudioFile = encodeParams.intermediateAudioFile;
        encodeInfo.intermediateVideoFile = encodeParams.intermediateVideoFile;
        // Only element 3 of the fade info is used, scaled by 1000 like the duration.
        if (encodeParams.audioFadeInfo != null)
            encodeInfo.audioFadeDuration = encodeParams.audioFadeInfo[3] * 1000;
        Object aEncodeInfo = encodeInfo;
        durationMismatch = false;

        // 压测试一下
        if (!isEncodeTestPassed((EncodeInfo) aEncodeInfo)) {
            // A cached or fresh probe failure for these dimensions ends the save here with 5122,
            // before any engine exists.
            GaReporter.reportEncodeTestFailure();
            return 5122;
        }

        // If init throws, the engine is already assigned to the field, so releaseResources still
        // releases it.
        try {
            //保存视频前调用一次,VideoEngine  初始化
            videoEngine = new VideoEngine();
            videoEngine.init();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return 5385;
        }

        // Start of the elapsed-time log after the loop; startTimestamp below is the requested
        // start on the decoder's timeline, which is added to decoder seeks and removed from
        // decoder times before encoding.
        long mMillis = System.currentTimeMillis();//计算视频保存耗时

        //起始时间*1000
        long startTimestamp = ((EncodeInfo) aEncodeInfo).startTime * 1000L;

        // Blur, transform, watermark and rotation settings are applied before prepare; the output
        // size is set after it, using the 16-aligned dimensions.
        renderer = new MusicItem();
        final BlurParams blurParams = new BlurParams();
        blurParams.setBgColor(Color.parseColor(encodeParams.bgColor));
        blurParams.setBgMatrix(encodeParams.blurBgModelMatrix);
        blurParams.setBlurSize(encodeParams.blurSize);
        blurParams.setBlurRadius(encodeParams.blurRadius);
        blurParams.setBlurLevel(encodeParams.blurLevel);
        blurParams.setOrgRatio(encodeParams.orgWidthHeightRatio);
        renderer.setBlurParams(blurParams);
        
        if (encodeParams.videoTransform != null)
            renderer.setVideoTransform(encodeParams.videoTransform);
        // 水印
        renderer.setWatermarks(EncodeParams.getWatermarkInfoArray(encodeParams));
        renderer.setWatermarkFolder(encodeParams.watermarkFolderPath);

        // 源视频旋转角度信息
        float videoFileRotation = encodeParams.videoFileRotation;
        renderer.setRotation(videoFileRotation);
        renderer.prepare();
        
        renderer.setOutputSize(encodeInfo.width,encodeInfo.height);
        // The decoder renders into this waiter's surface at the source's original size, and the
        // frame loop waits on it for each frame.
        frameWaiter = new FrameWaiter(encodeParams.orgWidth, encodeParams.orgHeight);

        // The type is fixed to HARDWARE, so a HardwareVideoSource is created.
        VideoSource.Type optionType = VideoSource.Type.HARDWARE;
        switch (optionType) {
            case HARDWARE:
                decoder = new HardwareVideoSource();
                break;
            default:
                decoder = null;
                break;
        }
        decoder.setSurface(frameWaiter.getSurface());
        decoder.setListener(sourceListener);

        decoder.setPath(((EncodeInfo) aEncodeInfo).orgVideoFile);

        // A nonzero start state from the engine is returned as the result.
        final int startState = videoEngine.startEncode((EncodeInfo) aEncodeInfo);
        if (startState != 0) {
            DebugLog.i("EncodeTask", "mVideoEngine startEncodeWithAudio returns " + startState + " desc=" + CodecErrors.describe(startState));
            return startState;
        } else {
                /*
                 * 1.取出出错前的时戳
                 * 2.开始渲染video数据
                 * 3.mux合成
                 */
            long decodePrepareTimestamp = 0L;
            // The finished flag is trusted only if some progress was stored; with a last progress
            // of 0 or less it is cleared and a full encode runs.
            boolean isEncodeFinished = VideoServicePrefs.isFinishedEncoding(context);
            if (isEncodeFinished && VideoServiceOnlyPrefs.getLastProgress(context) <= 0) {
                isEncodeFinished = false;
                VideoServicePrefs.setFinishedEncoding(context, false);
                DebugLog.i("EncodeTask", "isEncodeFinished wrong");
            }
            DebugLog.i("EncodeTask", "isEncodeFinished=" + isEncodeFinished + ", LastProgress=" + VideoServiceOnlyPrefs.getLastProgress(context));

            // Encoding already completed in an earlier run, so only the mux step is retried; the
            // mux-failed report is sent once, guarded by a stored flag.
            if (isEncodeFinished) {
                Message message = Message.obtain(handler, 8201);
                handler.sendMessage(message);
                updateProgress(0, ((EncodeInfo) aEncodeInfo).duration, true);

                //mux only, mux failed report
                SharedPreferences sp1 = context.getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE);
                if (!sp1.getBoolean("muxfailedhassent", false)) {
                    context.getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE).edit()
                            .putBoolean("muxfailedhassent", true).commit();
                    EditFlowTracker.reportMuxFailed(VideoServiceOnlyPrefs.getLastProgress(context));
                }
                EventLogger.logEvent("VideoMuxFailed");
                // With flag false the engine is not marked finished again.
                return muxMediaFile(false);
            } else {
                // Resume path: the last timestamp in the intermediate video's index file is where
                // encoding stopped; if the file is not found it stays 0 and encoding starts at the
                // beginning.
                FrameIndexFile frameIndexFile = null;
                try {
                    frameIndexFile = new FrameIndexFile(encodeParams.intermediateVideoFile);
                    decodePrepareTimestamp = frameIndexFile.readLastTimestamp();
                    // 如果大于0，则设置读取进度条
                    if (decodePrepareTimestamp > 0L) {
                        updateProgress(decodePrepareTimestamp, ((EncodeInfo) aEncodeInfo).duration, false);
                    }

                    DebugLog.i("EncodeTask", "lastTimestamp =" + decodePrepareTimestamp);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (frameIndexFile != null) {
                        frameIndexFile.close();
                    }
                }
            }
	    /*
             * ***********************************************************************************
	     * 解码video, 渲染, 转码
	     * **********************************************************************************
	     */
            int _videotexture = decoder.start();
            // A nonzero decoder start code is returned as is.
            if (_videotexture != 0) {
                return _videotexture;
            } else {
                // Decode logging starts on and is switched off in the middle of the range inside
                // the loop.
                AppState.decodeLogging = true;

                long decodePrepareTimestamp1;
                // Resume point on the decoder's timeline, e.g. a 2 s start plus 3 s already
                // encoded seeks to 5 s; a failed seek returns 5387.
                if (decodePrepareTimestamp > 0L) {
                    decodePrepareTimestamp1 = startTimestamp + decodePrepareTimestamp;
                } else {
                    decodePrepareTimestamp1 = startTimestamp;
                }
                // 如果大于0，跳转解码器到相应进度
                if (decodePrepareTimestamp1 > 0L) {
                    try {
                        decoder.seek(decodePrepareTimestamp1);
                    } catch (Throwable seekError) {
                        DebugLog.i("EncodeTask", "seek exception " + AppUtils.getStackTraceString(seekError));
                        return 5387;
                    }
                }
                DebugLog.i("EncodeTask", "startTimerForDecodeTest " + (frameWaiter == null));
                // Arms the 3-second decode test: the first frame on the surface cancels it through
                // FrameAvailableListener, otherwise DecodeTimeoutTask sets cancelled and the save
                // ends with 5383.
                if (frameWaiter != null) {
                    decodeTestTimer = new Timer();
                    decodeTestTimer.schedule(new DecodeTimeoutTask(this), 3000L);
                    frameWaiter.setFrameListener(new FrameAvailableListener(this));
                }

                // 源视频比要保存的时长短1秒以上
                if (encodeInfo.duration + encodeInfo.startTime * 1000L - decoder.getDuration() > 1000000L) {
                    // Example: saving 10 s from a 2 s start needs 12 s of source; a 10.5 s source
                    // is 1.5 s short and sets the flag, an 11 s source does not.
                    durationMismatch = true;
                }

                // Each loop pass handles one frame under lock and ends with continue; a pass that
                // does not continue (released, cancelled, a -1 timestamp, or a stall near the end)
                // reaches the break below and goes on to the cancel and release checks and then
                // muxing.
                int videoTexture = -1;
                long decodeTimestamp = 0L;
                long lastTimestamp = 0L;

                // 如果没有全部解码完
                while (decodeTimestamp < ((EncodeInfo) aEncodeInfo).duration) {
                    try {
                        synchronized (lock) {
                            if (!released && !cancelled.get()) {
                                frameWaiter.reset();
                                long videoTime;
                                try {
                                    videoTime = decoder.readTimestamp();
                                } catch (Throwable readError) {
                                    // A read failure at the same time as the failure stored by a
                                    // previous run turns hardware saving off and reports the stall
                                    // percentage; a first failure only stores the time. Either way
                                    // 5168 is returned.
                                    long decodeFailTime = decodeTimestamp;
                                    DebugLog.i("EncodeTask", "update exception " + AppUtils.getStackTraceString(readError));
                                    DebugLog.i("EncodeTask", "update exception at time:" + decodeFailTime + "\r\n" + AppUtils.getStackTraceString(readError));
                                    SharedPreferences sp2 = context.getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE);
                                    if (decodeFailTime == sp2.getLong("lastdecodetime", 0L)) {
                                        VideoServicePrefs.setSavingWithHardware(context, false); //report software encode
                                        EditFlowTracker.reportEncodeStall((int) (100L * decodeFailTime / ((EncodeInfo) aEncodeInfo).duration));
                                    } else {
                                        context.getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE)
                                                .edit().putLong("lastdecodetime", decodeFailTime).commit();
                                    }
                                    return 5168;
                                }

                                if (lastTimestamp == videoTime) {
                                    noUpdateCount++;
                                    DebugLog.i("EncodeTask", "mNoUpdateCount=" + noUpdateCount);
                                } else {
                                    noUpdateCount = 0;
                                }

                                // After more than 10 repeated timestamps: if at least 0.2 s lies
                                // between videoTime and the duration, a VideoUpdateFailed log
                                // message is posted and 5171 returned; closer than that the loop
                                // stops and the file is muxed.
                                if (noUpdateCount > 10 && videoTime > 0L) {
                                    if (((EncodeInfo) aEncodeInfo).duration - videoTime >= 200000L) {
                                        DebugLog.i("EncodeTask", "mNoUpdateCount=" + noUpdateCount + ", send Log");
                                        Message logMessage = Message.obtain(null, 12295);
                                        logMessage.getData().putString("KEY_LOG_MESSAGE", "VideoUpdateFailed");
                                        handler.sendMessage(logMessage);
                                        return 5171;
                                    }
                                } else {
                                    if (AppState.decodeLogging)
                                        DebugLog.i("EncodeTask", "videoTime=" + videoTime + ", " + (videoTime - startTimestamp));

                                    if (videoTime != -1L) {
                                        // Encoded time is relative to the requested start, e.g. a
                                        // decoder time of 7 s with a 2 s start gives 5 s.
                                        decodeTimestamp = videoTime - startTimestamp;

                                        // 只在开头和结尾5秒内或画面未更新时输出解码日志
                                        long encodeDuration = ((EncodeInfo) aEncodeInfo).duration;
                                        // For a 20 s save, for example, logging stays on for the
                                        // first 5 s, the last 5 s, and whenever frames stop
                                        // advancing.
                                        if (noUpdateCount <= 0 && decodeTimestamp >= 5000000L
                                                && (encodeDuration <= 5000000L || decodeTimestamp <= encodeDuration - 5000000L)) {
                                            AppState.decodeLogging = false;
                                        } else {
                                            AppState.decodeLogging = true;
                                        }
                                        // The renderer's timestamp is given in milliseconds.
                                        renderer.setTimestamp(decodeTimestamp / 1000L);

                                        if (!released && !cancelled.get()) {
                                            try {
                                                // On timeout or interrupt the current timestamp is
                                                // recorded and the step retried, so a repeated read
                                                // raises noUpdateCount.
                                                frameWaiter.awaitNewImage();
                                                // Without isBlurFix the texture is updated before
                                                // the engine draws; with it, after the draw.
                                                if (!encodeParams.isBlurFix) {
                                                    videoTexture = frameWaiter.updateTexture(encodeParams.orgWidth, encodeParams.orgHeight);
                                                }
                                            } catch (TimeoutException e) {
                                                e.printStackTrace();
                                                DebugLog.i("EncodeTask", "awaitNewImage Timeout");
                                                lastTimestamp = videoTime;
                                                continue;
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                                DebugLog.i("EncodeTask", "awaitNewImage Interrupted");
                                                lastTimestamp = videoTime;
                                                continue;
                                            }

                                            try {
                                                videoEngine.getRenderer().draw();
                                                if (encodeParams.isBlurFix) { // fix blur
                                                    videoTexture = frameWaiter.updateTexture(encodeParams.orgWidth, encodeParams.orgHeight);
                                                }
                                                // videoTexture starts at -1, so the renderer is not
                                                // given a texture until one has been updated.
                                                if (videoTexture != -1) {
                                                    renderer.setTexture(videoTexture);
                                                }
                                                videoEngine.encodeFrame(decodeTimestamp);
                                            } catch (Throwable encodeError) {
                                                // With no frames pending in the engine, the same
                                                // 8201 message that the first-frame listener sends
                                                // is posted before the failure is recorded.
                                                if (videoEngine.pendingFrames() <= 0) {
                                                    Message successMessage = Message.obtain(handler, 8201);
                                                    handler.sendMessage(successMessage);
                                                }

                                                DebugLog.i("EncodeTask",
                                                        "encodeVideoFrame exception at time:" + decodeTimestamp
                                                                + "\r\n" + AppUtils.getStackTraceString(encodeError));
                                                SharedPreferences sp3 = context
                                                        .getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE);
                                                // As with decode failures, a repeat at the timestamp
                                                // stored by a previous run turns hardware saving off
                                                // and reports the percentage; 5169 is returned
                                                // either way.
                                                if (decodeTimestamp == sp3.getLong("lastencodetime", 0L)) {
                                                    //第二次录制失败
                                                    VideoServicePrefs.setSavingWithHardware(context, false); //report software encode
                                                    EditFlowTracker.reportEncodeError((int) (100L * decodeTimestamp / ((EncodeInfo) aEncodeInfo).duration));
                                                } else {
                                                    context.getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE)
                                                            .edit().putLong("lastencodetime", decodeTimestamp).commit();
                                                }
                                                return 5169;
                                            }
                                            if (listener != null) {
                                                updateProgress(decodeTimestamp, ((EncodeInfo) aEncodeInfo).duration, false);
                                            }
                                            lastTimestamp = videoTime;
                                            continue;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                        // Any other throwable in a frame step returns 5170.
                        throwable.printStackTrace();
                        return 5170;
                    }
                    break;
                }//end while()

                // Checked before released, so a decode timeout returns 5383 even if a release
                // followed it.
                if (cancelled.get())
                    return 5383;

                if (released)
                    return 5120;

                float costTime = (System.currentTimeMillis() - mMillis) / 1000F;
                DebugLog.i("EncodeTask", "------VideoUpdater4X  dequeueInputBuffer end-------保存" + ((EncodeInfo) aEncodeInfo).duration / 1000L + "ms的耗时(分钟)：" + (costTime / 60F) + " ,秒:" + costTime);
                // Encoding completed normally, so muxing runs with flag true to mark the engine
                // and store the finished flag first.
                return muxMediaFile(true);
            }
        }
    }

    /**
     * Calls onStart, then encodes the first parameter set. No params or a null first entry returns
     * 5384, and an empty array or any throwable that escapes returns 5386. The finally block
     * releases MusicItem whenever a renderer was created.
     */
    private Integer startEncode(EncodeParams... params) {
        Integer result = 5384;
        DebugLog.i("EncodeTask", "HWVideoSave Start");
        try {
            if (listener != null) {
                listener.onStart();
            }
            if (params != null && params[0] != null) {
                return encodeVideo(params[0]); // 编码
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            result = 5386;
        } finally {
            if (renderer != null) {
                MusicItem.release();
                renderer = null;
            }
        }
        return result;
    }
}
