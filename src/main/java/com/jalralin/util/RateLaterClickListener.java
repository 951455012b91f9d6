/*
 * Click listener for a later choice: after dismissing the dialog it calls
 * DialogHelper.handleRateLater and then disables the rate dialog, so this choice also ends further
 * prompts.
 */
package com.jalralin.util;

import android.app.Dialog;
import android.view.View;

import com.jalralin.instashou.BaseActivity;
import com.jalralin.instashou.layout.AppPreferences;

final class RateLaterClickListener implements View.OnClickListener {
	final Dialog dialog;
	final BaseActivity activity;

	
	RateLaterClickListener(Dialog dialog, BaseActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		this.dialog.dismiss();
		DialogHelper.handleRateLater(this.activity);
		AppPreferences.disableRateDialog(this.activity);
	}

}
