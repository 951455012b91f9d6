package com.jalralin.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cc.promote.data.PromoteRecords;
import com.cc.promote.util.InstalledAppChecker;
import com.cc.promote.util.PromoteReporter;
import com.jalralin.instashou.InstashotApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The house native ad on the result pages: one app, not installed, chosen at random from the
 * promotion banner list (DownloadService stores it, with "app_icon" and "app_cover" as local
 * files). Until the list holds such an app, every text is "" and both images are null, and
 * getInstance tries again on each call.
 */
public final class NativeAdContent {

    private static NativeAdContent instance;

    private String packageName = "";
    private String title = "";
    private String description = "";
    private String actionText = "";
    private String iconPath = "";
    private String coverPath = "";
    private Bitmap iconBitmap;
    private Bitmap coverBitmap;

    public static synchronized NativeAdContent getInstance() {
        if (instance == null) {
            instance = new NativeAdContent();
        }
        Context context = InstashotApplication.getAppContext();
        if (instance.packageName.equals("") && context != null) {
            instance.pick(context);
        }
        return instance;
    }

    private void pick(Context context) {
        String list = PromoteRecords.getBannerId(context);
        // "" means no list has been stored yet.
        if (list.equals("")) {
            return;
        }
        List<JSONObject> apps = new ArrayList<JSONObject>();
        try {
            JSONArray array = new JSONArray(list);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (!InstalledAppChecker.getInstance().isInstalled(context, object.optString("package", ""))) {
                    apps.add(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (apps.isEmpty()) {
            return;
        }
        JSONObject app = apps.get(new Random().nextInt(apps.size()));
        packageName = app.optString("package", "");
        title = app.optString("app_name", "");
        description = app.optString("app_des", "");
        actionText = app.optString("action", "");
        iconPath = app.optString("app_icon", "");
        coverPath = app.optString("app_cover", "");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getActionText() {
        return actionText;
    }

    /** Decoded once from the local file; null when there is none. */
    public Bitmap getIconBitmap() {
        if (iconBitmap == null && !iconPath.equals("")) {
            iconBitmap = BitmapFactory.decodeFile(iconPath);
        }
        return iconBitmap;
    }

    public Bitmap getCoverBitmap() {
        if (coverBitmap == null && !coverPath.equals("")) {
            coverBitmap = BitmapFactory.decodeFile(coverPath);
        }
        return coverBitmap;
    }

    public String getAdPackageName() {
        return packageName;
    }

    public void reportClick() {
        Context context = InstashotApplication.getAppContext();
        if (context != null && !packageName.equals("")) {
            PromoteReporter.reportClick(context, packageName, "result page");
        }
    }
}
