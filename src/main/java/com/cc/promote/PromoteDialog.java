/*
 * Shows a dialog promoting one app chosen at random from a JSON list. The three-argument
 * constructor stores the context and list and calls pickApp, which keeps only apps that are not
 * installed and have no kind-0 record. onCreateView then fills the inflated layout from the chosen
 * AppInfo. Tapping install notifies the listener, opens the app's market URL, reports the click
 * and stores a kind-0 record; tapping close notifies the listener. Either tap dismisses the
 * dialog, and show reports the display.
 */
package com.cc.promote;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.promote.data.PromoteRecords;
import com.cc.promote.model.AppInfo;
import com.cc.promote.util.InstalledAppChecker;
import com.cc.promote.util.PromoteReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromoteDialog extends DialogFragment implements View.OnClickListener {

	public interface PromoteDialogListener {
		void onClose();

		void onInstallClicked(String pkgName);
	}
	
	private String appsJson;
	private AppInfo selectedApp;
    /**
     * 0 selects dialogLayoutAlt and 1 selects dialogLayout; the constructor sets 0.
     */
    private int layoutMode;
	private Context context;

	private PromoteDialogListener listener;
	private ImageView iconView;
	private LinearLayout starsLayout, installButton;
	private TextView nameView, downloadView, descriptionView, closeButton;
	
	/**
	 * With this constructor no context or list is set and no app is picked, so hasAd returns
	 * false.
	 */
	public PromoteDialog() {
	}

	public PromoteDialog(Context context, String json,
			PromoteDialogListener listener) {
		this.context = context;
		layoutMode = 0;
		appsJson = json;
		pickApp();
		this.listener = listener;
	}

	/**
	 * Returns true only when an app was chosen on this call; when none qualify, selectedApp keeps
	 * whatever it held before. An entry missing any field read below is skipped alone, because
	 * each entry has its own try.
	 */
	public boolean pickApp() {//挑选一个app
		boolean have = false;
		List<AppInfo> availableApps = new ArrayList<AppInfo>();

		JSONArray array = null;
		// "" means no list has been stored yet.
		try {
			array = "".equals(appsJson) ? null : new JSONArray(appsJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject object = array.getJSONObject(i);
					String pkgname = object.getString("package");
					if (!InstalledAppChecker.getInstance().isInstalled(context, pkgname)&& !PromoteRecords.hasRecord(context, pkgname, 0)){
						AppInfo app = new AppInfo();
						app.packageName = pkgname;
						app.appName = object.getString("app_name");
						app.appIcon = object.getString("app_icon");
						app.download = object.getString("download");
						app.rate = object.getInt("rate");
						// The description field holds a JSON array of texts, one of which is kept
						// at random.
						app.description = pickRandomDescription(object.getString("description"));
						app.marketUrl = object.getString("market_url");
						availableApps.add(app);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			int total = availableApps.size();
			if (total > 0) {
				int rand = new Random().nextInt(total);
				selectedApp = availableApps.get(rand);
				if (selectedApp != null) {
					have = true;
				}
			}
		}
		return have;
	}

	public boolean hasAd() {
		return selectedApp != null;
	}

	/**
	 * Returns one random element of the array, or an empty string when the text is not a JSON
	 * array. An empty array makes nextInt throw IllegalArgumentException, which is not caught
	 * here, so pickApp skips that entry.
	 */
	private static String pickRandomDescription(String json) {
		String description = "";
		try {
			JSONArray array = new JSONArray(json);
			int index = new Random().nextInt(array.length());
			description = array.getString(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return description;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View dialogLayout = layoutMode == 1 ? layoutInflater.inflate(PromoteResources.LayoutRes.dialogLayout, container)
				: layoutInflater.inflate(PromoteResources.LayoutRes.dialogLayoutAlt, container);
		iconView = (ImageView) dialogLayout.findViewById(PromoteResources.IdRes.dialogIcon);
		nameView = (TextView) dialogLayout.findViewById(PromoteResources.IdRes.dialogName);
		downloadView = (TextView) dialogLayout
				.findViewById(PromoteResources.IdRes.dialogDownload);
		descriptionView = (TextView) dialogLayout
				.findViewById(PromoteResources.IdRes.dialogDescription);
		closeButton = (TextView) dialogLayout.findViewById(PromoteResources.IdRes.dialogClose);
		installButton = (LinearLayout) dialogLayout
				.findViewById(PromoteResources.IdRes.dialogInstall);
		starsLayout = (LinearLayout) dialogLayout
				.findViewById(PromoteResources.IdRes.dialogStars);
		// A null view or a null selectedApp throws here and stops filling the remaining views, but
		// the window setup below still runs.
		try {
			installButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
			nameView.setText(selectedApp.appName);
			downloadView.setText(selectedApp.download+" "+this.getString(PromoteResources.StringRes.rateText));
			descriptionView.setText(selectedApp.description);
			Uri imageUri = Uri.fromFile(new File(selectedApp.appIcon));
			iconView.setImageURI(imageUri);

			// The rate counts half stars: rate 7 gives 7 / 2 = 3 full stars and, since 7 is odd,
			// one half star.
			int fullStar = selectedApp.rate / 2;
			for (int i = 0; i < fullStar; i++) {// 全星
				ImageView star = new ImageView(getActivity());
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				star.setLayoutParams(params);
				star.setImageResource(PromoteResources.DrawableRes.starDrawable);
				starsLayout.addView(star);
			}
			if (selectedApp.rate % 2 != 0) {// 半星
				ImageView star = new ImageView(getActivity());
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				star.setLayoutParams(params);
				star.setImageResource(PromoteResources.DrawableRes.halfStarDrawable);
				starsLayout.addView(star);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		getDialog().getWindow().setBackgroundDrawableResource(PromoteResources.WindowRes.windowBackground);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialogLayout;
	}

	/**
	 * Any exception thrown by dismiss is printed and dropped.
	 */
	private void dismissSafely() {
		try {
			dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == PromoteResources.IdRes.dialogInstall) {// 下载
			// The listener is told before the market is opened, and the click is reported and
			// recorded only when an app was selected; the dialog is dismissed either way.
			if (selectedApp != null) {
				if (listener != null) {
					listener.onInstallClicked(selectedApp.packageName);
				}
				// Tries the market URL in the com.android.vending app first; if starting it
				// throws, for example when no activity in that package handles it, the same URL is
				// opened with any app that can view it.
				try {
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse(selectedApp.marketUrl)); 				
				intent.setPackage("com.android.vending"); 
				startActivity(intent); 
				}catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					intent.setData(Uri.parse(selectedApp.marketUrl)); 
					startActivity(intent); 
				}
				PromoteReporter.getInstance().reportClick(context, selectedApp.packageName, "退出推广");
				// Kind-0 records make pickApp skip this package in later dialogs.
				PromoteRecords.addRecord(context, selectedApp.packageName, 0);
			}
			dismissSafely();
		} else if (id == PromoteResources.IdRes.dialogClose) {
			if (listener != null) {
				listener.onClose();
			}
			dismissSafely();
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);

		try {
			if (context != null && selectedApp != null) {
				PromoteReporter.getInstance().reportShow(context, selectedApp.packageName, "退出推广");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
