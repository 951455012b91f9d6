package com.jalralin.instashou.fragment;

import android.view.View;

final class ApplyClickListener2 implements View.OnClickListener {
  final PhotoRotateFragment fragment;

  ApplyClickListener2(PhotoRotateFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // Passes angle through setPendingAngle, which acts only while mode is 7.
    fragment.setPendingAngle(fragment.angle);
    ((View.OnClickListener) fragment.activity).onClick(v);
  }
}
