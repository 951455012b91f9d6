/*
 * Click handler for the ad dialog's second button. It only dismisses the owning fragment through
 * dismissSafely.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class NoClickListener implements View.OnClickListener {
    final AppAdFragment fragment;

    NoClickListener(AppAdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismissSafely();
    }
}
