package com.jalralin.instashou.service;

import android.content.Context;
import android.os.Message;

import com.jalralin.instashou.encode.EncodeListener;
import com.jalralin.util.DebugLog;

/**
 * Turns a hardware save's progress and result into the service handler's messages: what 1 with
 * the percent in arg2; what 3 with arg1 1 for success or minus the error code; what 8208 when the
 * hardware cannot do this save at all, so the service goes on in software.
 */
public class VideoSaveListener implements EncodeListener {

    private final VideoProcessService service;

    public VideoSaveListener(VideoProcessService service) {
        this.service = service;
    }

    public Context getContext() {
        return service;
    }

    @Override
    public void onStart() {
        DebugLog.log("VideoSaveListener", "HW save started");
    }

    @Override
    public void onProgress(int progress) {
        Message message = Message.obtain(service.messageHandler, 1);
        message.arg1 = 1;
        message.arg2 = progress;
        service.messageHandler.sendMessage(message);
    }

    @Override
    public void onFinish(int result) {
        DebugLog.log("VideoSaveListener", "HW save result=" + result);
        Message message;
        switch (result) {
            case 0:
                message = Message.obtain(service.messageHandler, 3);
                message.arg1 = 1;
                break;
            // Released by the service (cancel, kill or fallback), or timed out after the timeout
            // task already sent 8208: the service has moved on.
            case 5120:
            case 5383:
                return;
            // No encoder for this size, engine start failed, or source or params it can't take.
            case 5122:
            case 5385:
            case 5890:
                message = Message.obtain(service.messageHandler, 8208);
                message.arg1 = result;
                break;
            default:
                message = Message.obtain(service.messageHandler, 3);
                message.arg1 = -result;
                break;
        }
        service.messageHandler.sendMessage(message);
    }
}
