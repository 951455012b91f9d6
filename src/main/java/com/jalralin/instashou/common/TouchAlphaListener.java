/*
 * Gives touched views a pressed look by dimming text color and image alpha on touch down, then
 * restoring full opacity on release or cancel. It applies this to the touched view and,
 * recursively, to every descendant.
 */
package com.jalralin.instashou.common;

import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class TouchAlphaListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        applyTouchAlpha(v, event);
        // Returning false leaves the event unconsumed, so click and other handlers still receive
        // it.
        return false;
    }

    private void applyTouchAlpha(View v, MotionEvent event) {
        if (v instanceof ViewGroup) {
            // Children are handled before the group itself, so a whole subtree dims together.
            int i;
            for (i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                applyTouchAlpha(((ViewGroup) v).getChildAt(i), event);
        }
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                if (v instanceof TextView) {
                    final TextView tv = (TextView) v;
                    final int color = tv.getCurrentTextColor();
                    // 0x33 is 51 of 255, about 20% opacity; the color's RGB channels are kept.
                    tv.setTextColor(Color.argb(0x33, Color.red(color), Color.green(color), Color.blue(color)));
                } else if (v instanceof ImageView) {
                    ((ImageView) v).setAlpha(0x33);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (v instanceof TextView) {
                    final TextView tv = (TextView) v;
                    final int color = tv.getCurrentTextColor();
                    // Restores full opacity rather than whatever alpha the view had before the
                    // touch.
                    tv.setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
                } else if (v instanceof ImageView) {
                    ((ImageView) v).setAlpha(255);
                }
                break;
        }
    }

}
