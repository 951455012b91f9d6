package com.cc.promote;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cc.promote.data.PromoteRecords;
import com.jalralin.instashou.MainActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromoteDialogTest {

    private static final String EXIT_APPS = "[{\"package\":\"com.example.promoted\",\"app_name\":\"Promoted app\","
            + "\"app_icon\":\"\",\"download\":\"1M+\",\"rate\":7,\"description\":\"[\\\"Try it\\\"]\","
            + "\"market_url\":\"market://details?id=com.example.promoted\"}]";

    /** MainActivity's exit promotion: what back on the main screen tries first. */
    private static boolean offerExitPromotion(MainActivity activity) throws Exception {
        Method offer = MainActivity.class.getDeclaredMethod("clearAdViews");
        offer.setAccessible(true);
        boolean shown = (Boolean) offer.invoke(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void exitPromotionShowsAtMostOnceADay() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        PromoteRecords.getPreferences(first).edit().putString(PromoteRecords.KEY_EXIT_AD, EXIT_APPS).commit();

        assertTrue(offerExitPromotion(first));
        assertNotNull(first.getSupportFragmentManager().findFragmentByTag("ExitDialog"));

        MainActivity sameDay = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(offerExitPromotion(sameDay));

        long dayAndHourAgo = System.currentTimeMillis() - 25L * 60 * 60 * 1000;
        PromoteRecords.getPreferences(first).edit().putLong("last_exit_show_ad_time", dayAndHourAgo).commit();
        MainActivity nextDay = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(offerExitPromotion(nextDay));
    }
}
