/*
 * Seek bar listener for the rotate-angle control. On a user drag it updates the angle label and
 * the spacer weights. It then turns the progress into a target rotation and sends the fragment's
 * angle listener the difference from the selected item's current angle.
 */
package com.jalralin.instashou.fragment;

import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jalralin.instashou.R;
import com.jalralin.instashou.common.GridImageItem;
import com.jalralin.instashou.scale.SimpleSeekBarListener;

final class AngleSeekBarListener extends SimpleSeekBarListener {
  final PhotoRotateFragment fragment;

  AngleSeekBarListener(PhotoRotateFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
                                boolean fromUser) {
    super.onProgressChanged(seekBar, progress, fromUser);

    // Programmatic setProgress calls, such as the reset to 180, skip this branch, so they never
    // rotate the image.
    if (fromUser) {
      float valueRateNumber = fragment.mAngleScaleMapper.convertProgressToScale(progress);
      int progressToScale = fragment.mAngleScaleMapper.convertProgressToAngle(progress);
      fragment.mAngleValue.setText(progressToScale + "");
      fragment.mAngleValueHolder.findViewById(R.id.angle_left_holder)
        .setLayoutParams(new LinearLayout.LayoutParams(0, 0,
          progress));
      fragment.mAngleValueHolder.findViewById(R.id.angle_right_holder)
        .setLayoutParams(new LinearLayout.LayoutParams(0, 0,
          fragment.mAngleSeekBar.getMax() - progress));

      if (fragment.mAngleListener != null) {
        // A negative scale value is shifted up by 360 before the difference is taken. For example,
        // -30 becomes 330.
        if (valueRateNumber < 0) {
          valueRateNumber = valueRateNumber + 360;
        }
        GridImageItem currentItem = fragment.imageEditor.getSelectedItem();
        float preAngle = currentItem.getAngle();
        // Sends a delta, not an absolute angle, because onValueChanged rotates the matrix by
        // exactly the value given. For example, a target of 330 with a current angle of 300 sends
        // 30.
        fragment.mAngleListener.onValueChanged(valueRateNumber - preAngle);
      }
    }
  }
}
