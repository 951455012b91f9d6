// Stand-in for the forked PhotoView library's uk.co.senab.photoview.multitouch.RotateGestureDetector
// (not served): turns the angle of the line through the first two pointers into rotation callbacks.
package uk.co.senab.photoview.multitouch;

import android.view.MotionEvent;

public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateGestureListener listener;
    private boolean rotating;
    private float previousAngle;
    private float delta;

    public RotateGestureDetector(OnRotateGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Degrees the pointer line turned since the last onRotate, clockwise on screen positive.
     */
    public float getRotationDegreesDelta() {
        return delta;
    }

    public boolean isInProgress() {
        return rotating;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    rotating = true;
                    previousAngle = angleOf(event);
                    delta = 0f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    float angle = angleOf(event);
                    delta = angle - previousAngle;
                    // Crossing the ±180 line must not read as a full turn.
                    if (delta > 180f) {
                        delta -= 360f;
                    } else if (delta < -180f) {
                        delta += 360f;
                    }
                    // The angle moves on only when the listener took the step, so small steps add up.
                    if (listener.onRotate(this)) {
                        previousAngle = angle;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of the first two pointers ends the gesture.
                if (rotating && event.getActionIndex() < 2) {
                    endRotation();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (rotating) {
                    endRotation();
                }
                break;
        }
        return rotating;
    }

    private void endRotation() {
        rotating = false;
        listener.onRotateEnd(this);
        delta = 0f;
    }

    private static float angleOf(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
