/*
 * Closes the classify popup when a touch lands above or below the list's on-screen span; it
 * returns false so the event is never consumed and later handlers still get it.
 */
package com.jalralin.shotgallery.ui;

import android.view.MotionEvent;
import android.view.View;

final class ClassifyTouchListener implements View.OnTouchListener {
		final MediaClassifyPopup popup;
		ClassifyTouchListener(MediaClassifyPopup popup) {
			this.popup = popup;
		}
		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			// Raw Y is relative to the screen, which matches the coordinates that
			// getLocationOnScreen fills in.
			float y = event.getRawY();
			int[] loc = new int[2];
			popup.listView.getLocationOnScreen(loc);
			// Dismiss when the touch falls outside the list
			if(y < loc[1] || y > loc[1] + popup.listView.getHeight()){
				popup.dismiss();
			}
			return false;
		}
}
