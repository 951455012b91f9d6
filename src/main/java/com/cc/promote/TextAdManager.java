/*
 * Keeps one process-wide text ad. getInstance builds the single instance on first use from the
 * textadCode JSON stored in the promote preferences, picks a random ad whose package is neither
 * installed nor recorded with kind 2, and reports its display once. reset clears the instance so
 * the next getInstance reads the preference again.
 */
package com.cc.promote;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cc.promote.data.PromoteRecords;
import com.cc.promote.model.PromoteInfo;
import com.cc.promote.util.InstalledAppChecker;
import com.cc.promote.util.PromoteReporter;

public final class TextAdManager {

	public static synchronized TextAdManager getInstance(Context context) {
		if (instance == null) {
			instance = new TextAdManager();
			String code = PromoteRecords.getPreferences(context).getString("textadCode", "");
			// An empty or [] preference leaves ad null; an entry missing marketurl, package or
			// ad_name throws and abandons the whole list, also leaving ad null.
			if (!code.equals("") && !code.equals("[]")) {
				try {
					JSONArray array = new JSONArray(code);
					ArrayList<PromoteInfo> promoteInfos = new ArrayList<PromoteInfo>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						PromoteInfo promoteInfo = new PromoteInfo();
						promoteInfo.marketUrl = object.getString("marketurl");
						promoteInfo.packageName = object.getString("package");
						promoteInfo.adName = object.getString("ad_name");
						promoteInfos.add(promoteInfo);
					}

					instance.ad = pickAvailableAd(context, promoteInfos);

					if (instance.ad != null) {
						PromoteReporter.getInstance().reportShow(context, instance.ad.packageName,
								"banner推广");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return instance;
	}

	/**
	 * Draws at random and removes each unavailable pick from the given list until one passes or
	 * the list is empty; with A installed and B available, drawing A removes it and the next draw
	 * must return B.
	 */
	private static PromoteInfo pickAvailableAd(Context context,
			ArrayList<PromoteInfo> promoteInfos) {
		PromoteInfo ad = null;
		int total = promoteInfos.size();
		while (total > 0) {
			int rand = new Random().nextInt(total);
			ad = promoteInfos.get(rand);
			if (InstalledAppChecker.getInstance().isInstalled(context, ad.packageName)
					|| PromoteRecords.hasRecord(context, ad.packageName, 2)) {
				promoteInfos.remove(rand);
				ad = null;
			} else {
				break;
			}
			total = promoteInfos.size();
		}

		return ad;
	}

	public static TextAdManager instance;

	/**
	 * Drops the cached text ad, so the next getInstance reads textadCode again.
	 */
	public static synchronized void reset(Context context) {
		instance = null;
	}

	private PromoteInfo ad;

	public PromoteInfo getAd() {
		return ad;
	}
}
