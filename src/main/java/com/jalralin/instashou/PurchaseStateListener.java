/*
 * Hides the remove-ads button and the watermark layout when the remove-ads product is reported as
 * purchased.
 */
package com.jalralin.instashou;

import android.view.View;

import com.jalralin.billing.PurchaseManager;

final class PurchaseStateListener implements PurchaseManager.PurchaseStateListener {

    final BaseActivity activity;

    PurchaseStateListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPurchaseStateChanged(String sku, boolean purchased) {
        View btnRemoveAds = activity.findViewById(R.id.removeads_btn);
        View laymoutWatermark = activity.findViewById(R.id.watermark_layout);
        // Other products, a null sku, or purchased set to false change nothing, and views that are
        // already hidden are not shown again.
        if (sku != null && sku.equals("com.jalralin.instashou.remove.ads")) {
            if (purchased) {
                // Either view may be absent from the current layout, so each one is checked for
                // null.
                if (btnRemoveAds != null) {
                    btnRemoveAds.setVisibility(View.GONE);
                }

                if (laymoutWatermark != null) {
                    laymoutWatermark.setVisibility(View.GONE);
                }
            }
        }
    }
}
