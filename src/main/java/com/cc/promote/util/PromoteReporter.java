package com.cc.promote.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cc.promote.data.PromoteRecords;

/**
 * Counts how often each promoted app is shown and clicked, per placement, in the promotion
 * preferences. Both counts are static; getInstance() is kept for the callers that go through it.
 */
public final class PromoteReporter {

	private static final PromoteReporter instance = new PromoteReporter();

	private PromoteReporter() {
	}

	public static PromoteReporter getInstance() {
		return instance;
	}

	public static void reportShow(Context context, String pkgName, String placement) {
		count(context, "show_" + placement + "_" + pkgName);
	}

	public static void reportClick(Context context, String pkgName, String placement) {
		count(context, "click_" + placement + "_" + pkgName);
	}

	private static synchronized void count(Context context, String key) {
		if (context == null) {
			return;
		}
		SharedPreferences prefs = PromoteRecords.getPreferences(context);
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
	}
}
