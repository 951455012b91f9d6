/*
 * Rate button of the second rating dialog: it dismisses the dialog, tags the button 1, opens the
 * store page for this app's own package and disables further rate prompts.
 */
package com.jalralin.util;

import android.app.Dialog;
import android.view.View;

import com.jalralin.instashou.BaseActivity;
import com.jalralin.instashou.layout.AppPreferences;

final class RateGiveClickListener implements View.OnClickListener {
	final Dialog dialog;
	final BaseActivity activity;

	RateGiveClickListener(Dialog dialog, BaseActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		v.setTag(1);
		final BaseActivity baseActivity = activity;
		AppUtils.openStorePage(baseActivity,
				baseActivity.getPackageName());
		// Disabled right after opening the store, so the prompt is not offered again whether or
		// not a rating is left.
		AppPreferences.disableRateDialog(baseActivity);
	}

}
