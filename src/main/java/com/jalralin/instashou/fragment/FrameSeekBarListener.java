/*
 * Keeps zoomScale and the value label in step with the frame seek bar, applying the frame only on
 * user moves.
 */
package com.jalralin.instashou.fragment;

import android.util.Log;
import android.widget.SeekBar;

final class FrameSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final FrameFragment frame;
	
	FrameSeekBarListener(FrameFragment frame) {
		this.frame = frame;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		Log.e("Progress","Progress:"+progress);
		// Inverse of the mapping in FrameFragment: progress 16 gives 0.5 + 16 / 40 = 0.9.
		frame.zoomScale = 0.5f + progress * 1.0f / 40;
		frame.updateZoomText(progress);
		
		// The setProgress call in onCreateView updates scale and label but does not reapply the
		// frame.
		if(frame.listener != null && fromUser)
			frame.listener.onZoomChanged(frame.selectedIndex, frame.zoomScale);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {	
	}

}
