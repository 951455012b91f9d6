/*
 * Runnable posted by resetSeekBars after the zoom seek bar is set back to 50. It restores the
 * label for 50 and splits the spacers evenly.
 */
package com.jalralin.instashou.fragment;

import android.widget.LinearLayout;

import com.jalralin.instashou.R;
import com.jalralin.instashou.scale.ZoomScaleMapper;

final class ZoomResetRunnable implements Runnable {
  final PhotoRotateFragment fragment;

  ZoomResetRunnable(PhotoRotateFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.mZoomValue.setText(ZoomScaleMapper.progressToAngle(50) + "");
    fragment.mZoomValueHolder.findViewById(R.id.left_holder).setLayoutParams(new LinearLayout.LayoutParams(0, 0, 50));
    // With a max of 100, the right weight is 50, matching the left.
    fragment.mZoomValueHolder.findViewById(R.id.right_holder).setLayoutParams(new LinearLayout.LayoutParams(0, 0, fragment.mZoomSeekBar.getMax() - 50));
  }
}
