// Stand-in for the PhotoView library's uk.co.senab.photoview.gestures.GestureDetector (the fork this
// app used is not served): the one member the app calls.
package uk.co.senab.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    /**
     * Feeds one touch event; answers whether a drag, scale or rotation took it.
     */
    boolean onTouchEvent(MotionEvent event);
}
