/*
 * Maps long values onto a 0..1 position for each thumb, and each position onto screen pixels, so
 * the thumbs are drawn and hit-tested in pixels while callers and the listener see values. The
 * setters only store values; updateRange turns the selected values into normalizedMin and
 * normalizedMax, which are what onDraw and evalPressedThumb read. A touch that lands on a thumb or
 * between the thumbs sets pressedThumb. Each later move or release then goes through trackTouch,
 * which updates the positions, recomputes the selected values from them and calls the listener.
 */
package com.jalralin.instashou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb slider over a range of long values (times in ms). Dragging the left thumb moves the
 * start, the right thumb the end, and a drag between them moves both, keeping the length. The
 * listener gets the thumb (0 start, 1 both, 2 end; -1 none) with the selected start and end.
 */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onRangeChanged(int pressedThumb, long start, long end);
    }

    public enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL
    }

    private static final int THUMB_NONE = -1;
    private static final int THUMB_MIN = 0;
    private static final int THUMB_BOTH = 1;
    private static final int THUMB_MAX = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float thumbWidth;
    private long absoluteMinValue = 0;
    private long absoluteMaxValue = 100;
    /**
     * Absolute and selected values take effect on screen only after updateRange; until then the
     * thumbs keep their previous normalized positions.
     */
    private long selectedMinValue = 0;
    private long selectedMaxValue = 100;
    /**
     * Positions in 0..1 across the track; trackTouch and updateRange keep normalizedMin no greater
     * than normalizedMax.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private int backgroundHeight;
    private float thumbPadding = 0f;
    /**
     * One of the THUMB_ constants; it stays set from a grabbing ACTION_DOWN until ACTION_UP or
     * ACTION_CANCEL, and onDraw highlights the thumbs it names.
     */
    private int pressedThumb = THUMB_NONE;
    /**
     * Taken at ACTION_DOWN so that a drag of both thumbs is measured from where it began rather
     * than from the last move.
     */
    private float downX;
    private double downNormalizedMin;
    private double downNormalizedMax;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        this.thumbWidth = 12 * density;
        this.backgroundHeight = (int) (4 * density);
        setFocusable(true);
    }

    public final void setAbsoluteMinValue(long value) {
        this.absoluteMinValue = value;
    }

    public final void setAbsoluteMaxValue(long value) {
        this.absoluteMaxValue = value;
    }

    /**
     * Selects the whole range.
     */
    public final void resetSelectedValues() {
        this.selectedMinValue = this.absoluteMinValue;
        this.selectedMaxValue = this.absoluteMaxValue;
    }

    public final void setSelectedMinValue(long value) {
        this.selectedMinValue = value;
    }

    public final void setSelectedMaxValue(long value) {
        this.selectedMaxValue = value;
    }

    /**
     * Places the thumbs for the values set, clamped into the absolute range.
     */
    public final void updateRange() {
        this.normalizedMin = valueToNormalized(this.selectedMinValue);
        // If the selected max lies below the selected min, the end thumb is pulled onto the start
        // thumb; for example, with absolute 0..1000, a selection of 600..400 gives 0.6 for both.
        this.normalizedMax = Math.max(this.normalizedMin, valueToNormalized(this.selectedMaxValue));
        invalidate();
    }

    public final void setBackgroundHeight(int height) {
        this.backgroundHeight = height;
        invalidate();
    }

    /**
     * Widens each thumb's touch area by this fraction of the thumb width on either side.
     */
    public final void setThumbPadding(float padding) {
        this.thumbPadding = padding;
    }

    public final void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private double valueToNormalized(long value) {
        long span = this.absoluteMaxValue - this.absoluteMinValue;
        // A zero or negative span puts every value at the start instead of dividing by it.
        if (span <= 0) {
            return 0d;
        }
        // Out-of-range values clamp to the ends: with 0..1000, value 250 gives 0.25 and value -50
        // gives 0.
        return Math.max(0d, Math.min(1d, (double) (value - this.absoluteMinValue) / span));
    }

    private long normalizedToValue(double normalized) {
        // Rounds to the nearest long, so with 0..1000 the position 0.3334 becomes 333.
        return Math.round(this.absoluteMinValue + normalized * (this.absoluteMaxValue - this.absoluteMinValue));
    }

    private float normalizedToScreen(double normalized) {
        // Half a thumb is kept free at each end so a thumb centred at 0 or 1 stays fully inside
        // the view; with a 24 px thumb and a 424 px view, 0.5 maps to 12 + 0.5 × 400 = 212.
        float padding = this.thumbWidth / 2f;
        return (float) (padding + normalized * (getWidth() - 2 * padding));
    }

    private double screenToNormalized(float x) {
        float padding = this.thumbWidth / 2f;
        float width = getWidth() - 2 * padding;
        // Before layout, or when the view is narrower than one thumb, every x reads as position 0.
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - padding) / width));
    }

    private int evalPressedThumb(float x) {
        // A thumb answers within half its width plus thumbPadding widths on each side; with a 24
        // px thumb and padding 0.5 that is 12 + 12 = 24 px.
        float reach = this.thumbWidth / 2f + this.thumbWidth * this.thumbPadding;
        float minX = normalizedToScreen(this.normalizedMin);
        float maxX = normalizedToScreen(this.normalizedMax);
        boolean onMin = Math.abs(x - minX) <= reach;
        boolean onMax = Math.abs(x - maxX) <= reach;
        if (onMin && onMax) {
            // Thumbs on top of each other: the nearer wins; on a tie, the one that has room to move.
            if (Math.abs(x - minX) != Math.abs(x - maxX)) {
                return Math.abs(x - minX) < Math.abs(x - maxX) ? THUMB_MIN : THUMB_MAX;
            }
            return this.normalizedMax >= 1d ? THUMB_MIN : THUMB_MAX;
        }
        if (onMin) {
            return THUMB_MIN;
        }
        if (onMax) {
            return THUMB_MAX;
        }
        // A touch strictly between the thumbs and outside both reaches grabs the whole selection.
        if (x > minX && x < maxX) {
            return THUMB_BOTH;
        }
        return THUMB_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.pressedThumb = evalPressedThumb(event.getX());
                if (this.pressedThumb == THUMB_NONE) {
                    // A touch away from the thumbs and the selection is left to View's own
                    // handling and starts no drag.
                    return super.onTouchEvent(event);
                }
                this.downX = event.getX();
                // Snapshot of both positions at the grab, which trackTouch uses to clamp a move of
                // both thumbs.
                this.downNormalizedMin = this.normalizedMin;
                this.downNormalizedMax = this.normalizedMax;
                setPressed(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (this.pressedThumb != THUMB_NONE) {
                    // The release position is applied too, so the last listener call carries the
                    // final values with pressedThumb still set; it is cleared only afterwards.
                    trackTouch(event.getX());
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        this.pressedThumb = THUMB_NONE;
                        setPressed(false);
                    }
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag keeps the positions of the last move and makes no further
                // listener call.
                this.pressedThumb = THUMB_NONE;
                setPressed(false);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void trackTouch(float x) {
        double position = screenToNormalized(x);
        if (this.pressedThumb == THUMB_MIN) {
            // Each single thumb stops at the other thumb, so a start thumb dragged past the end
            // thumb sits on it.
            this.normalizedMin = Math.min(position, this.normalizedMax);
        } else if (this.pressedThumb == THUMB_MAX) {
            this.normalizedMax = Math.max(position, this.normalizedMin);
        } else {
            // Both thumbs move by the same amount and stop together at either end.
            double delta = position - screenToNormalized(this.downX);
            // The shift comes from the offset since ACTION_DOWN, not from the last move, so
            // clamping at an end does not build up drift; for example, from 0.2..0.7 a move of
            // +0.5 is cut to +0.3, giving 0.5..1.0 with the length kept.
            delta = Math.max(-this.downNormalizedMin, Math.min(1d - this.downNormalizedMax, delta));
            this.normalizedMin = this.downNormalizedMin + delta;
            this.normalizedMax = this.downNormalizedMax + delta;
        }
        // Here the selected values are derived from the positions, so after a drag they can differ
        // by rounding from values set earlier.
        this.selectedMinValue = normalizedToValue(this.normalizedMin);
        this.selectedMaxValue = normalizedToValue(this.normalizedMax);
        if (this.listener != null) {
            this.listener.onRangeChanged(this.pressedThumb, this.selectedMinValue, this.selectedMaxValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                ? MeasureSpec.getSize(widthMeasureSpec) : 200;
        // The preferred height is two thumb widths, cut down to an at-most bound and replaced by
        // an exact one.
        int height = (int) (this.thumbWidth * 2);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float half = this.backgroundHeight / 2f;
        float minX = normalizedToScreen(this.normalizedMin);
        float maxX = normalizedToScreen(this.normalizedMax);
        // track, then the selected part
        this.rect.set(this.thumbWidth / 2f, centerY - half, getWidth() - this.thumbWidth / 2f, centerY + half);
        this.paint.setColor(Color.rgb(77, 77, 77));
        canvas.drawRect(this.rect, this.paint);
        this.rect.left = minX;
        this.rect.right = maxX;
        this.paint.setColor(Color.rgb(250, 64, 130));
        canvas.drawRect(this.rect, this.paint);
        // thumbs
        drawThumb(canvas, minX, this.pressedThumb == THUMB_MIN || this.pressedThumb == THUMB_BOTH);
        drawThumb(canvas, maxX, this.pressedThumb == THUMB_MAX || this.pressedThumb == THUMB_BOTH);
    }

    private void drawThumb(Canvas canvas, float x, boolean pressed) {
        this.paint.setColor(pressed ? Color.rgb(250, 64, 130) : Color.WHITE);
        // Each thumb is the full view height and one thumb wide, centred on x, with corners a
        // quarter of its width.
        this.rect.set(x - this.thumbWidth / 2f, 0, x + this.thumbWidth / 2f, getHeight());
        float corner = this.thumbWidth / 4f;
        canvas.drawRoundRect(this.rect, corner, corner, this.paint);
    }
}
