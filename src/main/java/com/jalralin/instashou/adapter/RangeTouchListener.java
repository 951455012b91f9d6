/*
 * Decides, for touches on a row, whether the enclosing ListView may intercept them: a clearly
 * vertical move lets the list keep scrolling, and a horizontal move reaching the adapter's touch
 * slop tells the list not to intercept, so the row keeps the gesture. Since dragging is cleared
 * after either outcome, this is decided once per gesture.
 */
package com.jalralin.instashou.adapter;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Detect horizontal fling motions
 */
final class RangeTouchListener implements View.OnTouchListener {
    
    final TextRangeAdapter adapter;
    
    final ListView listView;
    
    private PointF lastPoint;
    
    private PointF currentPoint;

    private boolean dragging;    
    
    RangeTouchListener(TextRangeAdapter parent, ListView listView) {
        this.adapter = parent;
        this.listView = listView;
        lastPoint = new PointF();
        currentPoint = new PointF();
        dragging = false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            dragging = true;
            lastPoint.set(event.getX(), event.getY());
            currentPoint.set(event.getX(), event.getY());
            break;

        case MotionEvent.ACTION_UP:
            dragging = false;
            break;

        case MotionEvent.ACTION_MOVE:
            // Only the step between two consecutive move events is compared, not the total
            // distance from the down point.
            lastPoint.set(currentPoint);
            currentPoint.set(event.getX(), event.getY());
            break;
        }

        if (dragging) {
            float difY = Math.abs(currentPoint.y - lastPoint.y);
            float difX = Math.abs(currentPoint.x - lastPoint.x);
            if (difY > difX) {
                // vertical
                dragging = false;
                listView.requestDisallowInterceptTouchEvent(false);
            }
            else if (difY < difX) {
                // horizontal
                if (difX >= adapter.touchSlop) {
                    // fling
                    dragging = false;
                    listView.requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        // Returning false leaves the event to the view's own handling.
        return false;
    }

}
