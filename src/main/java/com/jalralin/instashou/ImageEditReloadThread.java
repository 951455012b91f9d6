/*
 * Reloads the grid container on its own thread and reports the outcome to the activity handler as
 * message 2. arg1 is 0 on success and 513 on failure.
 */
package com.jalralin.instashou;

import android.os.Message;

final class ImageEditReloadThread extends Thread {

    final ImageEditActivity activity;

    ImageEditReloadThread(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean reloaded = activity.mGridContainerItem.reload();
        int ret = reloaded ? 0 : 513;
        Message message = Message.obtain();
        message.what = 2;
        message.arg1 = ret;
        activity.handler.sendMessage(message);
    }
}
