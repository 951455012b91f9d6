/*
 * Opens the photo picker for a custom background after checking storage. With no SD card a toast
 * is shown; if checkStorage fails nothing happens. On success the optional callback runs, entry
 * into the screen is tracked, and the gallery picker opens.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

import com.jalralin.instashou.R;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.StorageUtils;

final class SelectPhotoListener implements View.OnClickListener {
    final BlurBackgroundFragment fragment;

    SelectPhotoListener(BlurBackgroundFragment blurBackgroundFragment) {
        fragment = blurBackgroundFragment;
    }

    public final void onClick(View v) {
        // The mount check comes first, so its hint wins over any result from checkStorage.
        if(!StorageUtils.isSdCardMounted()) {
            AppUtils.showToast(fragment.activity, fragment.getString(R.string.sd_card_not_mounted_hint));
        } else if(AppUtils.checkStorage(fragment.activity)) {
            // The callback runs before the picker intent is started.
            if (fragment.getSelectPhotoCallback() != null) {
                fragment.getSelectPhotoCallback().onPhotoPickRequested();
            }
            AnalyticsTracker.trackFlowScreen(fragment.activity, fragment.getLogTag() + "/in");
            BlurBackgroundFragment.trackBlurScreen(fragment, true);
            fragment.pickImageFromGallery();
        }
    }
}
