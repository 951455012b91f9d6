/*
 * Passes the classify popup's dismissal on to its registered listener, and does nothing when no
 * listener has been set.
 */
package com.jalralin.shotgallery.ui;

import android.widget.PopupWindow;

final class ClassifyDismissListener implements PopupWindow.OnDismissListener {
		final MediaClassifyPopup popup;
		ClassifyDismissListener(MediaClassifyPopup popup) {
			this.popup = popup;
		}
		@Override
		public final void onDismiss() {
			if(popup.listener != null)popup.listener.onClassifyDismissed();
		}
}
