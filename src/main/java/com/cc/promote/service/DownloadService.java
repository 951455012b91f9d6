package com.cc.promote.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.cc.promote.data.PromoteRecords;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the promotion lists from the address in the "server_url" setting: a JSON object whose
 * "banner", "exit_ad" and "text_ad" arrays are stored for BannerPromote, PromoteDialog and
 * TextAdManager. Each "app_icon" (and "app_cover") URL, absolute or relative to the list's, is
 * downloaded into "image_save_path" and replaced by the local file's path, which is what the
 * banner and the dialog read. Nothing happens without a server_url, and a failed fetch leaves the
 * stored lists as they were.
 */
public class DownloadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void download() {
		SharedPreferences prefs = PromoteRecords.getPreferences(this);
		String serverUrl = prefs.getString("server_url", "");
		if (serverUrl.equals("")) {
			return;
		}
		String imageDir = prefs.getString("image_save_path", "");
		File dir = imageDir.equals("") ? getFilesDir() : new File(imageDir);
		try {
			JSONObject config = new JSONObject(new String(fetch(serverUrl), "UTF-8"));
			SharedPreferences.Editor editor = prefs.edit();
			JSONArray banners = config.optJSONArray("banner");
			if (banners != null) {
				saveIcons(banners, dir, serverUrl);
				editor.putString(PromoteRecords.KEY_BANNER, banners.toString());
			}
			JSONArray exitApps = config.optJSONArray("exit_ad");
			if (exitApps != null) {
				saveIcons(exitApps, dir, serverUrl);
				editor.putString(PromoteRecords.KEY_EXIT_AD, exitApps.toString());
			}
			JSONArray textAds = config.optJSONArray("text_ad");
			if (textAds != null) {
				editor.putString(PromoteRecords.KEY_TEXT_AD, textAds.toString());
			}
			editor.commit();
		} catch (Exception e) {
			// no server at that address, or no list there
			Log.w("DownloadService", "no promotion list from " + serverUrl, e);
		}
	}

	/** The image URLs of an entry; the house native ad also shows "app_cover". */
	private static final String[] IMAGE_KEYS = {"app_icon", "app_cover"};

	/** An image that can't be downloaded leaves "" in its key, so it is not shown. */
	private static void saveIcons(JSONArray apps, File dir, String listUrl) throws JSONException {
		dir.mkdirs();
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			for (String key : IMAGE_KEYS) {
				String imageUrl = app.optString(key, "");
				if (imageUrl.equals("")) {
					continue;
				}
				File image = new File(dir, ".promote_" + app.optString("package", "app" + i) + "_" + key + ".png");
				try {
					if (!image.exists()) {
						byte[] data = fetch(new URL(new URL(listUrl), imageUrl).toString());
						OutputStream out = new FileOutputStream(image);
						try {
							out.write(data);
						} finally {
							out.close();
						}
					}
					app.put(key, image.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
					image.delete();
					app.put(key, "");
				}
			}
		}
	}

	private static byte[] fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
