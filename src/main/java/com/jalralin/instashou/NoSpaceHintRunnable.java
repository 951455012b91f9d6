package com.jalralin.instashou;

import com.jalralin.util.DialogHelper;

/**
 * Posted from saveVideo (a background thread) when the free space is below the estimate; shows
 * the not-enough-space hint with the space the save needs, in MB, on the UI thread.
 */
final class NoSpaceHintRunnable implements Runnable {
    final VideoEditActivity activity;
    final long neededSpace;

    NoSpaceHintRunnable(VideoEditActivity activity, long neededSpace) {
        this.activity = activity;
        this.neededSpace = neededSpace;
    }

    @Override
    public final void run() {
        DialogHelper.showErrorDialog(this.activity, false,
                this.activity.getString(R.string.sd_card_space_not_enough_hint) + " (" + this.neededSpace + "M)", 4868);
    }
}
