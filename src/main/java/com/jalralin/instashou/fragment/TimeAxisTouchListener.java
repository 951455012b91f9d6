/*
 * Passes each touch on the time-axis list to the owner's gesture detector so double taps are
 * noticed, and returns false so the list still handles clicks and scrolling itself.
 */
package com.jalralin.instashou.fragment;

import android.view.MotionEvent;
import android.view.View;

final class TimeAxisTouchListener implements View.OnTouchListener {

    final TimeAxisFragment owner;

    TimeAxisTouchListener(TimeAxisFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        owner.gestureDetector.onTouchEvent(motionevent);
        return false;
    }

}
