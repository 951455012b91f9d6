package com.jalralin.instashou.fragment;

import android.view.View;

final class ApplyClickListener2 implements View.OnClickListener {
  final PhotoRotateFragment fragment;

  ApplyClickListener2(PhotoRotateFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // Passes positionMode through applyPositionMode, which acts only while originalMode is 7.
    fragment.applyPositionMode(fragment.positionMode);
    ((View.OnClickListener) fragment.activity).onClick(v);
  }
}
