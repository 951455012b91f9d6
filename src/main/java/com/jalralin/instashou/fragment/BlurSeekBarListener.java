/*
 * Keeps the fragment's blur level, label layout and on/off text in step with the seekbar. Only
 * changes made by the user reach the editor and analytics.
 */
package com.jalralin.instashou.fragment;

import android.widget.SeekBar;

final class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final BlurBackgroundFragment fragment;

    BlurSeekBarListener(BlurBackgroundFragment blurBackgroundFragment) {
        fragment = blurBackgroundFragment;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        fragment.blurLevel = progress;
        fragment.updateLevelLayout(progress);
        // Programmatic moves from applyBlurLevel arrive with fromUser false; that method has
        // already notified the editor, so skipping here avoids a second notification.
        if(fromUser && fragment.blurUpdateListener != null) {
            fragment.blurUpdateListener.onBlurLevelChanged(fragment.blurLevel);
            fragment.reportBlurLevel();
        }
        fragment.updateBlurText();
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
