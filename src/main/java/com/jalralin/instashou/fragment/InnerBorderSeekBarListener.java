/*
 * Turns inner-border seek bar moves into a border scale and reports it to the collage adjust
 * listener, if one is set.
 */
package com.jalralin.instashou.fragment;

import android.widget.SeekBar;

final class InnerBorderSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PhotoCollageFragment owner;

    InnerBorderSeekBarListener(PhotoCollageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is read as a percent of maxScale. With maxScale 5, progress 40 gives 0.4 * 5 =
        // 2.0.
        float scale = progress / 100.0f * owner.maxScale;
        if (owner.adjustListener != null) {
            owner.adjustListener.onBorderChanged(scale);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
