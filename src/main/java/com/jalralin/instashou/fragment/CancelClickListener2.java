package com.jalralin.instashou.fragment;

import android.view.View;

final class CancelClickListener2 implements View.OnClickListener {
  final PhotoRotateFragment fragment;

  CancelClickListener2(PhotoRotateFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // Passes mode back through setPendingAngle, which acts only while mode is 7.
    fragment.setPendingAngle(fragment.mode);
    ((View.OnClickListener) fragment.activity).onClick(v);
  }
}
