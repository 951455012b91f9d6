/*
 * Runs when the decoded-frame timer that EncodeTask schedules expires without a frame arriving. It
 * clears the shared timer and sets the task's cancelled flag so the frame loop stops, then logs
 * and posts message 8208 with arg1 5383 to any handler.
 */
package com.jalralin.instashou.encode;

import android.os.Message;

import com.jalralin.instashou.layout.CodecErrors;
import com.jalralin.util.DebugLog;

import java.util.TimerTask;

final class DecodeTimeoutTask extends TimerTask {

    final EncodeTask task;

    DecodeTimeoutTask(EncodeTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.decodeTestTimer = null;
        task.cancelled.set(true);

        String error = CodecErrors.describe(5383);
        DebugLog.i("EncodeTask", error);

        if (task.handler != null) {
            Message message = Message.obtain(task.handler, 8208);
            message.arg1 = 5383;
            task.handler.sendMessage(message);
        }
    }
}
