/*
 * Base dialog fragment that shows and dismisses itself under a tag that each subclass supplies.
 * Any exception from either call is caught and printed, not thrown. It also holds a Handler that
 * the owner sets.
 */
package com.jalralin.instashou.fragment;

import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public abstract class BaseDialogFragment extends DialogFragment {
	public abstract String getFragmentName();

	protected Handler handler;

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void dismissSafely() {
		try {
			dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showSafely(FragmentManager fragmentManager) {
		try {
			// The name from getFragmentName becomes the fragment's tag in the manager.
			show(fragmentManager, getFragmentName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
