/*
 * Handles clicks in the tags dialog by the clicked view's id. The copy-share button and the tags
 * layout both record a ShareInstagram event labelled with the media type, then share mediaFilePath
 * to Instagram. The history button instead opens HistoryTagAcitivity for a result. Ids other than
 * these three do nothing.
 */
package com.jalralin.instashou;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;

/**
 * Handles clicks in the tags dialog:
 * 1. share the media file to Instagram;
 * 2. open the tag history.
 */
final class TagsClickListener implements View.OnClickListener {
    /**
     * the global context related global entry.
     */
    final ResultPageActivity activity;

    /**
     * Constructor impl
     * @param activity the global entry, {@link #activity}
     */
    TagsClickListener(final ResultPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        if (view.getId() == R.id.tags_dlg_copyshare_btn) {
            // Whether or not this is a saved mp4 video, the same event and share call are made;
            // for example, a JPEG is tracked as "copytags/image/jpeg".
            if (TextUtils.equals(activity.mediaMimeType, "video/mp4")
                    && activity.isVideoSaveCompleted) {
                AnalyticsTracker.trackEventByRegion(activity,
                        activity.getScreenName(), "ShareInstagram", "copytags/" + activity.mediaMimeType);
                AppUtils.shareToInstagram(activity, activity.mediaFilePath, activity.mediaMimeType);
            } else {
                AnalyticsTracker.trackEventByRegion(activity,
                        activity.getScreenName(), "ShareInstagram", "copytags/" + activity.mediaMimeType);
                AppUtils.shareToInstagram(activity, activity.mediaFilePath, activity.mediaMimeType);
            }
            // This second event is sent after shareToInstagram returns, marking that the share call
            // came back.
            AnalyticsTracker.trackEventByRegion(activity,
                    activity.getScreenName(), "ShareInstagram", "copytagsWithReturned");
        } else if (view.getId() == R.id.tags_dlg_history_btn) {
            // The screen is tracked before the launch, so it is recorded even if starting the
            // activity throws.
            ScreenTracker.trackScreen("Instagram-historytags");
            try {
                Intent intent = new Intent();
                intent.setClass(activity, HistoryTagAcitivity.class);
                // 12288 is the request code that the activity's onActivityResult receives when the
                // history screen returns.
                activity.startActivityForResult(intent, 12288);
            } catch (Exception exception) {
                // A failed launch is only printed, and the dialog stays as it was.
                exception.printStackTrace();
            }
        } else if (view.getId() == R.id.tags_layout) {
            // This matches the copy-share button, except that no "copytagsWithReturned" event
            // follows.
            if (TextUtils.equals(activity.mediaMimeType, "video/mp4")
                    && activity.isVideoSaveCompleted) {
                AnalyticsTracker.trackEventByRegion(activity,
                        activity.getScreenName(), "ShareInstagram", "copytags/" + activity.mediaMimeType);
                AppUtils.shareToInstagram(activity, activity.mediaFilePath, activity.mediaMimeType);
            } else {
                AnalyticsTracker.trackEventByRegion(activity,
                        activity.getScreenName(), "ShareInstagram", "copytags/" + activity.mediaMimeType);
                AppUtils.shareToInstagram(activity, activity.mediaFilePath, activity.mediaMimeType);
            }
        }
    }
}
