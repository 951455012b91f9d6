package com.jalralin.instashou;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch on the view it is attached to by returning true, so touches stop there and
 * do not reach views beneath it.
 */
final class TouchBlockListener implements View.OnTouchListener {
    final AbstractEditActivity activity;

    TouchBlockListener(AbstractEditActivity abstractEditActivity) {
        this.activity = abstractEditActivity;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
