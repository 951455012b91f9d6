/*
 * Connects VideoResultActivity to the video processing service through Messengers. On connect it
 * stores the service messenger, registers a reply messenger built on resultHandler, and reloads
 * the save result. If a save is pending and transCodeInfo is set, it also sends the job, records
 * the start time and reloads again. On disconnect it may post a message to resultHandler, drops
 * the messenger, unbinds, and clears ad views when initFanBannerAd returns true.
 */
package com.jalralin.instashou;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.util.DebugLog;

final class VideoProcessServiceConnection implements ServiceConnection {
    final VideoResultActivity activity;

    VideoProcessServiceConnection(VideoResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        DebugLog.i("VideoResultActivity", "VideoProcessService connected");
        this.activity.serviceMessenger = new Messenger(iBinder);
        // The reply messenger is created once and reused on later connects, so replies keep
        // reaching the same handler.
        if (this.activity.replyMessenger == null) {
            this.activity.replyMessenger = new Messenger(this.activity.resultHandler);
        }
        Message registerMessage = Message.obtain(null, 8195);
        registerMessage.replyTo = this.activity.replyMessenger;
        // arg1 is 1 when isFreshLaunch is set and 0 otherwise; arg2 is 1 only when DebugLog is
        // enabled.
        registerMessage.arg1 = this.activity.isFreshLaunch ? 1 : 0;
        Log.e("mIsNewClient", "mIsNewClient" + registerMessage.arg1);
        registerMessage.arg2 = DebugLog.isEnabled() ? 1 : 0;
        this.activity.sendToService(registerMessage);
        this.activity.loadSaveResult();
        // transCodeInfo is cleared after sending, so a later connect cannot send the same job
        // again.
        if (this.activity.transCodeInfo != null && this.activity.isSavePending) {
            Message startMessage = Message.obtain(null, 8193);
            startMessage.setData(this.activity.transCodeInfo.toBundle());
            this.activity.sendToService(startMessage);
            this.activity.transCodeInfo = null;
            DebugLog.i("", "onServiceConnected mVideoProcessInfo=" + this.activity.transCodeInfo);
            this.activity.saveStartTime = System.currentTimeMillis();
            // commit writes the start time synchronously, before loadSaveResult reads it back.
            AppPreferences.getPrefs(this.activity).edit().putLong("VideoStartSaveTime", this.activity.saveStartTime).commit();
            this.activity.loadSaveResult();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Message 12291 with arg1 -1 is posted only while the progress bar is shown, the save was
        // not canceled and initFanBannerAd returns false.
        if (this.activity.progressBar != null && this.activity.progressBar.isShown() && !this.activity.isCanceled && !this.activity.initFanBannerAd()) {
            Message message = Message.obtain();
            message.what = 12291;
            message.arg1 = -1;
            this.activity.resultHandler.sendMessage(message);
        }
        this.activity.serviceMessenger = null;
        DebugLog.i("VideoResultActivity", "VideoProcessService disconnected");
        // isServiceBound makes unbindService run only while a binding is recorded.
        if (this.activity.isServiceBound) {
            this.activity.unbindService(this);
            this.activity.isServiceBound = false;
        }
        if (this.activity.initFanBannerAd()) {
            this.activity.clearAdViews();
        }
    }
}
