/*
 * Runs when the second rating dialog is dismissed and updates the stored rate state by the same
 * rules as the reject button.
 */
package com.jalralin.util;

import android.content.DialogInterface;
import android.view.View;

import com.jalralin.instashou.BaseActivity;
import com.jalralin.instashou.layout.AppPreferences;

final class RateDismissListener implements DialogInterface.OnDismissListener {
	final View view;
	final boolean fromSettings;
	final BaseActivity activity;

	RateDismissListener(View view, boolean fromSettings, BaseActivity activity) {
		this.view = view;
		this.fromSettings = fromSettings;
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		Integer tag = (Integer) view
				.getTag();
		// Only a content-view tag of null or 0 lets the update run, and dialogs opened from
		// SettingActivity never change the state.
		if ((tag == null || tag == 0)
				&& !fromSettings) {
			final BaseActivity baseActivity = activity;
			final int count = AppPreferences
					.getRateMode(baseActivity);
			// In mode 1 a rate count of 3 or more is set to -2, so 3 becomes -2 while 2 stays 2.
			// Mode 2 disables the rate dialog, and other modes change nothing.
			if (count == 1) {
				if (AppPreferences.getRateCount(baseActivity) >= 3) {
					AppPreferences
							.setRateCount(baseActivity, -2);
				}
			} else if (count == 2) {
				AppPreferences.disableRateDialog(baseActivity);
			}
		}
	}

}
