/*
 * Decodes the banner icon from the file path in appIcon off the UI thread, stores it in the
 * owner's cachedBitmap, then posts ImageSetTask to the activity's UI thread to show it.
 */
package com.cc.promote;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.cc.promote.model.BannerInfo;

final class ImageLoadTask implements Runnable {
	final BannerPromote owner;
	final BannerInfo bannerInfo;
	final Activity activity;
	final ImageView iconView;

	ImageLoadTask(BannerPromote promote, BannerInfo info, Activity a,
			ImageView icon) {
		owner = promote;
		bannerInfo = info;
		activity = a;
		iconView = icon;
	}

	@Override
	public void run() {
		owner.cachedBitmap = BitmapFactory.decodeFile(bannerInfo.appIcon);
		activity.runOnUiThread(new ImageSetTask(this));
	}
}
