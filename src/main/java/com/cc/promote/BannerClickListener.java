/*
 * Handles a tap on a shown banner: tells the owner's listener which banner was tapped, then
 * reports the click and stores a kind-1 record so pickBanner skips that package later.
 */
package com.cc.promote;

import android.app.Activity;
import android.view.View;

import com.cc.promote.data.PromoteRecords;
import com.cc.promote.model.BannerInfo;
import com.cc.promote.util.PromoteReporter;

final class BannerClickListener implements View.OnClickListener {
	final BannerPromote owner;
	final BannerInfo bannerInfo;
	final Activity activity;

	BannerClickListener(BannerPromote promote, BannerInfo info, Activity a) {
		owner = promote;
		bannerInfo = info;
		activity = a;
	}

	@Override
	public void onClick(View v) {
		// Reporting and recording run only when a listener is set; without one a tap does nothing.
		if (owner.listener != null) {
			owner.listener.onBannerClicked(bannerInfo);
			if (bannerInfo != null) {
				PromoteReporter.getInstance().reportClick(activity, bannerInfo.packageName, "banner推广");
				PromoteRecords.addRecord(activity, bannerInfo.packageName, 1);
			}
		}
	}
}
