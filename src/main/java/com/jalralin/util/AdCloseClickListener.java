/*
 * Click listener for a dialog's close control: it records an analytics event, dismisses the dialog
 * and then forwards the click to an optional listener.
 */
package com.jalralin.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

final class AdCloseClickListener implements View.OnClickListener {
	final Context context;
	final Dialog dialog;
	final View.OnClickListener listener;
	final TextView textView;

	AdCloseClickListener(Context context, Dialog dlg,
			View.OnClickListener listener, TextView textView) {
		this.context = context;
		this.dialog = dlg;
		this.listener = listener;
		this.textView = textView;
	}

	@Override
	public final void onClick(View v) {
		AnalyticsTracker.trackScreenByRegion(context,
				"Read_Video_Ad_Dlg_Out");
		dialog.dismiss();
		if (listener != null) {
			// The forwarded view is the stored textView rather than the tapped one, so the
			// delegate always sees the same source view.
			listener.onClick(textView);
		}
	}

}
