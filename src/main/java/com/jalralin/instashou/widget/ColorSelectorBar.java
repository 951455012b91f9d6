/*
 * Maps touch positions along a gradient bar to colours. onSizeChanged fits the bar inside the
 * padding and builds its gradient. On every down and move, onTouchEvent clamps the finger's x to
 * the bar, stores it for the marker and passes colorAt of it to the listener. colorAt computes the
 * gradient's evenly spaced stops in code, so the reported colour matches what is drawn.
 */
package com.jalralin.instashou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal colour bar: white, the hues from red round to red, then black. Touching or dragging
 * along it reports the colour under the finger; a ring marks the last picked spot.
 */
public class ColorSelectorBar extends View {

    public interface ColorListener {
        void onColorSelected(int color);
    }

    /**
     * Nine stops, so eight equal segments along the bar.
     */
    private static final int[] COLORS = {
            Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA,
            Color.RED, Color.BLACK};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private ColorListener colorListener;
    /**
     * -1 means nothing has been picked yet, so no ring is drawn.
     */
    private float markerX = -1f;

    public ColorSelectorBar(Context context) {
        this(context, null);
    }

    public ColorSelectorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.markerPaint.setStyle(Paint.Style.STROKE);
        this.markerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        this.markerPaint.setColor(Color.DKGRAY);
    }

    public final void setColorListener(ColorListener listener) {
        this.colorListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.barRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        // The gradient is in absolute pixels, so it is rebuilt on every size change; null
        // positions spread the stops evenly.
        this.barPaint.setShader(new LinearGradient(this.barRect.left, 0, this.barRect.right, 0, COLORS, null,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float corner = this.barRect.height() / 2f;
        canvas.drawRoundRect(this.barRect, corner, corner, this.barPaint);
        if (this.markerX >= 0) {
            // The ring's radius is half the bar height, which matches the bar's rounded ends.
            canvas.drawCircle(this.markerX, this.barRect.centerY(), corner, this.markerPaint);
        }
    }

    /**
     * The colour at x, the same interpolation between the stops the bar is drawn with.
     */
    final int colorAt(float x) {
        float width = this.barRect.width();
        // Before layout the bar has no width, so white, the first stop, is returned.
        if (width <= 0) {
            return COLORS[0];
        }
        float position = Math.max(0f, Math.min(1f, (x - this.barRect.left) / width)) * (COLORS.length - 1);
        // Example: x at 3/16 of the width gives position 1.5, index 1 and fraction 0.5, halfway
        // from red to yellow, which is rgb(255, 128, 0). At the right end, position 8 is clamped
        // to index 7 with fraction 1, giving black and keeping index + 1 in range.
        int index = Math.min((int) position, COLORS.length - 2);
        float fraction = position - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true from the down event is what makes the later move events arrive here.
            case MotionEvent.ACTION_DOWN:
                // A scrolling parent must not take the drag away.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Clamped so that dragging past either end keeps the marker and the colour at the
                // end stop.
                this.markerX = Math.max(this.barRect.left, Math.min(this.barRect.right, event.getX()));
                if (this.colorListener != null) {
                    this.colorListener.onColorSelected(colorAt(this.markerX));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel are consumed without a report, so the last colour stays picked.
                return true;
        }
        return super.onTouchEvent(event);
    }
}
