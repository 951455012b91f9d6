/*
 * Drives VersionedGestureDetector with hand-built MotionEvents. Its listeners log drags, flings
 * and rotate ends as strings, multiply the scale factors and add up rotation deltas; send builds
 * one event from coordinate pairs and feeds it straight to the detector. JUnit creates a new
 * instance for each test, so the log, the product and the sum start fresh each time.
 */
package uk.co.senab.photoview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.multitouch.RotateGestureDetector;

/**
 * Feeds real one- and two-finger MotionEvents to the detector PhotoEditView uses and reads the
 * drag, fling, scale and rotate callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionedGestureDetectorTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Starts at 1 so that it holds the product of every scale factor reported.
     */
    private float scaleProduct = 1f;
    private float rotation;

    private final GestureDetector detector = VersionedGestureDetector.newInstance(
            RuntimeEnvironment.getApplication(),
            new OnGestureListener() {
                @Override
                public void onDrag(MotionEvent event, float dx, float dy) {
                    calls.add("drag " + dx + "," + dy);
                }

                @Override
                public void onFling(MotionEvent event, float startX, float startY, float velocityX, float velocityY) {
                    calls.add("fling " + startX + "," + startY + (velocityY > 0 ? " down" : " up"));
                }

                @Override
                public void onScale(MotionEvent event, float scale, float focusX, float focusY) {
                    scaleProduct *= scale;
                }
            },
            new RotateGestureDetector.SimpleOnRotateGestureListener() {
                @Override
                public boolean onRotate(RotateGestureDetector detector) {
                    rotation += detector.getRotationDegreesDelta();
                    return true;
                }

                @Override
                public void onRotateEnd(RotateGestureDetector detector) {
                    calls.add("rotate end");
                }
            });

    /** One event with pointers at (x0, y0) and, when given, (x1, y1). */
    private boolean send(long time, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal indexes, so the second finger keeps id 1 from its down to its up.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        // Only the event time changes between calls; down time, flags, device and source stay 0
        // and precision stays 1.
        MotionEvent event = MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        boolean handled = detector.onTouchEvent(event);
        event.recycle();
        return handled;
    }

    private static int pointer(int action, int index) {
        // Puts the pointer index into the action's index bits: ACTION_POINTER_DOWN (5) with index
        // 1 gives 5 | 1<<8 = 261.
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    @Test
    public void oneFingerDragsPastTheSlopThenFlings() {
        send(0, MotionEvent.ACTION_DOWN, 100, 100);
        send(5, MotionEvent.ACTION_MOVE, 100, 103);   // within the touch slop: no drag yet
        // The first drag is 30, measured from the down point at y 100, not from the slop move at y
        // 103.
        assertTrue(send(10, MotionEvent.ACTION_MOVE, 100, 130));
        send(15, MotionEvent.ACTION_MOVE, 110, 150);
        // The up comes 100 px lower in 5 ms; it brings no drag of its own, only a fling reported
        // at the up point with positive y velocity.
        send(20, MotionEvent.ACTION_UP, 110, 250);
        assertEquals(java.util.Arrays.asList("drag 0.0,30.0", "drag 10.0,20.0", "fling 110.0,250.0 down"), calls);
    }

    @Test
    public void twoFingersScaleAndRotate() {
        // Spreading: the scale factors multiply up to the span at the end over the span where
        // scaling began (600 -> 1200).
        send(0, MotionEvent.ACTION_DOWN, 100, 100);
        // The span is 300 when the second finger lands, so the move to 600 is left out of the
        // product, which would otherwise be 4. Both fingers stay on y 100, so nothing rotates.
        send(0, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 100, 100, 400, 100);
        send(10, MotionEvent.ACTION_MOVE, 100, 100, 700, 100);
        send(20, MotionEvent.ACTION_MOVE, 100, 100, 1300, 100);
        send(30, pointer(MotionEvent.ACTION_POINTER_UP, 1), 100, 100, 1300, 100);
        send(40, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(2f, scaleProduct, 0.01f);
        assertEquals(0f, rotation, 0.01f);
        // Cleared so that the last check sees only what the rotation gesture adds.
        calls.clear();

        // Turning the second finger a quarter round the first, clockwise on screen, in two steps.
        send(100, MotionEvent.ACTION_DOWN, 500, 500);
        send(100, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 500, 500, 800, 500);
        // (712,712) lies 212,212 from the first finger, at 45 degrees and still about 300 px away;
        // (500,800) is straight below it, at 90 degrees, so the span stays near 300 throughout.
        send(110, MotionEvent.ACTION_MOVE, 500, 500, 712, 712);
        send(120, MotionEvent.ACTION_MOVE, 500, 500, 500, 800);
        assertEquals(90f, rotation, 0.5f);
        send(130, pointer(MotionEvent.ACTION_POINTER_UP, 1), 500, 500, 500, 800);
        send(140, MotionEvent.ACTION_UP, 500, 500);
        assertEquals(java.util.Arrays.asList("rotate end"), calls);
    }
}
