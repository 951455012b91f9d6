/*
 * Builds and shows one promotion banner from a JSON list of apps. showBanner asks pickBanner for a
 * random app that is neither installed nor already clicked, inflates the banner layout sized to
 * the screen and fills its texts. It then loads the icon through ImageLoadTask and ImageSetTask
 * and attaches a BannerClickListener. The decoded icon stays in cachedBitmap, shared with those
 * tasks, until recycleBitmap releases it.
 */
package com.cc.promote;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cc.promote.data.PromoteRecords;
import com.cc.promote.model.BannerInfo;
import com.cc.promote.util.InstalledAppChecker;
import com.cc.promote.util.PromoteReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BannerPromote {
	
	public interface BannerListener {
		void onBannerClicked(BannerInfo banner);
	}
	
	
	/**
	 * Collects entries whose package is not installed and has no kind-1 record, reading missing
	 * fields as empty strings, and returns one at random, or null when none qualify. A JSON error
	 * stops parsing but keeps the entries collected so far. With three entries of which one is
	 * installed, each of the other two is returned with equal chance.
	 */
	private static BannerInfo pickBanner(Context context, String json) {
		List<BannerInfo> list = new ArrayList<BannerInfo>();

		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String pkgname = object.optString("package", "");
				if (!InstalledAppChecker.getInstance().isInstalled(context, pkgname)&& !PromoteRecords.hasRecord(context, pkgname, 1)) {
					BannerInfo banner = new BannerInfo();
					banner.packageName = pkgname;
					banner.marketUrl = object.optString("market_url", "");
					banner.appName = object.optString("app_name", "");
					banner.description = object.optString("app_des", "");
					banner.appIcon = object.optString("app_icon", "");
					banner.action = object.optString("action", "");
					list.add(banner);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return (list.size() > 0) ? list.get(new Random().nextInt(list.size()))
				: null;
	}

	/**
	 * Set through setListener and read by BannerClickListener; clicks are reported only while it
	 * is non-null.
	 */
	BannerListener listener;
	/**
	 * Written by ImageLoadTask on its worker thread and read by ImageSetTask on the UI thread.
	 */
	Bitmap cachedBitmap = null;
	
	public void setListener(BannerListener listener) {
		this.listener = listener;
	}
	
	public void showBanner(final Activity activity, final String json, final ViewGroup container) {
		if (container == null) {
			return;
		}
		// An empty list shows nothing; any exception while building the view is printed and no
		// banner is added.
		if (json.equals("")) {
			return;
		}

		try {
			final BannerInfo banner = pickBanner(activity, json);
			if (banner != null) {
				final View bannerView = LayoutInflater.from(activity).inflate(
						PromoteResources.LayoutRes.bannerLayout, null);
				final int size;
				int screenSize = activity.getResources().getConfiguration().screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK;
				boolean isLargeScreen = (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
						|| (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
				// Banner height is 90 dp on large and extra-large screens and 50 dp otherwise,
				// converted to pixels with +0.5 for rounding: at density 1.5, 50 * 1.5 + 0.5 =
				// 75.5, truncated to 75 px.
				if (isLargeScreen) {
					size = (int) (90 * activity.getResources()
							.getDisplayMetrics().density + 0.5f);
				} else {
					size = (int) (50 * activity.getResources()
							.getDisplayMetrics().density + 0.5f);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, size);
				bannerView.setLayoutParams(params);
				ImageView icon = (ImageView) bannerView
						.findViewById(PromoteResources.IdRes.bannerIcon);
				// The cast requires the icon's parent in the layout to be a RelativeLayout; the
				// icon is made square at the banner height.
				RelativeLayout.LayoutParams iparams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
				iparams.height = size;
				iparams.width = size;
				icon.setLayoutParams(iparams);
				TextView title = (TextView) bannerView
						.findViewById(PromoteResources.IdRes.bannerTitle);
				if (banner.appName.equals("")) {
					title.setVisibility(View.GONE);
				} else {
					title.setText(Html.fromHtml(banner.appName));
				}
				TextView description = (TextView) bannerView
						.findViewById(PromoteResources.IdRes.bannerDescription);
				if (banner.description.equals("")) {
					description.setVisibility(View.GONE);
				} else {
					description.setText(Html.fromHtml(banner.description));
				}
				TextView action = (TextView) bannerView
						.findViewById(PromoteResources.IdRes.bannerAction);
				action.setText(banner.action);

				new Thread(new ImageLoadTask(this, banner, activity, icon)).start();
				

				container.addView(bannerView);
				bannerView.setOnClickListener(new BannerClickListener(this, banner, activity));
				PromoteReporter.getInstance().reportShow(activity, banner.packageName, "banner推广");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void recycleBitmap(){
		if (cachedBitmap!=null&&!cachedBitmap.isRecycled()){
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}
}
