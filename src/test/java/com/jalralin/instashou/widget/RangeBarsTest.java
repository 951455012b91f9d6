package com.jalralin.instashou.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Drags the range bar, the cut bar and the colour bar with touch events and reads what their
 * listeners receive.
 */
@RunWith(RobolectricTestRunner.class)
public class RangeBarsTest {
    private final List<String> calls = new ArrayList<>();

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static boolean touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
        boolean handled = view.onTouchEvent(event);
        event.recycle();
        return handled;
    }

    private static void drag(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void rangeSeekBarReportsThumbAndTimes() {
        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication());
        // 12px thumbs at density 1, so the track runs from x 6 to x 994 (988px for 0..9880 ms).
        layout(bar, 1000, 24);
        bar.setAbsoluteMinValue(0);
        bar.setAbsoluteMaxValue(9880);
        bar.resetSelectedValues();
        bar.setSelectedMinValue(2000);
        bar.setSelectedMaxValue(6000);
        bar.updateRange();
        bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeChanged(int pressedThumb, long start, long end) {
                calls.add(pressedThumb + ":" + start + "-" + end);
            }
        });

        drag(bar, 206, 306);   // start thumb, 100px right
        drag(bar, 606, 556);   // end thumb, 50px left
        drag(bar, 400, 500);   // between the thumbs: both move, the length stays
        drag(bar, 500, 5000);  // both, stopped at the right end
        drag(bar, 994, 100);   // the end thumb stops at the start thumb
        assertEquals(false, touch(bar, MotionEvent.ACTION_DOWN, 20)); // outside: nothing

        assertEquals(java.util.Arrays.asList(
                "0:3000-6000", "0:3000-6000",
                "2:3000-5500", "2:3000-5500",
                "1:4000-6500", "1:4000-6500",
                "1:7380-9880", "1:7380-9880",
                "2:7380-7380", "2:7380-7380"), calls);
    }

    @Test
    public void cutBarIgnoresTouchUntilReadyThenReportsHandles() {
        VideoCutBar bar = new VideoCutBar(RuntimeEnvironment.getApplication());
        // 16px handles: the clip's 0..10000 ms lies between x 16 and x 1016.
        layout(bar, 1032, 60);
        bar.setCallback(new VideoCutBar.CutBarCallback() {
            @Override
            public void onCutProgress(int which, int left, int right) {
                calls.add(which + ":" + left + "-" + right);
            }

            @Override
            public void onSeekStart() {
                calls.add("start");
            }

            @Override
            public void onSeekEnd() {
                calls.add("end");
            }
        });
        bar.setCutEnabled(Boolean.FALSE);
        bar.setCutRange(10000, 1000, 9000);
        assertEquals(false, touch(bar, MotionEvent.ACTION_DOWN, 8));
        bar.setReady(Boolean.TRUE);
        // Cut off: handles at both ends, and the first drag starts a cut of the whole clip.
        drag(bar, 8, 208);
        bar.setCutEnabled(Boolean.TRUE);
        drag(bar, 1024, 924);
        // A touch away from both handles (now at 2000 and 9000 ms) does nothing.
        drag(bar, 1024, 0);
        // on release the end comes before the last position
        assertEquals(java.util.Arrays.asList(
                "start", "0:2000-10000", "end", "0:2000-10000",
                "start", "1:2000-9000", "end", "1:2000-9000"), calls);
    }

    @Test
    public void colorBarReportsTheColourUnderTheFinger() {
        ColorSelectorBar bar = new ColorSelectorBar(RuntimeEnvironment.getApplication());
        // Nine stops over 800px: a stop every 100px, white at 0, red at 100, ..., black at 800.
        layout(bar, 800, 40);
        bar.setColorListener(new ColorSelectorBar.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                calls.add(Integer.toHexString(color));
            }
        });
        assertTrue(touch(bar, MotionEvent.ACTION_DOWN, -50));
        touch(bar, MotionEvent.ACTION_MOVE, 150);
        touch(bar, MotionEvent.ACTION_MOVE, 300);
        touch(bar, MotionEvent.ACTION_MOVE, 5000);
        touch(bar, MotionEvent.ACTION_UP, 5000);
        assertEquals(java.util.Arrays.asList("ffffffff", "ffff8000", "ff00ff00", "ff000000"), calls);
    }
}
