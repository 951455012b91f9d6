/*
 * Reject button of the second rating dialog: it dismisses the dialog, tags the button 0 and,
 * unless the dialog came from SettingActivity, updates the stored rate state.
 */
package com.jalralin.util;

import android.app.Dialog;
import android.view.View;

import com.jalralin.instashou.BaseActivity;
import com.jalralin.instashou.layout.AppPreferences;

final class RateRejectClickListener implements View.OnClickListener {
	final Dialog dialog;
	final boolean fromSettings;
	final BaseActivity activity;

	RateRejectClickListener(Dialog dialog, boolean fromSettings,
			BaseActivity activity) {
		this.dialog = dialog;
		this.fromSettings = fromSettings;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		v.setTag(0);
		if (!fromSettings) {
			final BaseActivity baseActivity = activity;
			final int count = AppPreferences
					.getRateMode(baseActivity);
			// Same rules as RateDismissListener: in mode 1 a count of at least 3 becomes -2 (5
			// becomes -2, 1 is kept), and mode 2 disables the dialog.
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
