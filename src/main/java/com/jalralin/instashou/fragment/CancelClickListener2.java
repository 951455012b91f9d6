package com.jalralin.instashou.fragment;

import android.view.View;

final class CancelClickListener2 implements View.OnClickListener {
  final PhotoRotateFragment fragment;

  CancelClickListener2(PhotoRotateFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // Passes originalMode back through applyPositionMode, which acts only while it is 7.
    fragment.applyPositionMode(fragment.originalMode);
    ((View.OnClickListener) fragment.activity).onClick(v);
  }
}
