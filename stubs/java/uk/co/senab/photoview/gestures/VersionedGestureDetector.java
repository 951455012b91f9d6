// Stand-in for the forked PhotoView library's uk.co.senab.photoview.gestures.VersionedGestureDetector
// (not served; the served 1.2.4 has only a two-argument newInstance): builds a detector that turns
// MotionEvents into drag, fling, scale and rotate callbacks.
package uk.co.senab.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import uk.co.senab.photoview.multitouch.RotateGestureDetector;

public final class VersionedGestureDetector {

    private VersionedGestureDetector() {
    }

    public static GestureDetector newInstance(Context context, OnGestureListener listener,
                                              RotateGestureDetector.OnRotateGestureListener rotateListener) {
        return new MultiTouchDetector(context, listener, rotateListener);
    }

    private static final class MultiTouchDetector implements GestureDetector,
            ScaleGestureDetector.OnScaleGestureListener {
        private static final int INVALID_POINTER_ID = -1;

        private final OnGestureListener listener;
        private final ScaleGestureDetector scaleDetector;
        private final RotateGestureDetector rotateDetector;
        private final float touchSlop;
        private final float minimumVelocity;

        private VelocityTracker velocityTracker;
        private MotionEvent currentEvent;
        private int activePointerId = INVALID_POINTER_ID;
        private float lastX;
        private float lastY;
        private boolean dragging;

        MultiTouchDetector(Context context, OnGestureListener listener,
                           RotateGestureDetector.OnRotateGestureListener rotateListener) {
            this.listener = listener;
            ViewConfiguration configuration = ViewConfiguration.get(context);
            this.touchSlop = configuration.getScaledTouchSlop();
            this.minimumVelocity = configuration.getScaledMinimumFlingVelocity();
            this.scaleDetector = new ScaleGestureDetector(context, this);
            this.rotateDetector = rotateListener != null ? new RotateGestureDetector(rotateListener) : null;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                return false;
            }
            listener.onScale(currentEvent, scaleFactor, detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            currentEvent = event;
            scaleDetector.onTouchEvent(event);
            if (rotateDetector != null) {
                rotateDetector.onTouchEvent(event);
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    lastX = event.getX();
                    lastY = event.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int index = event.findPointerIndex(activePointerId);
                    if (index < 0) {
                        index = 0;
                    }
                    float x = event.getX(index);
                    float y = event.getY(index);
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (!dragging) {
                        dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (dragging) {
                        listener.onDrag(event, dx, dy);
                        lastX = x;
                        lastY = y;
                    }
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // When the active pointer lifts, the drag goes on with another one, from its
                    // own position, so the item does not jump.
                    int upIndex = event.getActionIndex();
                    if (event.getPointerId(upIndex) == activePointerId) {
                        int newIndex = upIndex == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newIndex);
                        lastX = event.getX(newIndex);
                        lastY = event.getY(newIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (dragging && velocityTracker != null) {
                        lastX = event.getX();
                        lastY = event.getY();
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000);
                        float vX = velocityTracker.getXVelocity();
                        float vY = velocityTracker.getYVelocity();
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity) {
                            listener.onFling(event, lastX, lastY, vX, vY);
                        }
                    }
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = INVALID_POINTER_ID;
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
            boolean handled = dragging || scaleDetector.isInProgress()
                    || (rotateDetector != null && rotateDetector.isInProgress());
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                dragging = false;
            }
            currentEvent = null;
            return handled;
        }
    }
}
