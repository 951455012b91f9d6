/*
 * Runs video saving in a service that clients drive through Messengers. ServiceHandler receives
 * both client requests (start, cancel, reconnect, background, kill) and the encoders' progress,
 * result and crash messages. A start uses hardware saving through VideoSaver when
 * VideoSupportChecker returns 0 and the saved status allows it, otherwise software saving through
 * VideoFinishTask. Results arrive as what 3, which may restart hardware saving, retry the software
 * mux, or report to the client, or to a notification and preferences when no client is bound,
 * before stopping the service. Save params live in shared preferences so onCreate can resume an
 * interrupted save after a restart.
 */
package com.jalralin.instashou.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.EventLogger;
import com.jalralin.util.CrashHandler;
import com.jalralin.util.CrashReporter;
import com.jalralin.util.DebugLog;
import com.jalralin.util.FileUtils;
import com.jalralin.util.ReportLogBuffer;
import com.jalralin.util.VideoSupportChecker;
import com.jalralin.instashou.R;
import com.jalralin.instashou.VideoResultActivity;
import com.jalralin.instashou.layout.CodecErrors;
import com.jalralin.instashou.layout.EncodeParams;
import com.jalralin.instashou.layout.VideoServiceOnlyPrefs;
import com.jalralin.instashou.layout.VideoServicePrefs;
import com.jalralin.instashou.common.VideoEditor;
import com.jalralin.instashou.ga.EditFlowTracker;
import com.jalralin.instashou.ga.GAMessage;
import com.jalralin.instashou.ga.GaReporter;
import com.jalralin.instashou.encode.VideoSaver;

/**
 * 视频处理服务，负责处理视频转换，保存等任务
 */
@TargetApi(11)
public class VideoProcessService extends Service {
    /**
     * 服务状态
     * SERVICE_STATE_INITIALING
     * SERVICE_STATE_CONVERTING
     * SERVICE_STATE_CONVERTING_DONE
     */
    private static int serviceState = -1;
    /**
     * 输出视频路径
     */
    private String outputPath;
    /**
     * 视频处理处理进度
     */
    public int progress = 0;
    /**
     * 使用编码器的参数，可以是软件解码的参数，也可以是硬件编码的参数
     */
    EncodeParams processParams;
    /**
     * 客户端Messenger，由此向客户端发送消息
     */
    Messenger clientMessenger;
    /**
     * 服务端Messenger，客户端由此向服务端发送消息
     */
    Messenger serviceMessenger;
    /**
     * 视频编辑器
     */
    VideoEditor videoEditor;
    /**
     * 视频编辑器，硬件编码
     */
    VideoSaver videoSaver;
    /**
     * 检测是否硬件解码支持
     */
    boolean hwCodecSupported = false;
    /**
     * 消息处理器，客户端与服务端之间的消息传递
     */
    ServiceHandler messageHandler = new ServiceHandler();
    /**
     * 是否保存中，判断编码是否活动
     */
    private boolean saving = false;
    /**
     * 是否前台运行
     */
    private boolean foreground = false;
    /**
     * 是否在继续之前中断的保存，此时不再上报开始保存
     */
    private boolean hwFallback = false;

    /**
     * 通知编码结果
     *
     * @param result
     */
    public final void notifyConvertResult(int result) {
        // Acts only when no client is bound, since a bound client gets the result as what 12291
        // instead. A negative result shows the failure hint and any other shows the finished hint;
        // both open VideoResultActivity.
        if (clientMessenger == null) {
            if (result < 0) {
                AppUtils.showNotification(this, R.string.video_convert_failed_hint, VideoResultActivity.class);
            } else {
                AppUtils.showNotification(this, R.string.video_background_convert_finished_hint, VideoResultActivity.class);
            }
            DebugLog.log("VideoProcessService", "sendNotificationForConvertResult=" + result);
        }
    }

    /**
     * Reports a save that ended without its own result, e.g. a native crash (-1), as a what 3
     * message.
     */
    public final void setResult(int result) {
        // Posting rather than handling here puts the result on the handler's queue and through the
        // same what 3 path as encoder results, including its hardware restart and retry rules.
        Message msg = Message.obtain(messageHandler, 3);
        msg.arg1 = result;
        messageHandler.sendMessage(msg);
    }

    /**
     * 停止前台服务和删除通知
     */
    private void stopForegroundMode() {
        DebugLog.log("VideoProcessService", "VideoProcessService::stopForeground");
        // foreground is cleared so that the next progress message while saving with no client
        // calls startForeground again. stopForeground(true) also removes the progress
        // notification.
        foreground = false;
        stopForeground(true);
    }

    /**
     * Cached so each progress update rebuilds the same notification with new progress and text;
     * the intents are made once and reused.
     */
    private NotificationCompat.Builder notificationBuilder;
    private Intent resultIntent;
    private PendingIntent contentIntent;

    /**
     * 生成通知渲染进度条显示
     * @param playSound 是否播放提示音
     * @return
     */
    private Notification buildProgressNotification(boolean playSound) {
        if (resultIntent == null) {
            resultIntent = new Intent(this, VideoResultActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            resultIntent.putExtra("fromNotification", true);
        }
        if (contentIntent == null) {
            int version = Build.VERSION.SDK_INT;
            // API 19 gets FLAG_CANCEL_CURRENT, which replaces any existing PendingIntent. Other
            // versions keep it and update its extras with FLAG_UPDATE_CURRENT. Both use request
            // code 0.
            if (version == 19) {
                contentIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        if(notificationBuilder == null){
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.ongoing_animation);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setOngoing(true);
        }

        DebugLog.log("VideoProcessService", "---updateProgressNotification:entry---- saveing" + progress + "," + playSound);
        // Determinate bar out of 100, so progress is a percentage: 42 draws the bar at 42 and the
        // text "42%, " followed by the continue hint.
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentText(progress+"%, "+getString(R.string.video_continue_convert_hint));
        // The builder is reused, so the non-sound branch must clear defaults and sound explicitly;
        // otherwise a first notification that played sound would make every later update play it
        // too.
        if (playSound) {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else {
            notificationBuilder.setDefaults(0);
            notificationBuilder.setSound(null);
        }
        return notificationBuilder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.log("VideoProcessService", "VideoProcessService::onBind");
        // serviceMessenger is made at the end of onCreate, so binding returns the binder of the
        // Messenger that wraps messageHandler.
        return serviceMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        a.a.a.a.d.a(this, new com.b.a.a_2());

        // Sets the default for every thread of this process without its own handler, so uncaught
        // exceptions during saving reach CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        ReportLogBuffer.reset();

        DebugLog.setEnabled(true);
        DebugLog.init();
        DebugLog.init(AppUtils.getLogDir(this), "instashotservice");

        DebugLog.log("VideoProcessService", "VideoProcessService::onCreate");

        // When the stored pid is -100, the service stops at once and skips the resume path.
        int pid = VideoServicePrefs.getServicePid(this);
        if (pid == -100) {
            DebugLog.log("VideoProcessService", "onCreate StopSelf");
            stopSelf();
        } else if (processParams == null && !saving) {
            processParams = VideoServicePrefs.getSaveParamInfo(this);
            if (processParams != null
                    && VideoServicePrefs.isSavingWithHardware(this)
                    && !VideoServicePrefs.isFinishedEncoding(this)) {
                outputPath = processParams.dstVideoFile;
                startTime = System.currentTimeMillis();
                DebugLog.log("VideoProcessService", "Continue saving video");
                int videoSupportStatus = VideoSupportChecker.checkSupport(processParams.orgVideoFile, processParams.videoWidth);
                if (videoSupportStatus == 0) {
                    GaReporter.reportHwSaveStart();
                    // Set so startSaving skips its own save-start report, because the resume
                    // report was just sent.
                    hwFallback = true;
                    startSaving(true);
                }
            } else {
                if (VideoEditor.getHandler() != null) {
                    VideoEditor.setHandler(messageHandler);
                }
                if (processParams != null
                        && VideoServicePrefs.isFinishedEncoding(this)) {
                    GaReporter.reportSwMuxStart();
                    hwFallback = true;
                    startSaving(false);
                }
            }
        }
        // Runs on every branch, so even after stopSelf the stored pid becomes this process's pid,
        // replacing -100.
        VideoServicePrefs.setServicePid(this, android.os.Process.myPid());
        // Created last, after any resumed save has started; onBind, which the system calls only
        // after onCreate, returns its binder.
        serviceMessenger = new Messenger(messageHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("VideoProcessService", "VideoProcessService::onStartCommand PID=" + android.os.Process.myPid() + ", " + this);
        int pid = VideoServicePrefs.getServicePid(this);
        if (pid == -100) {
            VideoServicePrefs.clearServicePid(this);
            DebugLog.log("VideoProcessService", "onStartCommand StopSelf");
            stopSelf();
        }

        // START_STICKY lets the system recreate the service after its process is killed, and
        // onCreate then resumes from the saved params.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Flushes the logs, then releases only the hardware saver if one exists, before foreground
        // mode ends.
        DebugLog.flush();
        /**
         * 停止视频编码引擎
         */
        releaseVideoEngine();

        DebugLog.log("VideoProcessService", "---onDestroy---" + serviceState + "," + this);
        /**
         * 停止前台服务和删除通知
         */
        stopForegroundMode();
        saving = false;
        super.onDestroy();
    }

    /**
     * 开始保存
     */
    private void startSaving(boolean saveWithHardware) {
        // Hardware saving needs a VideoSaver that sends its progress and results to
        // messageHandler. A VideoEditor is created in both cases, because the software path and
        // the native crash handler use it.
        if (saveWithHardware) {
            DebugLog.log("VideoProcessService", "---initVideoSaver----");
            /**
             * 创建硬件编码器
             */
            videoSaver = new VideoSaver();
            videoSaver.setHandler(messageHandler);
        }
        /**
         * 创建软件编辑器
         */
        videoEditor = new VideoEditor();
        videoEditor.setContext(this);

        // A failure to install the crash handler is only tracked as an alert; saving continues.
        try {
            videoEditor.installCrashHandler(AppUtils.getCrashDir(this));
        } catch (Exception e) {
            AnalyticsTracker.trackAlert(this, "VideoService", "LoadLibraries", "Failed");
        }

        /**
         * 设置视频编辑的主Handler
         */
        VideoEditor.setHandler(messageHandler);

        // The saving flag blocks a second start while a job is active. Callers that retry, such as
        // cases 3 and 8208, clear it first.
        if (!saving) {
            saving = true;
            if (processParams != null) {
                DebugLog.log("VideoProcessService", "param:" + processParams.getParamDescription());
            }
            if (saveWithHardware && videoSaver != null) {
                // hwFallback suppresses the start report once, for a save resumed in onCreate, and
                // is then reset.
                if (!hwFallback) {
                    GaReporter.reportSaveStart(true);
                }
                hwFallback = false;
                DebugLog.log("VideoProcessService", "setSavingWithHardWare=true");
                VideoServicePrefs.setSavingWithHardware(this, true);
                videoSaver.setParams(processParams);
                videoSaver.setListener(new VideoSaveListener(this));
                /**
                 * 开始硬件编码
                 */
                DebugLog.log("VideoProcessService", "VideoProcess::Start -- Use HW Codec Process Video----");
                videoSaver.start();
            } else {
                DebugLog.log("VideoProcessService", "VideoProcess::Start -- Use SW Codec Process Video----"
                        + saveWithHardware + ", " + (videoSaver == null));
                DebugLog.log("VideoProcessService", "setSavingWithHardWare=false");
                // Tells the client with 12296 that software saving is in use before the job
                // starts.
                sendMessageToClient(Message.obtain(null, 12296));
                VideoServicePrefs.setSavingWithHardware(this, false);
                // A fresh software save reports its start. A mux of a finished hardware encode may
                // start only once, as tracked by the mux-start preference. A missing .h264 file
                // ends the job with -6145 and a second mux attempt with -6146; both go out as what
                // 3 results, which case 3 excludes from the software retry.
                if (!VideoServicePrefs.isFinishedEncoding(this)) {
                    GaReporter.reportSaveStart(false);
                } else {
                    if (!VideoServiceOnlyPrefs.isFfmpegMuxStartSent(VideoProcessService.this)) {
                        // This local hides the outputPath field and only checks for the encoder's
                        // file; for example, "tmp" is checked as "tmp.h264".
                        String outputPath = processParams.intermediateVideoFile;
                        if(!outputPath.endsWith(".h264")){
                            outputPath += ".h264";
                        }
                        if(!FileUtils.exists(outputPath)){
                            Message msg = Message.obtain(messageHandler, 3);
                            msg.arg1 = -6145;
                            messageHandler.sendMessage(msg);
                            return;
                        }
                        EditFlowTracker.trackFfmpegMux();
                        VideoServiceOnlyPrefs.setFfmpegMuxStartSent(this, true);
                    }else{
                        EventLogger.logEvent("FfmpegMuxFailed");
                        Message msg = Message.obtain(messageHandler, 3);
                        msg.arg1 = -6146;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                }
                /**
                 * 开始软件编辑
                 */
                Thread t = new Thread(new VideoFinishTask(this));
                // The conversion runs off the handler thread. VideoFinishTask stops any remaining
                // engine before calling convert.
                t.start();
            }
        }
    }

    /**
     * 向客户端发送消息
     * @param msg
     */
    private void sendMessageToClient(Message msg) {
        // With no client bound, messages are dropped. A RemoteException clears clientMessenger, so
        // later results fall back to notifications and preferences.
        if (clientMessenger != null) {
            try {
                clientMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                clientMessenger = null;
                DebugLog.log("VideoProcessService", "SendMessageToClient Error");
                AnalyticsTracker.trackFlow(this, "VideoProcessService", "sendMessageToClient", "RemoteException");
            }
        }
    }

    /**
     * 停止硬件编辑引擎
     */
    final void releaseVideoEngine() {
        // Releases the saver but keeps the reference, so later checks of videoSaver != null still
        // take the hardware branch; only case 8208 sets it to null.
        if (videoSaver != null) {
            videoSaver.release();
            DebugLog.log("VideoProcessService", "VideoProcess: forceReleaseVideoEngine");
        }
    }

    /**
     * Static so VideoFinishTask can call it. It cancels only while VideoEditor reports a save, and
     * it logs any exception instead of throwing it.
     */
    static void cancelSoftwareSaving() {
        try {
            if (VideoEditor.isSaving()) {
                VideoEditor.cancelConvert();
                DebugLog.log("VideoProcessService", "VideoProcess: Cancel SW Saving");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息处理
     */
    final class ServiceHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            DebugLog.log("VideoProcessService", "VideoProcess:handleMessage " + msg.what);
            switch (msg.what) {
                /**
                 * 该初始化状态需要开始编码
                 */
                case 8193: {
                    DebugLog.log("VideoProcessService", "VideoProcess:SERVICE_STATE_INITIALING");
                    // serviceState values sent to clients in 12289: 0 while initialising, 1 once
                    // progress arrives, 3 when done, and -1 after a reconnect that cancels.
                    serviceState = 0;
                    // A start request that arrives while saving is ignored. Otherwise the params
                    // come from the message bundle, the stored progress, timing and mux flags are
                    // cleared, and the params are stored under saveparaminfo so a restarted
                    // service can resume.
                    if (!saving) {
                        progress = 0;
                        processParams = new EncodeParams();
                        /**
                         * 初始化编辑器所需要的参数
                         */
                        processParams.fromBundle(msg.getData());

                        getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE).edit().remove("lastencodetime").commit();
                        getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE).edit().remove("lastdecodetime").commit();
                        getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE).edit().remove("muxfailedhassent").commit();
                        getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE).edit().remove("lastprogress").commit();
                        VideoServiceOnlyPrefs.setFfmpegMuxStartSent(VideoProcessService.this, false);

                        VideoServicePrefs.setFinishedEncoding(VideoProcessService.this, false);
                        getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).edit().putString("saveparaminfo", processParams.toString()).commit();
                        outputPath = processParams.dstVideoFile;
                        startTime = System.currentTimeMillis();
                        DebugLog.log("VideoProcessService", "removeSavingWithHardware");
                        DebugLog.log("VideoProcessService", "VideoProcess::MSG_CLIENT_VIDEO_PROCESS_START");
                        int videoSupportStatus = VideoSupportChecker.checkSupport(processParams.orgVideoFile, processParams.videoWidth);
                        boolean videoSaveStatus = getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).getBoolean("savevideostatus", true);
                        DebugLog.log("VideoProcessService", "VideoProcess: videoSaveStatus=" + videoSaveStatus);
                        // Hardware is used only when the checker returns 0 and savevideostatus,
                        // which defaults to true, is set. Any other status is tracked by its error
                        // name, and saving goes to software.
                        if (videoSupportStatus == 0 && videoSaveStatus) {
                            DebugLog.log("VideoProcessService", "Use HW Codec");
                            startSaving(true);
                        } else {
                            DebugLog.log("VideoProcessService", "Use SW Codec");
                            AnalyticsTracker.trackFlow(VideoProcessService.this, "VideoProcessService", "HWNotSupported", CodecErrors.getErrorName(videoSupportStatus));
                            startSaving(false);
                        }
                    }

                    break;
                }
                /**
                 * 该进度状态表示转码中
                 */
                case 1: {
                    // arg2 holds the percentage and is stored so it survives a restart; arg1 is
                    // forwarded to the client unchanged.
                    progress = msg.arg2;
                    VideoServiceOnlyPrefs.setLastProgress(VideoProcessService.this, progress);
                    if (serviceState != 1) {
                        serviceState = 1;
                    }
                    // startTime is set when a save starts and becomes -1 here, so only the first
                    // progress message reports the time to first progress. An elapsed time of 2.3
                    // s is reported as 3.
                    if (startTime > 0) {
                        long spandTime = Math.round(Math.ceil((System.currentTimeMillis() - startTime) / 1000f));
                        startTime = -1;
                        AnalyticsTracker.trackFlow(VideoProcessService.this, "VideoProcessService", "FirstProgressTime", String.valueOf(spandTime));
                    }
                    DebugLog.log("VideoProcessService", "VideoProcess:SERVICE_STATE_CONVERTING:" + progress + "%");
                    /**
                     * 前台开始保存，展示通知
                     */
                    if (clientMessenger == null && !foreground && saving) {
                        DebugLog.log("VideoProcessService", "VideoProcessService::startForeground");
                        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();

                        boolean playSound = false;
                        int notifyCount = getBaseContext().getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).getInt("notifycount", 0);
                        if (notifyCount == 0) {
                            getBaseContext().getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).edit().putInt("notifycount", 1).commit();
                            playSound = true;
                        }
                        startForeground(R.string.video_continue_convert_hint, buildProgressNotification(playSound));
                        foreground = true;
                    }
                    // Once in the foreground, progress updates the notification silently under the
                    // startForeground id; otherwise it goes to the client as 12290.
                    if (foreground) {
                        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                                .notify(R.string.video_continue_convert_hint, buildProgressNotification(false));
                    } else {
                        Message progressMsg = Message.obtain(null, 12290);
                        progressMsg.arg1 = msg.arg1;
                        progressMsg.arg2 = msg.arg2;
                        sendMessageToClient(progressMsg);
                    }
                    break;
                }
                /**
                 * 该状态表示视频已经制作完毕
                 */
                case 3: {
                    // A positive arg1 is success and clears the saved params. A negative one
                    // restarts hardware saving while preferences still show a hardware save with
                    // params. Otherwise, a finished hardware encode gets a software mux retry
                    // unless the result came from the mux checks (-6145, -6146).
                    serviceState = 3;
                    DebugLog.log("VideoProcessService", "VideoProcess:SERVICE_STATE_CONVERTING_DONE:" + msg.arg1 + ", " + msg.arg2);
                    saving = false;
                    if (msg.arg1 > 0) {
                        /**
                         * 保存成功
                         */
                        VideoServicePrefs.clearSaveParamInfo(VideoProcessService.this);
                    } else if (msg.arg1 < 0
                            && VideoServicePrefs.isSavingWithHardware(VideoProcessService.this)
                            && VideoServicePrefs.getSaveParamInfo(VideoProcessService.this) != null) {
                        /**
                         * 硬件编码失败，重新启动硬件编码
                         */
                        startSaving(true);
                        // break skips the reporting and stopSelf below, so the service stays up
                        // for the retried save.
                        break;
                    } else if (VideoServicePrefs.isFinishedEncoding(VideoProcessService.this)
                            && processParams != null
                            && msg.arg1 != -6145
                            && msg.arg1 != -6146) {
                        /**
                         * 如果硬件导出h264成功，则重试一次
                         */
                        startSaving(false);
                        break;
                    }
                    // A zero result that is not retried only leaves foreground. The service is not
                    // stopped and the client gets no 12291.
                    if (msg.arg1 == 0) {
                        stopForeground(true);
                        break;
                    } else {
                        // Non-zero results go to the client as 12291. Without a client, a
                        // notification is shown and the result and end time are stored under
                        // convertresult and convertendtime.
                        Message saveDoneMsg = Message.obtain(null, 12291);
                        saveDoneMsg.arg1 = msg.arg1;
                        sendMessageToClient(saveDoneMsg);
                        if (clientMessenger == null) {
                            foreground = false;
                            notifyConvertResult(msg.arg1);
                            getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).edit().putInt("convertresult", msg.arg1).commit();
                            getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).edit().putLong("convertendtime", System.currentTimeMillis()).commit();
                        }
                    }
                    // Only a success with a known output path is scanned into the media store; it
                    // also tracks 100% progress when the software mux was started.
                    if (msg.arg1 > 0 && outputPath != null) {
                        AppUtils.scanMediaFile(VideoProcessService.this, outputPath);
                        if(VideoServiceOnlyPrefs.isFfmpegMuxStartSent(VideoProcessService.this)){
                            EditFlowTracker.trackSaveProgress(100);
                        }
                    }
                    // Reached by every non-zero result that is not retried, so the service stops
                    // after each finished job.
                    try {
                        DebugLog.flush();
                        if (clientMessenger == null) {
                            DebugLog.log("VideoProcessService", "----stopForeground---");
                            stopForegroundMode();
                        }
                        stopSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                /**
                 * 应用进程启动服务
                 */
                case 8198: {
                    // The reply Messenger becomes the client, and 12293 acknowledges the binding.
                    clientMessenger = msg.replyTo;
                    Message binderMsg = Message.obtain(null, 12293);
                    sendMessageToClient(binderMsg);
                    break;
                }
                /**
                 * 应用进程取消保存
                 */
                case 8194: {
                    DebugLog.log("VideoProcessService", "MSG_CLIENT_VIDEO_PROCESS_CANCEL received");
                    // Clears saving so a later start can proceed, then cancels the hardware saver
                    // if one exists, otherwise the software conversion.
                    saving = false;
                    if (videoSaver != null) {
                        DebugLog.log("VideoProcessService", "cancel hardware saving");
                        videoSaver.release();
                    } else { // software saving
                        DebugLog.log("VideoProcessService", "cancel software saving");
                        try {
                            VideoEditor.cancelConvert();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                /**
                 * 应用进程重新启动，获取到服务的状态将进度信息发送给进程处理
                 */
                case 8195: {
                    // A returning client ends foreground mode. arg1 0 asks for the state and
                    // progress (12289); any other value cancels software saving and resets the
                    // state to -1 and progress to 0.
                    stopForegroundMode();
                    DebugLog.log("VideoProcessService", "VideoProcess:State=" + serviceState);
                    clientMessenger = msg.replyTo;
                    if(msg.arg1 == 0){
                        Message startMessage = Message.obtain(null, 12289);
                        startMessage.arg1 = serviceState;
                        startMessage.arg2 = progress;
                        sendMessageToClient(startMessage);
                    }else{
                        cancelSoftwareSaving();
                        serviceState = -1;
                        progress = 0;
                    }
                    break;
                }
                /**
                 * 客户端向服务端发出进入后台消息
                 */
                case 8196: {
                    // The client going to the background unbinds it, so later results go to
                    // notifications. An active save moves to the foreground at once, with the same
                    // first-time sound rule as the progress case.
                    clientMessenger = null;
                    /**
                     * 展示通知
                     */
                    if (saving) {
                        DebugLog.log("VideoProcessService", "VideoProcessService::startForeground");
                        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();

                        boolean playSound = false;
                        int notifyCount = getBaseContext().getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).getInt("notifycount", 0);
                        if (notifyCount == 0) {
                            getBaseContext().getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).edit().putInt("notifycount", 1).commit();
                            playSound = true;
                        }
                        startForeground(R.string.video_continue_convert_hint, buildProgressNotification(playSound));
                        foreground = true;
                    }
                    break;
                }
                /**
                 * Kill掉服务
                 */
                case 8199: {
                    // Uses the same engine choice as the cancel case, then leaves foreground and
                    // stops the service.
                    saving = false;
                    DebugLog.log("VideoProcessService", "VideoProcess recevied MSG_REQ_VIDEO_PROCESS_KILL_SERVICE");
                    if (videoSaver != null) {
                        releaseVideoEngine();
                    } else {
                        cancelSoftwareSaving();
                    }
                    stopForegroundMode();
                    stopSelf();
                    break;
                }
                case 8200: {
                    DebugLog.log("VideoProcessService", "MSG_REQ_VIDEO_PROCESS_CAUSE_CRASH");
                    VideoEditor.nativeCauseCrash();
                    break;
                }
                /**
                 * 编码崩溃
                 */
                case 12292: {
                    DebugLog.log("VideoProcessService", "MSG_VIDEO_PROCESS_CRASHED");
                    // Forwards the crash payload in obj to the client and clears saving without
                    // stopping the service.
                    Message crashMessage = Message.obtain(null, 12292);
                    crashMessage.obj = msg.obj;
                    sendMessageToClient(crashMessage);
                    saving = false;
                    break;
                }
                /**
                 * 发送统计信息
                 */
                case 12294: {
                    DebugLog.log("VideoProcessService", "MSG_VIDEO_PROCESS_SEND_GA");
                    // Without a client, the GAMessage in obj is sent from this service; with one,
                    // the client receives a copy to send itself.
                    if (clientMessenger == null) {
                        GAMessage gmsg = (GAMessage) msg.obj;
                        gmsg.send(VideoProcessService.this);
                    } else {
                        // A copy: msg is still being dispatched, and a client in this process
                        // would queue the same object again.
                        sendMessageToClient(Message.obtain(msg));
                    }
                    break;
                }
                /**
                 * Log编码信息
                 */
                case 12295: {
                    // Same routing as 12294: with no client, the log text from the bundle is
                    // reported here as an exception; otherwise the message is forwarded.
                    if (clientMessenger == null) {
                        try {
                            String logMsg = msg.getData().getString("KEY_LOG_MESSAGE");
                            if (logMsg != null) {
                                CrashReporter.report(VideoProcessService.this, new Exception(logMsg), false, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        sendMessageToClient(Message.obtain(msg));
                    }
                    break;
                }
                /**
                 * 硬件编码支持
                 */
                case 8201: {
                    hwCodecSupported = true;
                    DebugLog.log("VideoProcessService", "VideoProcess::MSG_NOTIFY_MEDIA_CODEC_SUPPORTED_YES----");
                    break;
                }
                /**
                 * 硬件编码不支持，需要回归软件编码
                 */
                case 8208: {
                    DebugLog.log("VideoProcessService", "VideoProcess::MSG_NOTIFY_MEDIA_CODEC_SUPPORTED_NO----");
                    DebugLog.log("VideoProcessService", "Use SW Codec");
                    hwCodecSupported = false;
                    // The saver is released and dropped so startSaving takes the software path,
                    // and saving is cleared so that call proceeds. The fallback and its reason in
                    // arg1 are then reported.
                    if (videoSaver != null) {
                        releaseVideoEngine();
                        videoSaver = null;
                    } else {
                        cancelSoftwareSaving();
                    }
                    saving = false;
                    startSaving(false);

                    GaReporter.reportSwFallback();
                    GaReporter.reportSwFallbackReason(msg.arg1);
                    break;
                }
            }
        }
    }

    /**
     * Start of the current save in milliseconds. It is set when a save starts, set to -1 after the
     * first progress report, and 0 in a fresh instance, so case 1 reports only when it is
     * positive.
     */
    private long startTime;
}
