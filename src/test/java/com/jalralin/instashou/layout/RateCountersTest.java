package com.jalralin.instashou.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateCountersTest {

    @Test
    public void countersShareTheirStoredKeys() {
        Context context = RuntimeEnvironment.getApplication();
        // The save counter and the dialog listeners' reset meet in the key "getRateCount".
        AppPreferences.setRateCount(context, AppPreferences.getRateCount(context) + 3);
        assertEquals(3, AppPreferences.getPrefs(context).getInt("getRateCount", 0));
        AppPreferences.setRateCount(context, -2);
        assertEquals(-2, AppPreferences.getRateCount(context));

        // The listeners read the prompt count as the rate mode.
        AppPreferences.setRatePromptCount(context, 2);
        assertEquals(2, AppPreferences.getRateMode(context));

        AppPreferences.disableRateDialog(context);
        assertTrue(AppPreferences.isRated(context));
    }
}
