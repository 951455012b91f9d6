/*
 * Fetches a JSON object over HTTP and copies its keys into a private preferences file, which the
 * getters below read back. load is the only writer here. The getters only read the stored values,
 * so before the first good load, or for a key the server never sent, they return false or "".
 * loadCloudSettings runs load on its own thread; load blocks on the network.
 */
package com.jalralin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalralin.instashou.layout.AppPreferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * The cloud settings: a JSON object fetched from the settings server and kept in the
 * "cloudsetting" preferences (each key with its value), with the time it was loaded. The server
 * comes from the "CloudSettingUrl" setting; by default it is the log server on this machine.
 */
public final class BlurSettings {
    public static final String KEY_CLOUD_SETTING_URL = "CloudSettingUrl";
    private static final String PREFS = "cloudsetting";

    private BlurSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Loads in the background. Only a good answer is stored; it sets lastLoadTime, and its
     * "updateFrequency" (seconds) says when to load again.
     */
    public static void loadCloudSettings(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(context);
            }
        }, "CloudSettings").start();
    }

    /**
     * Runs on the calling thread and returns true only when the answer was parsed and stored.
     * Every failure is logged and returns false, and the finally block always disconnects.
     */
    static boolean load(Context context) {
        // An explicit CloudSettingUrl setting wins. Otherwise the log server base, from its
        // setting or the default, gets "/cloudsetting" appended, e.g. base "X" becomes
        // "X/cloudsetting".
        String url = AppPreferences.getPrefs(context).getString(KEY_CLOUD_SETTING_URL,
                AppPreferences.getPrefs(context).getString(CrashReporter.KEY_LOG_SERVER_URL,
                        CrashReporter.DEFAULT_LOG_SERVER_URL) + "/cloudsetting");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status but 200 returns before the editor is opened, so the previously stored
            // values and lastLoadTime stay untouched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DebugLog.log("BlurSettings", "cloud settings answer " + conn.getResponseCode());
                return false;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // The whole body is buffered and decoded as UTF-8 first. A body that is not a JSON
            // object throws here and is caught below, so nothing is stored.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            SharedPreferences.Editor editor = prefs(context).edit();
            // Keys are merged into the existing preferences; keys absent from this answer keep
            // their old values. Doubles, nulls, arrays and nested objects fall to the string
            // branch as their text form.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else {
                    editor.putString(key, String.valueOf(value));
                }
            }
            // lastLoadTime goes into the same synchronous commit as the keys, so it is written
            // only together with them. A server key of that name is overwritten.
            editor.putLong("lastLoadTime", System.currentTimeMillis()).commit();
            return true;
        } catch (Exception e) {
            DebugLog.log("BlurSettings", "cloud settings not loaded:" + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String getCloudValue(Context context) {
        // "" until a stored answer has carried a "cloudValue" key.
        return prefs(context).getString("cloudValue", "");
    }

    /**
     * Whether the encoder applies the blur fix.
     */
    public static boolean getBlurFix(Context context) {
        return prefs(context).getBoolean("blurFix", false);
    }

    public static boolean isBlurDisabled(Context context) {
        return prefs(context).getBoolean("blurDisabled", false);
    }

    public static boolean isBlurUnsupported(Context context) {
        return prefs(context).getBoolean("blurUnsupported", false);
    }

    public static boolean isHardwareEncoderPreferred(Context context) {
        return prefs(context).getBoolean("hwEncoderPreferred", false);
    }

    public static boolean isVideoAdFirst(Context context) {
        return prefs(context).getBoolean("videoAdFirst", false);
    }
}
