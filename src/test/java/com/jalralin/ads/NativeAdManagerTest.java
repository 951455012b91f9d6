/*
 * Checks that a screen's banner area gets the house promotion banner when no ad network returns an
 * ad. BannerActivity's whole content is the ad_layout container, so whatever the ad code adds
 * there is the only child. After the main looper is drained so the pending ad requests can answer,
 * the test expects no native ads in the manager and exactly one child whose title matches a served
 * banner app.
 */
package com.jalralin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.cc.promote.PromoteResources;
import com.jalralin.instashou.BaseActivity;
import com.jalralin.instashou.MainJobsTest;
import com.jalralin.instashou.R;

import logserver.LogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {

    /** A screen with the banner area every ad-carrying screen has. */
    public static class BannerActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout adLayout = new LinearLayout(this);
            adLayout.setId(R.id.ad_layout);
            setContentView(adLayout);
        }
    }

    @Test
    public void houseBannerFillsTheBannerAreaWhenNoNetworkAdLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogServer server = MainJobsTest.firstStartWithPromotions(app);

        BannerActivity activity = Robolectric.buildActivity(BannerActivity.class).setup().get();
        // Lets every pending ad request answer: none of the networks has an ad.
        shadowOf(Looper.getMainLooper()).idle();

        NativeAdManager manager = NativeAdManager.getInstance(activity);
        assertEquals(0, manager.getNativeAdCount());
        assertNull(manager.getNextNativeAd());
        LinearLayout adLayout = activity.findViewById(R.id.ad_layout);
        // One child: the house banner alone, with no network ad beside it.
        assertEquals(1, adLayout.getChildCount());
        TextView title = adLayout.getChildAt(0).findViewById(PromoteResources.IdRes.bannerTitle);
        // The returned entry is not used; the call ties the shown title to the served banner list.
        MainJobsTest.servedApp("banner", "app_name", title.getText());
        server.stop();
    }
}
