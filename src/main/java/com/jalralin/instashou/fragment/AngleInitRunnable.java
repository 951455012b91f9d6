/*
 * Runnable that the rotate panel posts after it builds its view. It shows the angle label for the
 * middle progress of 180 and sizes the two spacer views around the label.
 */
package com.jalralin.instashou.fragment;

import android.widget.LinearLayout;

import com.jalralin.instashou.R;

final class AngleInitRunnable implements Runnable {
  final PhotoRotateFragment fragment;

  AngleInitRunnable(PhotoRotateFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    int progressToScale = fragment.mAngleScaleMapper.convertProgressToAngle(180);
    fragment.mAngleValue.setText(progressToScale + "");
    // The weights are 180 and max minus 180. With the max of 360 set in onCreateView, that is 180
    // and 180, which centres the label over the thumb.
    fragment.mAngleValueHolder.findViewById(R.id.angle_left_holder)
      .setLayoutParams(new LinearLayout.LayoutParams(0, 0, 180));
    fragment.mAngleValueHolder.findViewById(R.id.angle_right_holder)
      .setLayoutParams(new LinearLayout.LayoutParams(0, 0, fragment.mAngleSeekBar.getMax() - 180));
  }
}
