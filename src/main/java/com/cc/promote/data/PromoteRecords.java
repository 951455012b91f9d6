package com.cc.promote.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The promotion library's preferences: the settings DummyActivity writes ("server_url",
 * "image_save_path"), the promotion lists DownloadService stores, and which promoted apps were
 * clicked where. Record types: 0 = exit dialog, 1 = banner, 2 = settings text ad.
 */
public final class PromoteRecords {

	public static final String PREFS_NAME = "cc_promote";
	public static final String KEY_BANNER = "bannerCode";
	public static final String KEY_EXIT_AD = "exitAdCode";
	public static final String KEY_TEXT_AD = "textadCode";

	private PromoteRecords() {
	}

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean hasRecord(Context context, String pkgName, int type) {
		return getPreferences(context).getBoolean(recordKey(pkgName, type), false);
	}

	public static void addRecord(Context context, String pkgName, int type) {
		getPreferences(context).edit().putBoolean(recordKey(pkgName, type), true).commit();
	}

	/** The banner list as a JSON array; "" when there is none. */
	public static String getBannerId(Context context) {
		return getPreferences(context).getString(KEY_BANNER, "");
	}

	/** The exit dialog's app list as a JSON array; "" when there is none. */
	public static String getAdConfig(Context context) {
		return getPreferences(context).getString(KEY_EXIT_AD, "");
	}

	private static String recordKey(String pkgName, int type) {
		return "record_" + type + "_" + pkgName;
	}
}
