// Stand-in for the forked PhotoView library's uk.co.senab.photoview.gestures.OnGestureListener (not
// served; the served 1.2.4 has no MotionEvent parameter): the three callbacks the app implements.
package uk.co.senab.photoview.gestures;

import android.view.MotionEvent;

public interface OnGestureListener {

    /**
     * The pointer moved by dx, dy pixels since the last call.
     */
    void onDrag(MotionEvent event, float dx, float dy);

    /**
     * The last pointer lifted at startX, startY while moving at velocityX, velocityY (px/s).
     */
    void onFling(MotionEvent event, float startX, float startY, float velocityX, float velocityY);

    /**
     * The pointer span changed by the factor scale about focusX, focusY since the last call.
     */
    void onScale(MotionEvent event, float scale, float focusX, float focusY);
}
