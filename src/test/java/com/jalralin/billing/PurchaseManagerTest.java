/*
 * Checks how the remove-ads purchase state shows on a screen. With no billing service, the
 * remove-ads button and the watermark stay visible; when a bound billing service reports the item
 * as owned, both become GONE. Before each test, resetManager clears PurchaseManager's static
 * singleton through reflection so that init starts fresh. startScreen runs init, builds the screen
 * and drains the main looper, so posted binding and purchase-query callbacks have run before any
 * visibility is read.
 */
package com.jalralin.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;


import com.android.vending.billing.IInAppBillingService;
import com.jalralin.instashou.BaseActivity;
import com.jalralin.instashou.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    /** A screen with the remove-ads button and the watermark, as MainActivity and VideoEditActivity have. */
    public static class RemoveAdsActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            View removeAds = new View(this);
            removeAds.setId(R.id.removeads_btn);
            root.addView(removeAds);
            View watermark = new View(this);
            watermark.setId(R.id.watermark_layout);
            root.addView(watermark);
            setContentView(root);
        }
    }

    private Application app;

    @Before
    public void resetManager() throws Exception {
        // Depends on the singleton field being named "instance"; if it is renamed, setup fails
        // with NoSuchFieldException.
        Field instance = PurchaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Static field, so the target is null; the next init cannot reuse the previous test's
        // state.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    private RemoveAdsActivity startScreen() {
        // Order: manager first, then the screen, then a drained looper, so the purchase answer has
        // arrived before the asserts.
        PurchaseManager.init(app);
        RemoveAdsActivity activity = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * No billing service is registered here, so no purchase is reported and both views keep their
     * visible state.
     */
    @Test
    public void removeAdsUnpaidWithoutStoreKeepsWatermark() {
        RemoveAdsActivity activity = startScreen();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.watermark_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.removeads_btn).getVisibility());
    }

    @Test
    public void storeReportingRemoveAdsPaidHidesWatermark() {
        // The paid answer exists only here, in the test: a billing service that owns the item.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "BillingService"),
                new IInAppBillingService.Stub() {
                    @Override
                    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                        // 0 is the billing API's OK response code, so the item list is read as
                        // valid.
                        Bundle owned = new Bundle();
                        owned.putInt("RESPONSE_CODE", 0);
                        // The list names only SKU_REMOVE_ADS, so that single item is reported as
                        // owned.
                        owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST",
                                new ArrayList<String>(Arrays.asList(PurchaseManager.SKU_REMOVE_ADS)));
                        return owned;
                    }

                    @Override
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        // Buying is not exercised here, so no buy intent is needed.
                        return null;
                    }
                });
        // The stub is registered before startScreen, so the binding made during setup connects to
        // it.
        RemoveAdsActivity activity = startScreen();
        assertEquals(View.GONE, activity.findViewById(R.id.watermark_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.removeads_btn).getVisibility());
    }
}
