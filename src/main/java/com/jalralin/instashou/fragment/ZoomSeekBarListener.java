/*
 * Reacts to drags of the zoom seek bar in PositionFragment. Programmatic changes, or a missing
 * main listener, are ignored. Otherwise it converts progress to a scale, moves the value label,
 * and either reports that scale or, in original mode, replays a fit click. That click resets
 * progress to 50 and reports its own scale instead.
 */
package com.jalralin.instashou.fragment;

import android.widget.SeekBar;

import com.jalralin.instashou.scale.SimpleSeekBarListener;
import com.jalralin.instashou.scale.ZoomScaleMapper;

final class ZoomSeekBarListener extends SimpleSeekBarListener {
    final PositionFragment owner;

    ZoomSeekBarListener(PositionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // The setProgress inside the replayed click arrives with fromUser false, so it does not
        // loop back here.
        if (fromUser && owner.mainListener != null) {
            ZoomScaleMapper.progressToAngle(progress);
            float scale = owner.zoomModel.progressToScale(progress);
            owner.updateZoomValue(progress);
            // dragging while in original mode switches back to fit
            if (owner.fitMode == 7) {
                owner.onClick(owner.fitFitButton);
            } else {
                owner.mainListener.onRatioChanged(scale, true);
            }
        }
    }
}
