/*
 * Handles two buttons of the failed-save dialog and tells them apart by view id. Retry finishes
 * saving, removes the stored saveVideoResult, and relaunches the activity with its own intent
 * marked isRetry. Choose-resolution finishes saving and removes the native ad with true. Any other
 * id does nothing.
 */
package com.jalralin.instashou;

import android.content.Intent;
import android.view.View;

import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.ReportLogBuffer;

final class RetryClickListener implements View.OnClickListener {
    final VideoResultActivity activity;

    RetryClickListener(VideoResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = this.activity.getIntent();
        if (view.getId() == R.id.btn_retry) {
            ReportLogBuffer.appendLog("VideoResultActivity:save_video_failed");
            AnalyticsTracker.trackAlert(this.activity, "VideoResultActivity", "VideoFailedDlg", "BtnRetry");
            this.activity.finishSaving();
            AppPreferences.getPrefs(this.activity).edit().remove("saveVideoResult").apply();
            intent.putExtra("isRetry", true);
            // finish comes before startActivity, which reuses the same intent, now carrying
            // isRetry as true.
            this.activity.finish();
            this.activity.startActivity(intent);
        } else if (view.getId() == R.id.btn_retry_choose) {
            ReportLogBuffer.appendLog("VideoResultActivity:video_failed");
            AnalyticsTracker.trackAlert(this.activity, "VideoResultActivity", "VideoFailedDlg", "BtnChooseResolution");
            this.activity.finishSaving();
            this.activity.removeNativeAd(true);
        }
    }
}
