/*
 * Zoom seek bar listener. On a user drag it converts the progress to a scale and updates the label
 * and spacer weights. It then calls the fragment's zoom listener with that scale and false as the
 * second argument.
 */
package com.jalralin.instashou.fragment;

import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jalralin.instashou.R;
import com.jalralin.instashou.scale.SimpleSeekBarListener;
import com.jalralin.instashou.scale.ZoomScaleMapper;

final class ZoomSeekBarListener2 extends SimpleSeekBarListener {
  final PhotoRotateFragment fragment;

  ZoomSeekBarListener2(PhotoRotateFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
                                boolean fromUser) {
    // Programmatic changes, such as the reset to 50, skip this branch, so they do not zoom the
    // image.
    if (fromUser) {
      float zoomin = fragment.mZoomScaleMapper.progressToScale(progress);

      // 设置角标显示角度
      fragment.mZoomValue.setText(ZoomScaleMapper.progressToAngle(progress) + "");
      fragment.mZoomValueHolder.findViewById(R.id.left_holder).setLayoutParams(new LinearLayout.LayoutParams(0, 0, progress));
      // For example, progress 30 of a max of 100 weights the spacers 30 on the left and 70 on the
      // right, keeping the label over the thumb.
      fragment.mZoomValueHolder.findViewById(R.id.right_holder).setLayoutParams(new LinearLayout.LayoutParams(0, 0, fragment.mZoomSeekBar.getMax() - progress));

      if (fragment.mZoomListener != null) {
        fragment.mZoomListener.onRatioChanged(zoomin, false);
      }
    }
  }
}
