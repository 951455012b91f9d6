/*
 * Reads the postponement counter and server address from the default shared preferences, then
 * fetches and parses the server's JSON on a background thread. If that thread finds a newer
 * version code than the installed one, it posts the dialog back to the UI thread. check is the
 * only entry point; the dialog's buttons write the counter that later calls to check test first.
 */
package com.jalralin.instashou.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.jalralin.instashou.R;
import com.jalralin.instashou.layout.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the update server (the "update_url" setting) for the newest version, a JSON object with
 * "versionCode" and "description", and offers an update dialog when it is newer than this app.
 * "Later" sets "ULC" (the later count) to 1; MainActivity counts it up on each launch, and the
 * dialog is offered again once it reaches 6. Showing the dialog stores this version code as
 * "ShowUpdateDlgVersion", so the next version's first start can report the upgrade.
 */
public class UpdateChecker {

    static final int LATER_COUNT_LIMIT = 6;

    public void check(final Activity activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A count of 0 means never postponed, or reset by accepting. Counts 1 to 5 skip the check,
        // and 6 or more check again: after "Later" sets 1, a launch that finds 3 returns here,
        // while one that finds 6 goes on.
        int laterCount = prefs.getInt("ULC", 0);
        if (laterCount > 0 && laterCount < LATER_COUNT_LIMIT) {
            return;
        }
        final String updateUrl = prefs.getString("update_url", "");
        // An absent or empty setting turns the check off entirely.
        if (updateUrl.equals("")) {
            return;
        }
        // The request runs off the UI thread, since Android refuses network access on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject latest = new JSONObject(fetch(updateUrl));
                    final int currentVersion = getVersionCode(activity);
                    // A response without "versionCode" makes getInt throw, so no dialog is shown.
                    if (latest.getInt("versionCode") > currentVersion) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fetch may outlast the activity, and a dialog needs a window
                                // that is still live.
                                if (!activity.isFinishing()) {
                                    showUpdateDialog(activity, prefs, latest.optString("description", ""), currentVersion);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any network, parse or package-lookup failure ends the check quietly, leaving
                    // the preferences untouched.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static void showUpdateDialog(final Activity activity, final SharedPreferences prefs,
            String description, int currentVersion) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(description)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting sets the counter back to 0, so the next launch checks again.
                        prefs.edit().putInt("ULC", 0).commit();
                        try {
                            // Opens the store page for this package; the catch covers devices
                            // where nothing handles the market scheme.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt("ULC", 1).commit();
                    }
                })
                .show();
        // This runs as soon as the dialog is shown, whichever button is pressed later or even if
        // none is.
        AppPreferences.setShowUpdateDlgVersion(activity, currentVersion);
    }

    private static int getVersionCode(Activity activity) throws PackageManager.NameNotFoundException {
        return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each limit is 15 seconds, and hitting either one throws, which ends the check.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The whole body is buffered in memory and decoded as UTF-8 before parsing.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
