/*
 * Acts on the first frame the decoder surface delivers after EncodeTask arms its decode-test
 * timer. It cancels and clears that timer so the timeout task cannot fire, then posts message 8201
 * to any handler; later frames find the timer cleared and do nothing.
 */
package com.jalralin.instashou.encode;

import android.graphics.SurfaceTexture;
import android.os.Message;

import com.jalralin.util.DebugLog;

final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

    final EncodeTask task;

    FrameAvailableListener(EncodeTask task) {
        this.task = task;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (task.decodeTestTimer != null) {
            task.decodeTestTimer.cancel();
            task.decodeTestTimer = null;

            if (task.handler != null) {
                DebugLog.i("EncodeTask", "FrameAvailableCalled");
                Message message = Message.obtain(task.handler, 8201);
                task.handler.sendMessage(message);
            }
        }
    }
}
