/*
 * Handles the first rating prompt's click: it closes that dialog and opens a second one from
 * show_give_5_rate_dlg with reject and rate buttons. The dismiss and reject listeners get a
 * fromSettings flag, true when the host is SettingActivity, so dialogs opened from settings leave
 * the stored rate state unchanged.
 */
package com.jalralin.util;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalralin.instashou.BaseActivity;
import com.jalralin.instashou.R;
import com.jalralin.instashou.SettingActivity;

final class RateEntryClickListener implements View.OnClickListener {
	final Dialog dialog;
	final BaseActivity activity;

	RateEntryClickListener(Dialog dialog, BaseActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		// Tags the clicked view 1, the value the other rate listeners also use for a handled
		// choice.
		v.setTag(1);

		BaseActivity baseActivity = activity;

		View view = DialogHelper.inflateView(baseActivity, R.layout.show_give_5_rate_dlg);
		// inflateView may return null, and then no second dialog is shown.
		if (view != null) {
			Dialog dlg = new Dialog(baseActivity);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(view);
			// A transparent background (colour 0) lets the layout's own shape show instead of the
			// default window frame.
			dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dlg.show();

			TextView reject = (TextView) view.findViewById(R.id.reject_btn);
			TextView give5rate = (TextView) view
					.findViewById(R.id.give5rate_btn);

			AppUtils.applyFont(reject, baseActivity);
			AppUtils.applyFont(give5rate, baseActivity);

			boolean fromSettings = activity instanceof SettingActivity;

			dlg.setOnDismissListener(new RateDismissListener(view,
					fromSettings, baseActivity));
			reject.setOnClickListener(new RateRejectClickListener(dlg,
					fromSettings, baseActivity));
			give5rate.setOnClickListener(new RateGiveClickListener(dlg, baseActivity));
		}
	}

}
