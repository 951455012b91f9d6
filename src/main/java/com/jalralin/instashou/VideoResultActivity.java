/*
 * Result screen for a video that VideoProcessService saves in the background. The activity starts
 * and binds that service, sends it requests through serviceMessenger, and handles the service's
 * messages in VideoResultHandler, which updates a progress bar until a final result arrives.
 * saveResult is -100 while the outcome is unknown, positive on success and negative on failure. It
 * is filled from the handler, from the convert result in VideoServicePrefs, or from the
 * saveVideoResult preference. handleSaveResult records statistics, stores the result and tears the
 * service down through finishSaving. updateResultView then switches the screen to a preview with
 * enabled share buttons, or to a failure dialog.
 */
package com.jalralin.instashou;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalralin.instashou.ga.EditFlowTracker;
import com.jalralin.instashou.ga.GAMessage;
import com.jalralin.instashou.ga.GaReporter;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.VideoServicePrefs;
import com.jalralin.instashou.service.VideoProcessService;
import com.jalralin.instashou.tracker.ActivityTracker;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.EventLogger;
import com.jalralin.util.CrashReporter;
import com.jalralin.util.DebugLog;
import com.jalralin.util.DialogHelper;
import com.jalralin.util.FileUtils;
import com.jalralin.util.ReportLogBuffer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class VideoResultActivity extends ResultPageActivity {
    private Bundle savedState;
    /**
     * -100 is the "unknown" sentinel tested throughout; 0 is neither success nor failure.
     */
    private int saveResult = -100;
    boolean isCanceled = false;
    /**
     * True only when there is no saved state and the launch did not come from a notification; it
     * suppresses the failure shortcut in the 12289 handler.
     */
    boolean isFreshLaunch = false;
    /**
     * Set as soon as bindService is called, before the connection is established.
     */
    boolean isServiceBound = false;
    long saveStartTime = 0;
    ProgressBar progressBar;
    private NotificationManager notificationManager;
    private ServiceConnection serviceConnection = new VideoProcessServiceConnection(this);
    private Dialog mSaveFailDialog;
    Dialog cancelSaveVideoDialog;
    VideoResultHandler resultHandler;
    Messenger replyMessenger;
    Messenger serviceMessenger;
    /**
     * True only for a fresh launch whose media the base class has not yet marked as saved.
     */
    boolean isSavePending = false;

    /**
     * Holds the activity through a WeakReference, so queued service messages do not keep a
     * destroyed activity alive. Messages that arrive after it is collected are dropped.
     */
    public static final class VideoResultHandler extends Handler {
        public WeakReference<VideoResultActivity> activityRef;

        public VideoResultHandler(VideoResultActivity videoResultActivity) {
            this.activityRef = new WeakReference<>(videoResultActivity);
        }

        @Override
        public final void handleMessage(Message message) {
            VideoResultActivity activity = this.activityRef.get();
            if (activity != null) {
                DebugLog.log("VideoResultActivity", "VideoResult handleMessage:" + message.what + ", " + message.arg1 + ", " + message.arg2);
                switch (message.what) {
                    // initFanBannerAd only returns hasPendingSaveVideo(). An arg1 of -1 with no
                    // pending save is turned into failure -1, but only while the result is still
                    // unknown and this is not a fresh launch; otherwise the message is ignored.
                    case 12289:
                        DebugLog.log("VideoResultActivity", "MSG_VIDEO_PROCESS_SERVICE_STATE isSavingResumable=" + activity.initFanBannerAd());
                        if (message.arg1 == -1 && !activity.initFanBannerAd()) {
                            if (activity.saveResult == -100 && !activity.isFreshLaunch) {
                                activity.saveResult = -1;
                                activity.updateResultView(message.arg1);
                                activity.checkSaveVideoFailure(false);
                                return;
                            }
                            return;
                        }
                        // arg1 is the phase. Phase 0 shows an indeterminate bar 6 dp high. Phase 1
                        // shows a determinate bar 3 dp high with arg2 as the percentage, for
                        // example arg2 45 gives "title2 45%". Phase 2 shows an indeterminate bar
                        // again. After a cancel, only phase 2 still updates the screen.
                        switch (message.arg1) {
                            case 0:
                                if (!activity.isCanceled) {
                                    activity.progressBar.setIndeterminate(true);
                                    activity.saveCompleteText.setText(activity.getString(R.string.video_sharing_progress_title1));
                                    activity.setProgressBarHeight(6);
                                    return;
                                }
                                return;
                            case 1:
                                if (!activity.isCanceled) {
                                    activity.progressBar.setIndeterminate(false);
                                    activity.progressBar.setProgress(message.arg2);
                                    activity.setProgressBarHeight(3);
                                    activity.saveCompleteText.setText(activity.getString(R.string.video_sharing_progress_title2) + " " + activity.progressBar.getProgress() + "%");
                                    return;
                                }
                                return;
                            case 2:
                                activity.progressBar.setIndeterminate(true);
                                activity.setProgressBarHeight(6);
                                activity.saveCompleteText.setText(activity.getString(R.string.video_sharing_progress_title3));
                                return;
                            default:
                                return;
                        }
                    // Same phase display as 12289, but without the -1 failure check.
                    case 12290:
                        switch (message.arg1) {
                            case 0:
                                if (!activity.isCanceled) {
                                    activity.progressBar.setIndeterminate(true);
                                    activity.saveCompleteText.setText(activity.getString(R.string.video_sharing_progress_title1));
                                    activity.setProgressBarHeight(6);
                                    return;
                                }
                                return;
                            case 1:
                                if (!activity.isCanceled) {
                                    activity.progressBar.setIndeterminate(false);
                                    activity.progressBar.setProgress(message.arg2);
                                    activity.setProgressBarHeight(3);
                                    activity.saveCompleteText.setText(activity.getString(R.string.video_sharing_progress_title2) + " " + activity.progressBar.getProgress() + "%");
                                    return;
                                }
                                return;
                            case 2:
                                activity.progressBar.setIndeterminate(true);
                                activity.setProgressBarHeight(6);
                                activity.saveCompleteText.setText(activity.getString(R.string.video_sharing_progress_title3));
                                return;
                            default:
                                return;
                        }
                    case 12291:
                        // The result is stored before handling, so later loadSaveResult calls
                        // return it instead of reading the preferences.
                        activity.saveResult = message.arg1;
                        activity.handleSaveResult(message.arg1);
                        activity.updateResultView(message.arg1);
                        activity.uploadPendingCrashLog();
                        return;
                    case 12294:
                        // The class loader must be set before reading, or the Bundle cannot
                        // rebuild the custom GAMessage Parcelable.
                        message.getData().setClassLoader(GAMessage.class.getClassLoader());
                        GAMessage gaMessage = (GAMessage) message.getData().getParcelable("KEY_GA_MESSAGE");
                        if (gaMessage != null) {
                            gaMessage.send(activity);
                            return;
                        }
                        return;
                    case 12295:
                        try {
                            String logMessage = message.getData().getString("KEY_LOG_MESSAGE");
                            if (logMessage != null) {
                                // The service's log text is reported as a non-fatal exception; any
                                // error while doing so is only printed.
                                CrashReporter.report(activity, new Exception(logMessage), false, false);
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    case 12296:
                        // Only a debug toast; the message has no other effect.
                        if (AppPreferences.isDebugMode(activity)) {
                            AppUtils.showToast(activity, "Switch to software encode");
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    // Stops the running save and tells the service to cancel it.
    final void cancelSaving() {
        // Records result code 102, then sets isCanceled so that later phase 0 and 1 updates are
        // ignored. Message 8194 is dropped if the service is not connected.
        ReportLogBuffer.appendLog("VideoResultActivity:cancelSaving");
        onSaveVideoResult(102);
        this.isCanceled = true;
        Message message = Message.obtain();
        message.what = 8194;
        sendToService(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A notification that opens onto an existing task marks ads as disabled before
        // super.onCreate, so the flag is already set while it runs. That same flag later makes
        // onStop skip unbinding.
        if (getIntent().getBooleanExtra("fromNotification", false) && !isTaskRoot()) {
            adsDisabled = true;
        }
        if (isTaskRoot()) {
            DebugLog.log("VideoResultActivity", "task root");
        }
        DebugLog.log("VideoResultActivity", "VideoResultActivity::onCreate " + this + ", " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // This duplicate instance only clears notifications and closes, leaving the existing task
        // in front.
        if (getIntent().getBooleanExtra("fromNotification", false) && !isTaskRoot()) {
            ((NotificationManager) getSystemService("notification")).cancelAll();
            finish();
            DebugLog.log("VideoResultActivity", "Finish task");
            return;
        }
        this.savedState = savedInstanceState;
        // A fresh launch waits for the service; a restored instance, or one opened from a
        // notification, first looks for a result stored while it was away.
        if (savedInstanceState == null && !getIntent().getBooleanExtra("fromNotification", false)) {
            this.isFreshLaunch = true;
        } else {
            loadSaveResult();
        }
        this.progressBar = (ProgressBar) findViewById(R.id.save_progressbar);
        if (AppUtils.isAppInstalled((Context) this, "co.vine.android")) {
            this.vineButton.setVisibility(View.VISIBLE);
        }
        this.youtubeButton.setVisibility(View.VISIBLE);
        this.backButton.setImageResource(R.drawable.icon_cancel);
        this.previewLayout.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.saveCompleteText.setText(getString(R.string.video_sharing_progress_title1));
        // Share buttons stay dimmed and untouchable until updateResultView receives a positive
        // result.
        setViewsEnabled(this.shareViews, false);
        setProgressBarHeight(6);
        this.resultHandler = new VideoResultHandler(this);
        // Media the base class already reports as saved counts as success (result 1) without
        // asking the service.
        if (this.isMediaSaved) {
            this.saveResult = 1;
        }
        this.isSavePending = this.isFreshLaunch && !this.isMediaSaved;
        // clearAdViews starts and binds VideoProcessService; this happens only while the media is
        // not yet saved.
        if (!this.isMediaSaved) {
            clearAdViews();
        }
    }

    @Override
    public void onResume() {
        // The result is reloaded on every resume, because the service may have stored one while
        // the activity was in the background.
        super.onResume();
        DebugLog.log("VideoResultActivity", "onResume pid=" + android.os.Process.myPid());
        loadSaveResult();
        if (this.mediaFilePath != null) {
            updateResultView(this.saveResult);
        }
        // If the result is still unknown, the activity makes sure the service is bound and asks
        // for its state with message 8195. If the messenger is not connected yet, sendToService
        // drops the request.
        if (this.saveResult == -100) {
            clearAdViews();
            Message message = Message.obtain(null, 8195);
            message.replyTo = this.replyMessenger;
            sendToService(message);
        }
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) getSystemService("notification");
        }
        try {
            this.notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadPendingCrashLog();
    }

    /**
     * Looks in three places, in order: the field if it is already known, then the service's
     * convert result, then the saveVideoResult preference. A convert result is consumed. For
     * example, a stored 1 sets the completion flag, runs handleSaveResult(1) once and is then
     * cleared, so a later call reads 1 back from saveVideoResult instead.
     */
    int loadSaveResult() {
        if (this.saveResult != -100) {
            return this.saveResult;
        }
        this.saveResult = VideoServicePrefs.getConvertResult(this);
        if (this.saveResult != -100) {
            this.isVideoSaveCompleted = this.saveResult > 0;
            handleSaveResult(this.saveResult);
            VideoServicePrefs.clearConvertResult(this);
        } else {
            this.saveResult = AppPreferences.getPrefs(this).getInt("saveVideoResult", -100);
        }
        return this.saveResult;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the completion flag is kept in the Bundle; saveResult itself is recovered from
        // preferences through loadSaveResult.
        outState.putBoolean("mIsVideoSaveCompleted", this.isVideoSaveCompleted);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.isVideoSaveCompleted = savedInstanceState.getBoolean("mIsVideoSaveCompleted", false);
    }

    @Override
    protected void onStop() {
        // Instances that disabled ads never bind, so unbinding is skipped for them.
        if (!this.adsDisabled) {
            ReportLogBuffer.appendLog("VideoResultActivity:onStop");
            unbindVideoService();
        }
        super.onStop();
    }

    /**
     * Converts dp to pixels. The cast assumes the progress bar sits in a LinearLayout.
     */
    private void setProgressBarHeight(int heightDp) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.progressBar.getLayoutParams();
        layoutParams.height = AppUtils.dpToPx((Context) this, (float) heightDp);
        this.progressBar.setLayoutParams(layoutParams);
    }

    /**
     * A positive result is treated as success and a negative one as failure. A result of 0 skips
     * both branches, yet still touches the original file and calls finishSaving. The result is
     * stored in preferences first, whatever its value.
     */
    private void handleSaveResult(int result) {
        loadTransCodeInfo(false);
        AppPreferences.getPrefs(this).edit().putInt("saveVideoResult", result).apply();
        if (result > 0) {
            // A save under 500 ms since saveStartTime is logged as suspiciously short, together
            // with the video duration.
            if (System.currentTimeMillis() - this.saveStartTime < 500) {
                AnalyticsTracker.trackFlow(this, "VideoResultActivity", "SaveTimeTooShort", "VideoDuration=" + (this.transCodeInfo == null ? "null" : Long.valueOf(this.transCodeInfo.duration)));
            }
            // Successful shares are counted only until the user has rated the app.
            if (!AppPreferences.isRated(this)) {
                AppPreferences.setSharedCount(this, AppPreferences.getSharedCount(this) + 1);
            }
            if (AppPreferences.isDebugMode(this)) {
                loadTransCodeInfo(false);
                if (this.transCodeInfo != null) {
                    AppUtils.showToast(this, "SavingTime: " + (System.currentTimeMillis() - this.saveStartTime) / 1000.0f + "S, fileSize=" + FileUtils.fileLength(this.transCodeInfo.dstVideoFile) / 1024.0f / 1024.0f + "M");
                }
            }
            try {
                // Compare the written size with the size expected from the bit rates.
                float fileLength = FileUtils.fileLength(this.mediaFilePath);
                // Expected bytes are the sum of the two bit rates times duration divided by 8,
                // computed in integer arithmetic before the float conversion. For example, rates
                // summing to 8,000,000 and a duration of 10 give 10,000,000; a 7,000,000-byte file
                // deviates by 0.3, which is above 0.2 and is reported as "0.3". A null
                // transCodeInfo ends in the catch.
                float expectedLength = (this.transCodeInfo.bitRate + this.transCodeInfo.audioBitRate) * this.transCodeInfo.duration / 8L;
                if (Math.abs(fileLength - expectedLength) / expectedLength > 0.2d) {
                    EditFlowTracker.trackFileSizeDeviation(String.format("%.1f", Float.valueOf((expectedLength - fileLength) / expectedLength)), (long) expectedLength, (long) fileLength);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            AppUtils.scanMediaFile((Context) this, this.mediaFilePath);
            StringBuffer stringBuffer = new StringBuffer();
            loadTransCodeInfo(false);
            long duration;
            // The detail string is built only when transCodeInfo is available; otherwise duration
            // stays -1 and the speed statistics below are skipped.
            if (getIntent() != null && this.transCodeInfo != null) {
                stringBuffer.append("/Duraton(millisec): " + this.transCodeInfo.duration);
                stringBuffer.append("/Codec: " + this.transCodeInfo.videoCodec);
                stringBuffer.append("/Uri:" + this.transCodeInfo.orgVideoFile);
                stringBuffer.append("/BitRate:" + this.transCodeInfo.bitRate);
                stringBuffer.append("/FileSize:" + FileUtils.fileLength(this.transCodeInfo.orgVideoFile) / 1024.0f / 1024.0f + "M");
                stringBuffer.append("/PixelsOriginal:" + String.format("wh:%d*%d", Integer.valueOf(this.transCodeInfo.scaledWidth), Integer.valueOf(this.transCodeInfo.scaledHeight)));
                stringBuffer.append("/Pixels:" + String.format("wh:%d*%d", Integer.valueOf(this.transCodeInfo.videoWidth), Integer.valueOf(this.transCodeInfo.videoHeight)));
                stringBuffer.append("/PhoneModel:" + Build.MODEL + ":ver-sdk:" + Build.VERSION.SDK_INT);
                duration = this.transCodeInfo.duration;
            } else {
                duration = -1;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Mode 4 is MODE_MULTI_PROCESS. A stored end time is used only if it is later than the
            // recorded start, and it is removed once used; otherwise the current time serves as
            // the end.
            long convertEndTime = getSharedPreferences("videoservice", 4).getLong("convertendtime", -1);
            if (convertEndTime == -1 || convertEndTime <= AppPreferences.getVideoStartSaveTime(this)) {
                convertEndTime = currentTimeMillis;
            } else {
                getSharedPreferences("videoservice", 4).edit().remove("convertendtime").commit();
            }
            if (duration > 0) {
                // For example, 90,000 ms spent on a 30,000 ms video gives a speed ratio of 3 and
                // 1.5 minutes. Saves of 30 minutes or more are reported as an exception instead of
                // as speed statistics.
                long saveTime = convertEndTime - AppPreferences.getVideoStartSaveTime(this);
                float saveSpeedRatio = saveTime * 1.0f / (duration * 1.0f);
                float saveMinutes = saveTime * 1.0f / 1000.0f / 60.0f;
                String report = stringBuffer.toString() + "/Savetime(min):" + saveMinutes;
                if (saveMinutes >= 30.0f) {
                    CrashReporter.report(InstashotApplication.getAppContext(), new Exception("SaveVideoTimeTooLong"), false, true);
                } else {
                    GaReporter.trackSaveSpeed(hasPendingSaveVideo(), "" + Math.round(saveSpeedRatio), report);
                }
            }
            ReportLogBuffer.appendLog("VideoEdit/SaveResult/Success");
            // Codes passed to onSaveVideoResult: 100 for success, 101 for failure, 102 for cancel.
            onSaveVideoResult(100);
            if (this.transCodeInfo != null) {
                FileUtils.deleteFile(this.transCodeInfo.intermediateAudioFile);
                FileUtils.deleteFile(this.transCodeInfo.intermediateVideoFile);
            }
        } else if (result < 0) {
            ReportLogBuffer.appendLog("VideoEdit/SaveResult/Failed");
            // -1 is reported as a general save failure with code 4864. Any other negative value is
            // negated into a hardware failure code, for example -3 becomes 3.
            if (result != -1) {
                GaReporter.trackHwSaveFailure(-result);
                EventLogger.logEvent("VideoHWFailed");
            } else {
                GaReporter.trackSaveFailure(4864);
            }
            onSaveVideoResult(101);
            // Intermediate audio and video files are deleted on failure as on success.
            if (this.transCodeInfo != null) {
                FileUtils.deleteFile(this.transCodeInfo.intermediateAudioFile);
                FileUtils.deleteFile(this.transCodeInfo.intermediateVideoFile);
            }
        }
        if (this.transCodeInfo != null) {
            String orgVideoFile = this.transCodeInfo.orgVideoFile;
            try {
                // Marks the source video as modified now; a failure to do so is only printed.
                new File(orgVideoFile).setLastModified(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for every result, so the service is stopped even for 0.
        finishSaving();
    }

    /**
     * -100 leaves the screen unchanged; 0 only switches the back icon.
     */
    protected final void updateResultView(int result) {
        if (result != -100) {
            this.backButton.setImageResource(R.drawable.icon_back);
            if (result > 0) {
                this.progressBar.setVisibility(View.GONE);
                startThumbnailTask();
                this.previewLayout.setVisibility(View.VISIBLE);
                this.saveCompleteText.setText(getString(R.string.results_page_save_complete));
                this.isVideoSaveCompleted = true;
                // Re-enables the share views and dismisses a cancel dialog that may still be open,
                // because the save has already finished.
                setViewsEnabled(this.shareViews, true);
                if (this.cancelSaveVideoDialog != null) {
                    this.cancelSaveVideoDialog.dismiss();
                }
                showPromptDialog();
            } else if (result < 0) {
                this.progressBar.setVisibility(View.GONE);
                this.saveCompleteText.setText(getString(R.string.video_conversion_failure));
                this.isVideoSaveCompleted = false;
                this.isSaveFailed = true;
                // Records in VideoServicePrefs that the save did not succeed.
                VideoServicePrefs.setSaveVideoStatus(this, false);
                setViewsEnabled(this.shareViews, false);
                // The failure dialog is created once with a retry listener and later only
                // re-shown; nothing is shown while the activity is finishing.
                if (!isFinishing()) {
                    ReportLogBuffer.appendLog("showSaveVideoFailedDlg");
                    if (this.mSaveFailDialog == null) {
                        this.mSaveFailDialog = DialogHelper.showSaveFailedDialog(this, result, new RetryClickListener(this));
                    } else if (!this.mSaveFailDialog.isShowing()) {
                        this.mSaveFailDialog.show();
                    }
                }
            }
        }
    }

    @Override
    public final void uploadPendingCrashLog() {
        // null and "" both count as "no crash info". The info is cleared before uploading, so it
        // is not sent again.
        String crashInfo = VideoServicePrefs.getCrashInfo(this);
        if (crashInfo != null && !crashInfo.equals("")) {
            VideoServicePrefs.clearCrashInfo(this);
            uploadCrashLog(crashInfo);
            DebugLog.log("VideoResultActivity", "uploadCrashLog");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The back button gets extra handling only before completion: after a failure it calls
        // removeNativeAd(false), and while saving it asks for confirmation.
        if (!this.isVideoSaveCompleted && view.getId() == R.id.results_page_btn_back) {
            AnalyticsTracker.trackAlert(this, "VideoResultPage", "Return", "BtnBack");
            ReportLogBuffer.appendLog("VideoResultPage:Back");
            if (this.isSaveFailed) {
                removeNativeAd(false);
            } else {
                showCancelDialog();
            }
        }
    }

    private void showCancelDialog() {
        // The dialog is built once and reused; later calls only show it again if it is hidden.
        if (this.cancelSaveVideoDialog != null) {
            if (!this.cancelSaveVideoDialog.isShowing()) {
                this.cancelSaveVideoDialog.show();
            }
            return;
        }
        this.cancelSaveVideoDialog = new Dialog(this);
        // Feature 1 is FEATURE_NO_TITLE. The transparent background lets the layout draw its own
        // frame.
        this.cancelSaveVideoDialog.requestWindowFeature(1);
        this.cancelSaveVideoDialog.setContentView(R.layout.cancel_save_video_dialog);
        this.cancelSaveVideoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.cancelSaveVideoDialog.show();
        Button button = (Button) this.cancelSaveVideoDialog.findViewById(R.id.btn_no);
        AppUtils.applyFont(button, this);
        button.setOnClickListener(new CancelSaveNoClickListener(this));
        button = (Button) this.cancelSaveVideoDialog.findViewById(R.id.btn_yes);
        AppUtils.applyFont(button, this);
        button.setOnClickListener(new CancelSaveYesClickListener(this));
    }

    final boolean initFanBannerAd() {
        return hasPendingSaveVideo();
    }

    /**
     * Messages are silently dropped while serviceMessenger is null, that is, before the connection
     * is established or after unbinding.
     */
    final void sendToService(Message message) {
        if (this.serviceMessenger != null) {
            try {
                this.serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
                DebugLog.log("VideoResultActivity", "Send msg " + message.what + " failed");
            }
        }
    }

    /**
     * The service is started before it is bound, so it keeps running after unbindService. It binds
     * again whenever the messenger is missing, even if a bind is already in progress. Flag 1 is
     * BIND_AUTO_CREATE.
     */
    final void clearAdViews() {
        if (!(this.isServiceBound && this.serviceMessenger != null)) {
            startService(new Intent(this, VideoProcessService.class));
            bindService(new Intent(this, VideoProcessService.class), this.serviceConnection, 1);
            DebugLog.log("VideoResultActivity", "bindService");
            this.isServiceBound = true;
        }
    }

    private void unbindVideoService() {
        if (this.isServiceBound) {
            if (this.serviceMessenger != null) {
                try {
                    // Message 8196 tells the service to drop this reply target before the
                    // connection goes away.
                    Message message = Message.obtain(null, 8196);
                    message.replyTo = this.replyMessenger;
                    this.serviceMessenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            try {
                unbindService(this.serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log("VideoResultActivity", "unBindService Exception:" + e.getMessage());
            }
            DebugLog.log("VideoResultActivity", "unbindService");
            this.isServiceBound = false;
            // Clearing the messenger turns every later sendToService call into a no-op until the
            // service is bound again.
            this.serviceMessenger = null;
        }
    }

    /**
     * 8199 must be sent before unbinding, because unbindVideoService clears serviceMessenger. The
     * service is then killed and stopped.
     */
    final void finishSaving() {
        Message message = Message.obtain();
        message.what = 8199;
        sendToService(message);
        unbindVideoService();
        killVideoProcessService();
        stopService(new Intent(this, VideoProcessService.class));
    }

    private void setViewsEnabled(List<View> list, boolean enabled) {
        for (View view : list) {
            if (view != null) {
                setViewEnabled(view, enabled);
            }
        }
    }

    /**
     * Recurses through view groups, attaching the share touch listener only while enabled. Dimmed
     * text and images use alpha 51, which is 20% of 255; enabled ones use full alpha, and the RGB
     * values are kept.
     */
    private void setViewEnabled(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            if (enabled) {
                view.setOnTouchListener(this.shareTouchListener);
            } else {
                view.setOnTouchListener(null);
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setViewEnabled(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
        if (enabled) {
            if (view instanceof TextView) {
                int currentTextColor = ((TextView) view).getCurrentTextColor();
                ((TextView) view).setTextColor(Color.argb(255, Color.red(currentTextColor), Color.green(currentTextColor), Color.blue(currentTextColor)));
            } else if (view instanceof ImageView) {
                ((ImageView) view).setAlpha(255);
            }
        } else if (view instanceof TextView) {
            int currentTextColor = ((TextView) view).getCurrentTextColor();
            ((TextView) view).setTextColor(Color.argb(51, Color.red(currentTextColor), Color.green(currentTextColor), Color.blue(currentTextColor)));
        } else if (view instanceof ImageView) {
            ((ImageView) view).setAlpha(51);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key 4 is KEYCODE_BACK. While saving it opens the cancel dialog; after success or failure
        // it stops the service and calls removeNativeAd(false). The event is then passed to super
        // in every case.
        if (keyCode == 4) {
            if (!this.isVideoSaveCompleted && !this.isSaveFailed) {
                showCancelDialog();
            } else if (this.isSaveFailed) {
                finishSaving();
                removeNativeAd(false);
            } else if (this.isVideoSaveCompleted) {
                finishSaving();
                removeNativeAd(false);
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clearNewUserFlag runs only once a result is known.
        if (this.saveResult != -100) {
            clearNewUserFlag();
        }
        ActivityTracker.trackActivity((Context) this, getClass().getSimpleName(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.trackActivity((Context) this, getClass().getSimpleName(), false);
    }

    @Override
    public final String getScreenName() {
        return "VideoResultActivity";
    }
}
