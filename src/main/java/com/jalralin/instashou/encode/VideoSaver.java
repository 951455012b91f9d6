package com.jalralin.instashou.encode;

import android.os.Handler;

import com.jalralin.instashou.layout.EncodeParams;
import com.jalralin.instashou.service.VideoSaveListener;
import com.jalralin.util.DebugLog;

/**
 * Front of the hardware save: runs one EncodeTask over the params, with the service's handler for
 * its messages and the listener for progress and result.
 */
public class VideoSaver {

    private Handler handler;
    private EncodeParams params;
    private VideoSaveListener listener;
    private EncodeTask task;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setParams(EncodeParams params) {
        this.params = params;
    }

    public void setListener(VideoSaveListener listener) {
        this.listener = listener;
    }

    public void start() {
        DebugLog.i("VideoSaver", "start");
        task = new EncodeTask(listener.getContext(), listener);
        task.setHandler(handler);
        task.execute(params);
    }

    /**
     * Stops the running encode; its result still reaches the listener, as 5120.
     */
    public void release() {
        if (task != null) {
            task.forceRelease();
            task = null;
        }
    }
}
