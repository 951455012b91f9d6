/*
 * Checks that the exit promotion shown on back from the main screen opens its store page and
 * appears at most once a day. The promotions come from a LogServer kept in a field so that
 * tearDown can stop it after the test. pressBack sends the back key, drains the main looper and
 * then looks the dialog fragment up by its tag. The daily limit is checked twice: first with a new
 * MainActivity on the same day, then again after the last-show time stored in PromoteRecords'
 * preferences is moved 25 hours back.
 */
package com.cc.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.data.PromoteRecords;
import com.jalralin.instashou.MainActivity;
import com.jalralin.instashou.MainJobsTest;

import logserver.LogServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoteDialogTest {

    /**
     * Assigned by the test from firstStartWithPromotions and stopped in tearDown, so every test
     * has to set it.
     */
    private LogServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Back on the main screen: the exit promotion it shows, or null. */
    private static PromoteDialog pressBack(MainActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The dialog fragment's transaction runs on the main looper, so the lookup below could
        // miss it without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no dialog was shown under the "ExitDialog" tag, which is what the same-day
        // check relies on.
        return (PromoteDialog) activity.getSupportFragmentManager().findFragmentByTag("ExitDialog");
    }

    @Test
    public void exitPromotionOpensItsStorePageAtMostOnceADay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = MainJobsTest.firstStartWithPromotions(app);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = pressBack(first).getDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(PromoteResources.IdRes.dialogIcon)).getDrawable());
        // Ties the name the dialog shows to the served exit_ad entry, whose market_url the install
        // button must open.
        JSONObject exitApp = MainJobsTest.servedApp("exit_ad", "app_name",
                ((TextView) dialog.findViewById(PromoteResources.IdRes.dialogName)).getText());
        dialog.findViewById(PromoteResources.IdRes.dialogInstall).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(exitApp.getString("market_url"), store.getDataString());
        // The intent names the store app's package, so it is not left to any app that handles the
        // URL.
        assertEquals("com.android.vending", store.getPackage());

        // A fresh main screen on the same day: the recorded show time is recent, so back shows no
        // promotion.
        MainActivity sameDay = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(pressBack(sameDay));

        // 25 × 60 × 60 × 1000 = 90,000,000 ms, which is more than a full day before now.
        long dayAndHourAgo = System.currentTimeMillis() - 25L * 60 * 60 * 1000;
        // commit writes synchronously, so the next activity reads the backdated time.
        PromoteRecords.getPreferences(app).edit().putLong("last_exit_show_ad_time", dayAndHourAgo).commit();
        MainActivity nextDay = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(pressBack(nextDay));
    }
}
