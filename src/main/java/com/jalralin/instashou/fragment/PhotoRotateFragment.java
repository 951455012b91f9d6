/*
 * Rotate panel for the selected image item, with four tool boxes (angle, zoom, rotate 90, flip)
 * and two seek bars. Seek bar listeners and posted runnables in this package read its
 * package-private fields to update labels and spacer weights. They report back through
 * mAngleListener, mZoomListener and mModeListener, which onAttach points at this fragment. An
 * angle change rotates the selected item's matrix and calls sendMessage. Zoom and mode changes go
 * to applyZoom and applyRatio. Cancel and apply pass a stored mode through applyPositionMode
 * before handing the click to the activity.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.common.GridImageItem;
import com.jalralin.instashou.common.TouchAlphaListener;
import com.jalralin.instashou.listener.ModeListener;
import com.jalralin.instashou.listener.RatioListener;
import com.jalralin.instashou.scale.ScaleProgressConverter;
import com.jalralin.instashou.scale.ValueListener;
import com.jalralin.instashou.scale.ZoomScaleMapper;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;

/**
 * 图片操作面板
 */
public final class PhotoRotateFragment extends BaseFragment implements View.OnClickListener, ValueListener, ModeListener, RatioListener {

  @Override
  public String getLogTag() {
    return "PhotoRotateFragment";
  }

  TextView mFeatureTitle;

  ImageView mAngleIcon;

  ImageView mZoomIcon;

  TextView mAngleText;

  TextView mZoomText;

  View mAngleLayout;

  View mZoomLayout;

  View mAngleBox;

  View mZoomBox;

  View mRotate90Box;

  View mFlipBox;

  TextView mZoomValue;

  TextView mAngleValue;

  SeekBar mAngleSeekBar;

  SeekBar mZoomSeekBar;

  LinearLayout mZoomValueHolder;

  LinearLayout mAngleValueHolder;

  /**
   * Converts zoom progress to a scale. setZoom sets its range, and its getProgress seeds the zoom
   * seek bar.
   */
  ZoomScaleMapper mZoomScaleMapper = new ZoomScaleMapper();

  /**
   * Converts angle progress from 0 to 360 into the label value and the rotation value used by
   * AngleSeekBarListener.
   */
  ScaleProgressConverter mAngleScaleMapper = new ScaleProgressConverter();

  /**
   * Null until onAttach. AngleSeekBarListener checks for null before using it.
   */
  ValueListener mAngleListener;

  /**
   * Null until onAttach. ZoomSeekBarListener2 checks for null before calling it.
   */
  RatioListener mZoomListener = null;

  /**
   * Null until onAttach. applyPositionMode checks for null before calling it.
   */
  ModeListener mModeListener = null;

  int originalMode;      // 取消按钮的时候还原为这个模式
  /**
   * Holds the mode that ApplyClickListener2 passes back through applyPositionMode.
   */
  int positionMode;

  /**
   * Sets originalMode and positionMode to the same value, which later cancel and apply clicks
   * feed back through applyPositionMode.
   */
  public void setInitialPositionMode(int initialMode) {
    originalMode = initialMode;
    positionMode = initialMode;
  }

  /**
   * Acts only while originalMode is 7. Once a value other than 7 is stored, later calls do nothing
   * until setInitialPositionMode runs again. mModeListener is this fragment, so the call reaches
   * onModeChanged.
   */
  final void applyPositionMode(int newMode) {
    if (originalMode == 7) {
      positionMode = newMode;
      originalMode = newMode;
      if (mModeListener != null) {
        mModeListener.onModeChanged(positionMode);
      }
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
    // All three listeners point at this fragment, so seek bar and mode changes come back to
    // onRatioChanged, onValueChanged and onModeChanged.
    mZoomListener = this;
    mAngleListener = this;
    mModeListener = this;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflated with a null parent, so no parent is used to build layout params for the root.
    View rootView = inflater.inflate(
      R.layout.fragment_rotate_layout, null);
    mFeatureTitle = (TextView) rootView.findViewById(R.id.feature_title);

    mAngleBox = rootView.findViewById(R.id.btn_box_angle);
    mFlipBox = rootView.findViewById(R.id.btn_box_flip);
    mRotate90Box = rootView.findViewById(R.id.btn_box_rotate90);
    mZoomBox = rootView.findViewById(R.id.btn_box_zoom);

    mAngleIcon = (ImageView) rootView.findViewById(R.id.icon_angle);
    mZoomIcon = (ImageView) rootView.findViewById(R.id.icon_zoom);

    mAngleText = (TextView) rootView.findViewById(R.id.text_angle);
    mZoomText = (TextView) rootView.findViewById(R.id.text_zoom);

    mAngleLayout = rootView.findViewById(R.id.angle_layout);
    mZoomLayout = rootView.findViewById(R.id.zoomin_layout);

    mZoomValue = (TextView) rootView.findViewById(R.id.text_zoomin_value);
    mAngleValue = (TextView) rootView.findViewById(R.id.text_angle_value);
    mAngleSeekBar = (SeekBar) rootView.findViewById(R.id.angle_seekbar);
    mZoomSeekBar = (SeekBar) rootView.findViewById(R.id.zoomin_seekbar);
    mZoomValueHolder = (LinearLayout) rootView.findViewById(R.id.zoomin_value_layout);
    mAngleValueHolder = (LinearLayout) rootView.findViewById(R.id.angle_value_layout);

    View cancelClick = rootView.findViewById(R.id.btn_cancel);
    View applyClick = rootView.findViewById(R.id.btn_apply);

    // 注册的事件不一样时可以共享的监听器
    TouchAlphaListener mTouchListener = new TouchAlphaListener();
    // One touch listener instance is shared by all four boxes.
    mAngleBox.setOnTouchListener(mTouchListener);
    mZoomBox.setOnTouchListener(mTouchListener);
    mRotate90Box.setOnTouchListener(mTouchListener);
    mFlipBox.setOnTouchListener(mTouchListener);

    mAngleBox.setOnClickListener(this);
    mZoomBox.setOnClickListener(this);
    mRotate90Box.setOnClickListener(this);
    mFlipBox.setOnClickListener(this);

    ((TextView) rootView.findViewById(R.id.text_flip))
      .setText(AppUtils.formatLabel(getResources().getString(R.string.flip)));
    ((TextView) rootView.findViewById(R.id.text_rotate90))
      .setText(AppUtils.formatLabel(getResources().getString(R.string.rotate90)));

    cancelClick.setOnClickListener(new CancelClickListener2(this));
    applyClick.setOnClickListener(new ApplyClickListener2(this));

    // 缩放 seek bar 的范围和初始位置
    mZoomSeekBar.setProgress(50);
    mZoomSeekBar.setMax(100);

    mZoomSeekBar
      .setOnSeekBarChangeListener(new ZoomSeekBarListener2(this));
    mZoomSeekBar.setProgress(mZoomScaleMapper.getProgress());

    // Posted so it runs later on the UI thread, when the label and spacers can be sized from the
    // mapper's progress.
    mZoomSeekBar.post(new ZoomInitRunnable(this));

    // 图片旋转seek bar 相关的设定
    mAngleSeekBar.setMax(360);
    mAngleSeekBar
      .setOnSeekBarChangeListener(new AngleSeekBarListener(this));
    mAngleSeekBar.setProgress(180);

    mAngleSeekBar.post(new AngleInitRunnable(this));

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  public void setZoom(float minZoom) {
    // Passes 1.0 and minZoom as the scale range of mZoomScaleMapper.
    mZoomScaleMapper.setScaleRange(1.0f, minZoom);
  }

  @Override
  public void onClick(View v) {
    // Only the angle and zoom boxes get highlighted and show their slider layout. Flip and rotate
    // 90 clear both highlights and hide both layouts.
    int selectedColor = activity.getResources().getColor(R.color.filter_selected_color);
    int defaultColor = activity.getResources().getColor(R.color.text_white);

    mZoomIcon.setColorFilter(v == mZoomBox ? selectedColor : defaultColor);
    mAngleIcon.setColorFilter(v == mAngleBox ? selectedColor : defaultColor);
    mZoomText.setTextColor(v == mZoomBox ? selectedColor : defaultColor);
    mAngleText.setTextColor(v == mAngleBox ? selectedColor : defaultColor);

    mAngleLayout.setVisibility(v == mAngleBox ? View.VISIBLE : View.GONE);
    mZoomLayout.setVisibility(v == mZoomBox ? View.VISIBLE : View.GONE);

    // The mode is gated by applyPositionMode. Starting from 7, the flip and rotate-90 boxes keep
    // the mode at 7 and notify each time. The angle or zoom box stores 1, after which every later
    // call is ignored.
    if (v == mAngleBox) {
      mFeatureTitle.setVisibility(View.GONE);
      applyPositionMode(1);
    } else if (v == mFlipBox) {
      mFeatureTitle.setVisibility(View.VISIBLE);
      applyPositionMode(7);
      flip();
    } else if (v == mRotate90Box) {
      mFeatureTitle.setVisibility(View.VISIBLE);
      applyPositionMode(7);
      rotate90();
    } else if (v == mZoomBox) {
      mFeatureTitle.setVisibility(View.GONE);
      applyPositionMode(1);
    }

    if (v == mAngleBox) {
      AnalyticsTracker.trackAlert(activity, "PhotoRotateFragment", "RotateItemClick", "Angle");
    } else if (v == mFlipBox) {
      AnalyticsTracker.trackAlert(activity, "PhotoRotateFragment", "RotateItemClick", "Flip");
    } else if (v == mRotate90Box) {
      AnalyticsTracker.trackAlert(activity, "PhotoRotateFragment", "RotateItemClick", "Rotate90");
    } else if (v == mZoomBox) {
      AnalyticsTracker.trackAlert(activity, "PhotoRotateFragment", "RotateItemClick", "Zoom");
    }
  }

  /**
   * 高级功能界面Seekbar复位到中间
   */
  public void resetSeekBars() {
    // The null checks cover calls made before onCreateView has created the seek bars. The
    // programmatic setProgress skips the listeners' fromUser branches, so the image is untouched
    // and only the posted runnables restore the labels and spacers.
    if (mZoomSeekBar != null && mZoomScaleMapper != null) {
      mZoomSeekBar.setProgress(50);
      mZoomSeekBar.post(new ZoomResetRunnable(this));
    }
    if (mAngleSeekBar != null) {
      mAngleSeekBar.setProgress(180);
      mAngleSeekBar.post(new AngleResetRunnable(this));
    }
  }

  /**
   * 监听缩放变化
   */
  @Override
  public void onRatioChanged(float value, boolean futureZoom) {
    // hasImageEditor guards all three callbacks, so slider and mode changes are dropped when there
    // is no editor.
    if (!hasImageEditor()) {
      return;
    }
    applyZoom(value, futureZoom);
  }

  /**
   * 监听模式修改
   */
  @Override
  public void onModeChanged(int value) {
    if (!hasImageEditor()) {
      return;
    }
    applyRatio(value);
  }

  /**
   * 监听角度变化
   */
  @Override
  public void onValueChanged(float value) {
    if (!hasImageEditor()) {
      return;
    }

    // value is a delta that AngleSeekBarListener computes from this item's current angle, and the
    // item is rotated about its own center.
    GridImageItem item = imageEditor.getSelectedItem();
    item.rotateMatrix(value, item.getCenterArray()[0], item.getCenterArray()[1]);
    sendMessage(16388, null, -1, -1);
  }
}
