/*
 * Stores two values in the private preferences file "videoserviceonly": the last progress and
 * whether an ffmpeg mux start was sent. Each call opens the file again, and both setters commit
 * synchronously.
 */
package com.jalralin.instashou.layout;

import android.content.Context;

public final class VideoServiceOnlyPrefs {
  private static final String PREFERENCE_NAME = "videoserviceonly";
  private static final String KEY_LAST_PROGRESS = "lastprogress";
  private static final String KEY_FFMPEG_MUX_START_SENT = "ffmpegmuxstartsent";

  public static void setLastProgress(Context context, int progress) {
    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_LAST_PROGRESS, progress).commit();
  }

  public static int getLastProgress(Context context) {
    // Returns -1 while no progress is stored, which keeps that case apart from a stored 0.
    return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(KEY_LAST_PROGRESS, -1);
  }

  public static void setFfmpegMuxStartSent(Context context, boolean flag) {
    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_FFMPEG_MUX_START_SENT, flag).commit();
  }

  public static boolean isFfmpegMuxStartSent(Context context) {
    return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_FFMPEG_MUX_START_SENT, false);
  }
}
