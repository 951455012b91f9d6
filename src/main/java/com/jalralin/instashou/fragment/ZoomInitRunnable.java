/*
 * Runnable posted after the zoom seek bar is set up. It reads the mapper's current progress,
 * writes the label through ZoomScaleMapper.progressToAngle, and weights the left and right spacers
 * so the label follows the thumb.
 */
package com.jalralin.instashou.fragment;

import android.widget.LinearLayout;

import com.jalralin.instashou.R;
import com.jalralin.instashou.scale.ZoomScaleMapper;

final class ZoomInitRunnable implements Runnable {
  final PhotoRotateFragment fragment;

  ZoomInitRunnable(PhotoRotateFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    int progress = fragment.mZoomScaleMapper.getProgress();
    fragment.mZoomValue.setText(ZoomScaleMapper.progressToAngle(progress) + "");
    // For example, progress 50 with a max of 100 gives weights of 50 and 50.
    fragment.mZoomValueHolder.findViewById(R.id.left_holder).setLayoutParams(new LinearLayout.LayoutParams(0, 0, progress));
    fragment.mZoomValueHolder.findViewById(R.id.right_holder).setLayoutParams(new LinearLayout.LayoutParams(0, 0, fragment.mZoomSeekBar.getMax() - progress));
  }
}
