package com.jalralin.instashou.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;

import com.jalralin.instashou.layout.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Records which activities are in front, persisted so that the next launch can tell where the
 * last run ended. Activities report true from onCreate/onResume and false from onPause/onDestroy.
 * Leaving the app, even when the system kills it later, reports false for every activity; a crash
 * does not, so activities still recorded as active at the next launch mean the run crashed there.
 * A deliberate exit (onAppExit) clears the record before the process is killed.
 */
public final class ActivityTracker {

    /** Activities active now, in the order they became active, comma separated. */
    static final String KEY_ACTIVE = "FootprintActive";
    static final String KEY_PID = "FootprintPid";
    /** The last moves, oldest first: "Name/in" or "Name/out", joined by '>'. */
    static final String KEY_FOOTPRINT = "lastFootprint";
    private static final int MAX_FOOTPRINT = 6;

    private ActivityTracker() {
    }

    public static synchronized void trackActivity(Context context, String name, boolean active) {
        SharedPreferences prefs = AppPreferences.getPrefs(context);
        List<String> activities = split(prefs.getString(KEY_ACTIVE, ""), ",");
        activities.remove(name);
        if (active) {
            activities.add(name);
        }
        List<String> footprint = split(prefs.getString(KEY_FOOTPRINT, ""), ">");
        footprint.add(name + (active ? "/in" : "/out"));
        while (footprint.size() > MAX_FOOTPRINT) {
            footprint.remove(0);
        }
        prefs.edit().putString(KEY_ACTIVE, TextUtils.join(",", activities))
                .putInt(KEY_PID, Process.myPid())
                .putString(KEY_FOOTPRINT, TextUtils.join(">", footprint)).commit();
    }

    public static synchronized void onAppExit(Context context) {
        AppPreferences.getPrefs(context).edit().remove(KEY_ACTIVE).commit();
    }

    /**
     * Returns null when nothing has been recorded since the last resetCrashRecord.
     */
    public static synchronized CrashInfo getCrashInfo(Context context) {
        SharedPreferences prefs = AppPreferences.getPrefs(context);
        if (!prefs.contains(KEY_PID)) {
            return null;
        }
        List<String> activities = split(prefs.getString(KEY_ACTIVE, ""), ",");
        String location = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        return new CrashInfo(location != null, prefs.getInt(KEY_PID, 0), location);
    }

    private static List<String> split(String joined, String separator) {
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(joined)) {
            list.addAll(Arrays.asList(TextUtils.split(joined, separator)));
        }
        return list;
    }
}
