/*
 * Saves the image on its own thread, reloads the container if the save fails, records the result,
 * and sends message 1 to the activity handler with saveImage's return code in arg1.
 */
package com.jalralin.instashou;

import android.os.Message;

import com.jalralin.util.AnalyticsTracker;

final class ImageEditSaveThread extends Thread {

    final ImageEditActivity activity;

    ImageEditSaveThread(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int ret = activity.saveImage();
        // Any non-zero code counts as a failure.
        if (ret != 0) {
            activity.mGridContainerItem.reload();
            AnalyticsTracker.trackAlert(activity, "ImageEdit", "Save", "Result/Failed");
        } else {
            AnalyticsTracker.trackAlert(activity, "ImageEdit", "Save", "Result/Success");
        }

        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = ret;
        activity.handler.sendMessage(message);
    }
}
