/*
 * Prepares the source video off the UI thread and reports the outcome to the activity handler as a
 * message with what 4100. It resolves a file path for orgVideoUri, or rebuilds the uri when
 * orgInputFilePath is already set, and labels the source for analytics and preferences. A Google
 * Photos online video with no local path is first copied into the private cloudFile while
 * DownloadProgressRunnable shows progress. It then prepares videoEditView, reads video info into
 * the activity, logs source details and sends the info result as arg1.
 */
package com.jalralin.instashou;

import android.os.Message;

import com.jalralin.instashou.common.VideoEditor;
import com.jalralin.instashou.ga.EventLogger;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.VideoServicePrefs;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.FileUtils;
import com.jalralin.util.PathUtils;

final class VideoInitTask implements Runnable {
    final VideoEditActivity activity;

    VideoInitTask(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String videoUriSource;
        VideoServicePrefs.clearSaveParamInfo(this.activity);
        if (this.activity.orgInputFilePath == null) {
            String filePathFromUri = AppUtils.getPathFromUri(this.activity, this.activity.orgVideoUri);
            if (filePathFromUri != null) {
                videoUriSource = "FileVideoSource";
                this.activity.orgInputFilePath = filePathFromUri;
            } else {
                // The label is GooglePhotosOnlineVideo only for a non-null uri that starts with
                // the Google Photos content provider prefix; a null uri counts as
                // OtherVideoSource.
                videoUriSource = (this.activity.orgVideoUri == null || !this.activity.orgVideoUri.toString().startsWith("content://com.google.android.apps.photos.contentprovider")) ? "OtherVideoSource" : "GooglePhotosOnlineVideo";
            }
        } else {
            // With a path already set, the label comes from AppPreferences.getVideoUriSource
            // instead of being worked out again, and the uri is rebuilt from the path.
            videoUriSource = AppPreferences.getVideoUriSource(this.activity);
            this.activity.orgVideoUri = AppUtils.pathToUri(this.activity.orgInputFilePath);
        }
        AnalyticsTracker.trackFlow(this.activity, "initVideoInfo", videoUriSource, "Start");
        AppPreferences.getPrefs(this.activity).edit().putString("VideoUriSource", videoUriSource).apply();
        // Online Google Photos videos have to be copied to a local file first
        if (videoUriSource.equals("GooglePhotosOnlineVideo") && this.activity.orgInputFilePath == null) {
            AnalyticsTracker.trackFlow(this.activity, "VideoEditActivity", "CopyGoogleOnlineVideo", "Start");
            String cloudFilePath = AppUtils.getPrivateDir(this.activity) + "/cloudFile";
            this.activity.handler.post(new DownloadProgressRunnable(this));
            if (AppUtils.copyUriToFile(InstashotApplication.getAppContext(), this.activity.orgVideoUri, cloudFilePath)) {
                // cancelTimers runs on both success and failure, right after the copy returns.
                this.activity.cancelTimers();
                AnalyticsTracker.trackFlow(this.activity, "VideoEditActivity", "CopyGoogleOnlineVideo", "Success");
                // If the activity was destroyed during the copy, the task returns without updating
                // it or sending any message.
                if (!this.activity.isDestroyed) {
                    this.activity.orgVideoUri = AppUtils.pathToUri(cloudFilePath);
                    this.activity.orgInputFilePath = cloudFilePath;
                } else {
                    return;
                }
            } else {
                this.activity.cancelTimers();
                // On failure the cloudFile is deleted and a 4100 message with arg1 4097 is sent; a
                // destroyed activity gets no message, only a Canceled event.
                if (!this.activity.isDestroyed) {
                    AnalyticsTracker.trackFlow(this.activity, "VideoEditActivity", "CopyGoogleOnlineVideo", "Failed");
                    FileUtils.deleteFile(cloudFilePath);
                    Message message = Message.obtain();
                    message.what = 4100;
                    message.arg1 = 4097;
                    this.activity.handler.sendMessage(message);
                    return;
                }
                AnalyticsTracker.trackFlow(this.activity, "VideoEditActivity", "CopyGoogleOnlineVideo", "Canceled");
                return;
            }
        }
        this.activity.videoEditView.setVideoUri(this.activity.orgVideoUri);
        this.activity.videoEditView.prepareVideo();
        int videoInfo = VideoEditor.getVideoInfo(this.activity.getOrgInputPath(), this.activity.videoInfo);
        if (this.activity.orgInputFilePath != null) {
            EventLogger.logVideoSource(PathUtils.getFileExtension(this.activity.orgInputFilePath), "");
        } else {
            EventLogger.logVideoSource("Unknown", this.activity.orgVideoUri.toString());
        }
        // Duration and codec are logged only when getVideoInfo returned 1, and the codec only when
        // it is non-null.
        if (videoInfo == 1) {
            EventLogger.logVideoDuration(this.activity.videoInfo.getDuration());
            if (this.activity.videoInfo.getVideoCodec() != null) {
                EventLogger.logVideoCodec(this.activity.videoInfo.getVideoCodec());
            }
        }
        Message resultMessage = Message.obtain();
        resultMessage.what = 4100;
        resultMessage.arg1 = videoInfo;
        this.activity.handler.sendMessage(resultMessage);
    }
}
