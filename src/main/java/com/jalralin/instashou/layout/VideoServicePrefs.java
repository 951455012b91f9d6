/*
 * Shares the state of a video save through the preferences file "videoservice": the conversion
 * result, crash text, service pid, save status, hardware flag, encoding-finished flag, log flag
 * and encoding parameters. Every call reopens the file in MODE_MULTI_PROCESS, which makes Android
 * reload it when another process has changed it on disk. The clear methods remove keys, so
 * afterwards the matching getters return their defaults.
 */
package com.jalralin.instashou.layout;

import android.content.Context;

public final class VideoServicePrefs {
	private static final String PREFERENCE_NAME = "videoservice";
	private static final String KEY_CLEAR_CONVERT_RESULT = "convertresult";
	private static final String KEY_CLEAR_CRASH_INFO = "crashinfo";
	private static final String KEY_CLEAR_SERVICE_PID = "servicepid";
	private static final String KEY_CLEAR_SAVE_STATUS = "savevideostatus";
	private static final String KEY_CLEAR_SAVE_PARAM_INFO = "saveparaminfo";
	private static final String KEY_IS_SAVING_WITH_HARDWARE = "issavingwithhardware";
	private static final String KEY_FINISHED_ENCODING = "finishedencoding";
  private static final String KEY_COLLECT_LOG = "collectlog";

	public static void clearConvertResult(Context context) {
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).edit().remove(KEY_CLEAR_CONVERT_RESULT).commit();
	}

	public static int getConvertResult(Context context) {
		// Returns -100 while no result is stored, including right after clearConvertResult.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).getInt(KEY_CLEAR_CONVERT_RESULT, -100);
	}

	public static void clearCrashInfo(Context context) {
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).edit().remove(KEY_CLEAR_CRASH_INFO).commit();
	}

	public static String getCrashInfo(Context context) {
		// Returns null while no crash text is stored, for example after clearCrashInfo.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).getString(KEY_CLEAR_CRASH_INFO, null);
	}

	public static void setServicePid(Context context, int pid) {
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).edit().putInt(KEY_CLEAR_SERVICE_PID, pid).commit();
	}

	public static void clearServicePid(Context context) {
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).edit().remove(KEY_CLEAR_SERVICE_PID).commit();
	}

	public static int getServicePid(Context context) {
		// Returns -1 when no pid is stored, for example after clearServicePid.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).getInt(KEY_CLEAR_SERVICE_PID, -1);
	}

  public static void setCollectLog(Context context, boolean collectLog) {
    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).edit().putBoolean(KEY_COLLECT_LOG, collectLog).commit();
  }

	public static void setSaveVideoStatus(Context context, boolean savingflag) {
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).edit().putBoolean(KEY_CLEAR_SAVE_STATUS, savingflag).commit();
	}

	public static void setSavingWithHardware(Context context, boolean flag) {
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).edit().putBoolean(KEY_IS_SAVING_WITH_HARDWARE, flag).commit();
	}

	public static boolean isSavingWithHardware(Context context) {
		// Defaults to true, so a missing key reads as saving with hardware.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).getBoolean(KEY_IS_SAVING_WITH_HARDWARE, true);
	}


	/**
	 * When the key is absent, null is passed to EncodeParams.fromString.
	 * AppPreferences.setVideoTransCodeInfo stores EncodeParams text, but under another key in
	 * another file.
	 */
	public static EncodeParams getSaveParamInfo(Context context) {
		return EncodeParams.fromString(context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).getString(KEY_CLEAR_SAVE_PARAM_INFO, null));
	}

	public static void clearSaveParamInfo(Context context) {
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).edit().remove(KEY_CLEAR_SAVE_PARAM_INFO).commit();
	}
	
	public static boolean isFinishedEncoding(Context context) {
		// Reads false until setFinishedEncoding(context, true) is called.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).getBoolean(KEY_FINISHED_ENCODING, false);
	}
	
	public static void setFinishedEncoding(Context context, boolean flag) {
		// Unlike the other setters here, this one uses apply, so the flag may reach disk, and so
		// become visible to other processes, after the call returns.
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS).edit().putBoolean(KEY_FINISHED_ENCODING, flag).apply();
	}

}
