/*
 * Stores the app's settings and counters in one private SharedPreferences file, opened through
 * getPrefs, with a typed getter or setter for each key. Each getter supplies its own default for a
 * missing key, so a fresh install reads those defaults. Most setters use commit, which writes to
 * disk before returning, but three use apply, which returns at once and writes later. List values
 * are kept as one string: tags and music go through SerializeUtils, and emojis are read back by
 * splitting on '#'. getSavePath also creates a fallback folder on external storage when neither
 * the stored folder nor the default folder exists.
 */
package com.jalralin.instashou.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.jalralin.util.FileUtils;
import com.jalralin.util.DebugLog;
import com.jalralin.util.SerializeUtils;
import com.jalralin.instashou.InstashotApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Has only static methods, and every call opens the preferences again through getPrefs instead of
 * holding a handle.
 */
public final class AppPreferences {

  /**
   * Opens the file "instashot" in private mode, which every method below shares. Only a
   * NullPointerException from the given context triggers the fallback to the application context,
   * and other exceptions from the first call reach the caller.
   */
  public static SharedPreferences getPrefs(Context context) {
    SharedPreferences prefs = null;
    try{
      prefs = context.getSharedPreferences("instashot", Context.MODE_PRIVATE);
    }catch (NullPointerException e){
      e.printStackTrace();
      // Fall back to the application context; this may still yield null
      try {
        prefs = InstashotApplication.getAppContext().getSharedPreferences("instashot", Context.MODE_PRIVATE);
      } catch (Exception exception) {
        exception.printStackTrace();
        prefs = null;
      }
      // This is logged only on the fallback path, when the application context failed as well, and
      // the null is still returned.
      if(prefs == null){
        DebugLog.log("PreferenceException","getSharedPreferences return null,"+context);
      }
    }
    return prefs;
  }

  public static int getSharedCount(Context context) {
    return getPrefs(context).getInt("SharedCount", 0);
  }

  public static void setSharedCount(Context context, int count) {
    // commit writes synchronously and returns whether it succeeded, but this setter and the others
    // that call commit ignore that result.
    getPrefs(context).edit().putInt("SharedCount", count).commit();
  }

  public static boolean isRated(Context context) {
    return getPrefs(context).getBoolean("isRated", false);
  }

  public static void setRated(Context context) {
    getPrefs(context).edit().putBoolean("isRated", true).commit();
  }

  /**
   * Counts the saves made while not rated; the rate prompt shows from 3 on. The key's name is
   * what is stored on disk.
   */
  public static int getRateCount(Context context) {
    return getPrefs(context).getInt("getRateCount", 0);
  }

  public static void setRateCount(Context context, int count) {
    getPrefs(context).edit().putInt("getRateCount", count).commit();
  }

  /**
   * How many times the rate prompt has been shown. After the first, dismissing the prompt only
   * starts the count of saves again; after the second it turns the prompt off.
   */
  public static int getRatePromptCount(Context context) {
    return getPrefs(context).getInt("RatePromptCount", 0);
  }

  public static void setRatePromptCount(Context context, int count) {
    getPrefs(context).edit().putInt("RatePromptCount", count).commit();
  }

  /**
   * The rate dialog's listeners read the prompt count under this name.
   */
  public static int getRateMode(Context context) {
    return getRatePromptCount(context);
  }

  /**
   * The rate dialog's listeners turn the prompt off under this name.
   */
  public static void disableRateDialog(Context context) {
    setRated(context);
  }

  public static void setVideoTestResult(Context context, int result) {
    getPrefs(context).edit().putInt("videoTestResult", result).commit();
  }

  /**
   * Returns an empty string while no uuid is stored, and no method in this class writes one.
   */
  public static String getUuid(Context context) {
    return getPrefs(context).getString("uuid", "");
  }

  public static boolean isDebugMode(Context context) {
    return getPrefs(context).getBoolean("debugMode", false);
  }

  public static boolean isLogCollection(Context context) {
    return getPrefs(context).getBoolean("logCollection", false);
  }

  public static void setLogCollection(Context context, boolean logCollection) {
    getPrefs(context).edit().putBoolean("logCollection", logCollection).commit();
  }

  /**
   * Returns -1 while the key is absent.
   */
  public static int getLanguage(Context context) {
    return getPrefs(context).getInt("language", -1);
  }

  /**
   * Chooses the output folder in three steps. First it tries a stored savePath that still exists
   * on disk, then the "instashot" folder under external storage if that exists, and then the
   * "inshot" folder there, creating it if it is missing. For example, if savePath points at a
   * deleted folder and there is no "instashot" folder, the result is the external storage path
   * plus "/inshot".
   */
  public static String getSavePath(final Context context) {
    String s = null;
    SharedPreferences prefs = getPrefs(context);
    // A stale stored path is skipped but stays in place, so it is checked again on every call.
    if (prefs.contains("savePath")) {
      s = prefs.getString("savePath", null);
      if (FileUtils.exists(s)) {
        return s;
      }
    }
    // If the "instashot" folder exists it is returned as it is, and this method never creates it.
    s = Environment.getExternalStorageDirectory().getAbsolutePath() + "/instashot";
    if (!FileUtils.exists(s)) {
      s = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inshot";
      File dir = new File(s);
      if (dir.exists()) {
        // A plain file with the folder's name would make mkdirs fail, so that file is deleted
        // first.
        if (!dir.isDirectory()) {
          dir.delete();
        }
      }
      // Retry once if the first attempt to create the folder failed
      if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
        // Reached only when the first mkdirs failed and no folder appeared anyway. The retry's
        // result is not checked, so the path is returned even if the folder is still missing.
        dir.mkdirs();
      }
    }
    return s;
  }

  public static int getVideoCodec(Context context) {
    // Returns -1 while no codec id has been stored.
    return getPrefs(context).getInt("video_codec", -1);
  }

  public static void setVideoCodec(Context context, int id) {
    getPrefs(context).edit().putInt("video_codec", id).commit();
  }

  public static String getGpuModel(Context context) {
    return getPrefs(context).getString("gpuModel", "");
  }

  /**
   * The image and video blur levels both default to 2 until they are set.
   */
  public static int getImageBgBlurLevel(Context context) {
    return getPrefs(context).getInt("imageBgBlurLevel", 2);
  }

  public static void setImageBgBlurLevel(Context context, int level) {
    getPrefs(context).edit().putInt("imageBgBlurLevel", level).commit();
  }

  public static int getVideoBgBlurLevel(Context context) {
    return getPrefs(context).getInt("videoBgBlurLevel", 2);
  }

  public static void setVideoBgBlurLevel(Context context, int level) {
    getPrefs(context).edit().putInt("videoBgBlurLevel", level).commit();
  }

  public static void setVideoPositionMode(Context context, int mode) {
    getPrefs(context).edit().putInt("videoPositionMode", mode).commit();
  }

  /**
   * Defaults to true, so an install with no stored value counts as new until setNewUser(context,
   * false) is called.
   */
  public static boolean isNewUser(Context context) {
    return getPrefs(context).getBoolean("isNewUser", true);
  }

  public static void setNewUser(Context context, boolean isNewUser) {
    getPrefs(context).edit().putBoolean("isNewUser", isNewUser).commit();
  }

  public static void setInstallVersion(Context context, int versionCode) {
    getPrefs(context).edit().putInt("InstallVersion", versionCode).commit();
  }

  public static void markGalleryOpened(Context context) {
    getPrefs(context).edit().putBoolean("isGalleryOpened", true).commit();
  }

  public static void setDebugInfo(Context context, String info) {
    getPrefs(context).edit().putString("DebugInfo", info).commit();
  }

  public static void setSaveInfo(Context context, String info) {
    getPrefs(context).edit().putString("SaveInfo", info).commit();
  }

  public static void setCloudValue(Context context, String value) {
    getPrefs(context).edit().putString("CloudValue", value).commit();
  }

  public static void setWhatsNewShownVersion(Context context, int versionCode) {
    getPrefs(context).edit().putInt("WhatsNewShownVersion", versionCode).commit();
  }

  public static void markSaveClicked(final Context context) {
    getPrefs(context).edit().putBoolean("IsClickSave", true).commit();
  }

  public static int getMaxOpenedVideoSize(Context context) {
    return getPrefs(context).getInt("maxOpenedVideoSize", -1);
  }

  /**
   * Builds a new list on each call, so changing it does not touch the stored value. A missing or
   * empty value gives an empty list. So does a value that fails to deserialize or is not an
   * ArrayList; in that case the exception is logged.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<String> getRecentTagsForMoreLikes(Context context) {
    ArrayList<String> tags = new ArrayList<String>();
    String items = getPrefs(context).getString("recentTagsForMoreLikes", null);
    try {
      if (items != null && !items.equals("")) {
        tags.addAll((ArrayList<String>) SerializeUtils.deserializeFromString(items));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return tags;
  }

  /**
   * Puts the tags copied for Instagram at the top of the history, once. Blank text is not kept.
   */
  public static void addRecentTagsForMoreLikes(Context context, String tags) {
    if (tags == null || tags.trim().isEmpty()) {
      return;
    }
    ArrayList<String> recent = getRecentTagsForMoreLikes(context);
    // Removing the equal entry before inserting keeps the string once, at index 0. For example,
    // ["a", "b"] plus "b" becomes ["b", "a"]. The list is not trimmed to any length.
    recent.remove(tags);
    recent.add(0, tags);
    // If serializing fails, the exception is logged and the stored history stays as it was.
    try {
      getPrefs(context).edit().putString("recentTagsForMoreLikes", SerializeUtils.serializeToString(recent)).commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Splits the stored string on '#'. String.split drops trailing empty parts but keeps inner ones,
   * so "x#y#" gives [x, y] and "x##y" gives [x, "", y]. A missing value gives an empty list.
   */
  public static ArrayList<String> getRecentEmojis(final Context context) {
    ArrayList<String> emojis = new ArrayList<String>();
    try {
      String items = getPrefs(context).getString("recentEmojiArray", null);
      if (items != null && !items.equals("")) {
        String[] array = items.split("#");
        for (String s : array) {
          emojis.add(s);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return emojis;
  }

  /**
   * Clears what ActivityTracker recorded of the last run, once it has been read at start.
   */
  public static void resetCrashRecord(Context context) {
    // The three keys are removed in one commit, so they are cleared together.
    getPrefs(context).edit().remove("FootprintActive").remove("FootprintPid").remove("lastFootprint").commit();
  }

  public static void saveLastCrashCheckPid(Context context) {
    // Stores the id of the process that makes this call.
    getPrefs(context).edit().putInt("PidAfterLastCrashCheck", android.os.Process.myPid()).commit();
  }

  /**
   * Returns "Unknown" while no source has been stored.
   */
  public static String getVideoUriSource(Context context) {
    return getPrefs(context).getString("VideoUriSource", "Unknown");
  }

  public static long getVideoStartSaveTime(Context context) {
    return getPrefs(context).getLong("VideoStartSaveTime", -1L);
  }

  public static boolean isNoGA(Context context) {
    return getPrefs(context).getBoolean("NoGA", false);
  }

  /**
   * Tags and the hardware codec are on by default: both getters read true while their key is
   * absent.
   */
  public static boolean isTurnOnTags(Context context) {
    return getPrefs(context).getBoolean("isTurnOnTags", true);
  }

  public static void setTurnOnTags(Context context, boolean isTurnOnTags) {
    getPrefs(context).edit().putBoolean("isTurnOnTags", isTurnOnTags).commit();
  }

  public static boolean isTurnOnHWCodec(Context context) {
    return getPrefs(context).getBoolean("isTurnOnHWCodec", true);
  }

  public static void disableFollowMe(Context context) {
    getPrefs(context).edit().putBoolean("isShowFollowME", false).commit();
  }

  /**
   * Writes false rather than removing the key. A getter whose default is true therefore reads
   * false afterwards; for example, clearFlag(context, "isTurnOnTags") makes isTurnOnTags return
   * false.
   */
  public static void clearFlag(Context context, String key) {
    getPrefs(context).edit().putBoolean(key, false).commit();
  }

  public static void disableSamsungGalaxy(Context context) {
    getPrefs(context).edit().putBoolean("UseSumsungGalaxyFlag", false).commit();
  }

  public static boolean isUsingSamsungGalaxy(Context context) {
    return getPrefs(context).getBoolean("UseSumsungGalaxyFlag", false);
  }

  public static void setVideoTransCodeInfo(Context context, EncodeParams transcodeInfo) {
    // apply writes asynchronously. A null transcodeInfo stores null, which SharedPreferences
    // treats as removing the key; otherwise the text from toString is stored.
    getPrefs(context).edit().putString("VideoTransCodeInfo", transcodeInfo == null ? null : transcodeInfo.toString()).apply();
  }

  public static void setSaveVideoAppVersion(Context context, int version) {
    getPrefs(context).edit().putInt("SaveVideoAppVersion", version).commit();
  }

  public static void setRecentVideoFolder(Context context, String folderPath) {
    // apply makes the value visible to readers in this process at once but writes it to disk
    // later.
    getPrefs(context).edit().putString("RecentVideoFolder", folderPath).apply();
  }

  /**
   * Deserializes the stored list and keeps only items whose file still exists, so a deleted file
   * drops out of the result but stays in storage. An empty value gives an empty list. If
   * deserializing or filtering fails, the error is logged and the items kept up to that point are
   * returned.
   */
  @SuppressWarnings("unchecked")
  public static ArrayList<MusicItem> getRecentMusic(Context context) {
    ArrayList<MusicItem> musics = new ArrayList<MusicItem>();
    SharedPreferences prefs = getPrefs(context);
    String value = prefs.getString("RecentMusic", "");
    try {
      if (!TextUtils.isEmpty(value)) {
        ArrayList<MusicItem> lstMusics = (ArrayList<MusicItem>) SerializeUtils.deserializeFromString(value);
        for (MusicItem item : lstMusics) {
          if (FileUtils.exists(item.getFilePath())) {
            musics.add(item);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return musics;
  }

  public static void setFirstVideoInterstitialFinished(Context context, boolean isInterstitialFinished) {
    getPrefs(context).edit().putBoolean("isFirstVideoInterstitialFinished", isInterstitialFinished).commit();
  }

  /**
   * The photo and video save counters use separate keys, and each reads 0 while unset.
   */
  public static int getVideoSaveTimesSinceLastInterstitial(Context context) {
    return getPrefs(context).getInt("VideoSaveTimesSinceLastInterstitial", 0);
  }

  public static void setVideoSaveTimesSinceLastInterstitial(Context context, int times) {
    getPrefs(context).edit().putInt("VideoSaveTimesSinceLastInterstitial", times).commit();
  }

  public static void setFirstPhotoInterstitialFinished(Context context, boolean isInterstitialFinished) {
    getPrefs(context).edit().putBoolean("isFirstPhotoInterstitialFinished", isInterstitialFinished).commit();
  }

  public static int getPhotoSaveTimesSinceLastInterstitial(Context context) {
    return getPrefs(context).getInt("PhotoSaveTimesSinceLastInterstitial", 0);
  }

  public static void setPhotoSaveTimesSinceLastInterstitial(Context context, int times) {
    getPrefs(context).edit().putInt("PhotoSaveTimesSinceLastInterstitial", times).commit();
  }

  public static void setShowUpdateDlgVersion(Context context, int version) {
    // Uses apply, like setRecentVideoFolder, so the version reaches disk after the call returns.
    getPrefs(context).edit().putInt("ShowUpdateDlgVersion", version).apply();
  }

}
