/*
 * Drives ActivityTracker.trackActivity with activity names and in/out flags against the
 * Robolectric app's preferences, then reads getCrashInfo and the "lastFootprint" string. It checks
 * which activity is reported as the crash location, when no crash is reported, and how each call
 * is recorded as name/in or name/out joined by ">".
 */
package com.jalralin.instashou.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;

import com.jalralin.instashou.layout.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the footprint straight from the app's preferences, with an empty string when the key
     * is absent.
     */
    private String footprint() {
        return AppPreferences.getPrefs(context).getString("lastFootprint", "");
    }

    @Test
    public void activityStillInFrontIsTheCrashLocation() {
        // A fresh app with nothing tracked has no record at all.
        assertNull(ActivityTracker.getCrashInfo(context));
        ActivityTracker.trackActivity(context, "MainActivity", true);
        ActivityTracker.trackActivity(context, "MainActivity", false);
        ActivityTracker.trackActivity(context, "ImageEditActivity", true);
        ActivityTracker.trackActivity(context, "ImageEditActivity", true);
        // MainActivity is destroyed after the editor came to the front.
        ActivityTracker.trackActivity(context, "MainActivity", false);

        // The editor came in last with no out of its own, so it stays the location even though
        // MainActivity went out after it.
        CrashInfo info = ActivityTracker.getCrashInfo(context);
        assertTrue(info.crashed);
        assertEquals(Process.myPid(), info.pid);
        assertEquals("ImageEditActivity", info.location);
        assertEquals("MainActivity/in>MainActivity/out>ImageEditActivity/in>ImageEditActivity/in>MainActivity/out",
                footprint());

        // Read at start, the record is cleared.
        AppPreferences.resetCrashRecord(context);
        assertNull(ActivityTracker.getCrashInfo(context));
        assertEquals("", footprint());
    }

    @Test
    public void leftOrExitedAppIsNoCrash() {
        ActivityTracker.trackActivity(context, "SettingActivity", true);
        // An in followed by its out gives a record with crashed false and no location, rather than
        // null.
        ActivityTracker.trackActivity(context, "SettingActivity", false);
        CrashInfo info = ActivityTracker.getCrashInfo(context);
        assertFalse(info.crashed);
        assertNull(info.location);

        ActivityTracker.trackActivity(context, "MainActivity", true);
        ActivityTracker.onAppExit(context);
        assertFalse(ActivityTracker.getCrashInfo(context).crashed);

        for (int i = 0; i < 5; i++) {
            ActivityTracker.trackActivity(context, "A" + i, true);
        }
        // Only the entries from MainActivity on are left, and the earlier SettingActivity ones no
        // longer show.
        assertEquals("MainActivity/in>A0/in>A1/in>A2/in>A3/in>A4/in", footprint());
    }
}
