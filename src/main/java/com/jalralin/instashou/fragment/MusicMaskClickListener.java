/*
 * Closes the owning music dialog through dismissSafely when the view it is attached to is clicked.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

final class MusicMaskClickListener implements View.OnClickListener {
	
	final MusicFragment owner;
	
	MusicMaskClickListener(MusicFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.dismissSafely();
	}
}
