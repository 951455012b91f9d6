/*
 * Dismisses a dialog on click, then passes the same clicked view to an optional second listener; a
 * null listener makes it a plain dismiss.
 */
package com.jalralin.util;

import android.app.Dialog;
import android.view.View;

final class DismissDelegateClickListener implements View.OnClickListener {
	final Dialog dialog;
	final View.OnClickListener listener;

	DismissDelegateClickListener(Dialog dialog, View.OnClickListener l) {
		this.dialog = dialog;
		this.listener = l;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
		if (this.listener != null) {
			this.listener.onClick(view);
		}
	}

}
