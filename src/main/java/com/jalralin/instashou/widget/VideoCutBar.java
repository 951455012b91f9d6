/*
 * Draws a trim range over a clip and lets the user drag its two handles, holding cutStart and
 * cutEnd in milliseconds with 0 ≤ cutStart ≤ cutEnd ≤ duration. Times map to pixels through
 * timeToX and back through xToTime, over a track inset by one handle width at each side; the
 * handles are drawn in those insets. When the cut is disabled the shown range is the whole clip,
 * but the stored range is kept. The first grabbed handle enables the cut.
 */
package com.jalralin.instashou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Trim bar for a video: a track for the whole duration with a handle at the cut start and one at
 * the cut end, and the two times written under it. Dragging a handle reports
 * onCutProgress(0 for the start handle or 1 for the end handle, start ms, end ms) after
 * onSeekStart; on release onSeekEnd comes just before the last onCutProgress, so a host that
 * thins out the updates can let that one through. Until setReady(true) and while no range is
 * set, touches are ignored.
 */
public class VideoCutBar extends View {

    public interface CutBarCallback {
        void onCutProgress(int which, int left, int right);

        void onSeekStart();

        void onSeekEnd();
    }

    private static final int HANDLE_NONE = -1;
    private static final int HANDLE_LEFT = 0;
    private static final int HANDLE_RIGHT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private float handleWidth;
    private float trackHeight;
    private CutBarCallback callback;
    private boolean cutEnabled;
    private boolean ready;
    private long duration;
    private long cutStart;
    private long cutEnd;
    private int pressedHandle = HANDLE_NONE;

    public VideoCutBar(Context context) {
        this(context, null);
    }

    public VideoCutBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.density = getResources().getDisplayMetrics().density;
        this.handleWidth = 16 * this.density;
        this.trackHeight = 32 * this.density;
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public final void setCallback(CutBarCallback callback) {
        this.callback = callback;
    }

    /**
     * Without a cut the handles sit at both ends; the range set stays and shows again once the cut
     * is enabled.
     */
    public final void setCutEnabled(Boolean enabled) {
        // Unboxes the argument, so null throws a NullPointerException.
        this.cutEnabled = enabled.booleanValue();
        invalidate();
    }

    public final void setCutRange(long duration, long cutStart, long cutEnd) {
        this.duration = Math.max(0, duration);
        // Clamps into the clip and orders the ends: with duration 10000, the range -500..12000
        // becomes 0..10000, and 8000..5000 becomes 8000..8000.
        this.cutStart = Math.max(0, Math.min(cutStart, this.duration));
        this.cutEnd = Math.max(this.cutStart, Math.min(cutEnd, this.duration));
        invalidate();
    }

    public final void setReady(Boolean ready) {
        this.ready = ready.booleanValue();
        if (!this.ready) {
            // A handle held when readiness is withdrawn is let go without an onSeekEnd call.
            this.pressedHandle = HANDLE_NONE;
        }
        invalidate();
    }

    /**
     * The look for the preview screen: a slimmer track and handles.
     */
    public final void applyPreviewStyle() {
        this.handleWidth = 12 * this.density;
        this.trackHeight = 24 * this.density;
        // Layout is redone because the measured height depends on trackHeight.
        requestLayout();
        invalidate();
    }

    public final void setTextColor(int color) {
        this.textPaint.setColor(color);
        invalidate();
    }

    public final void setTypeface(Typeface typeface) {
        this.textPaint.setTypeface(typeface);
        // The typeface changes the font metrics that onMeasure adds to the height.
        requestLayout();
        invalidate();
    }

    private long shownStart() {
        return this.cutEnabled ? this.cutStart : 0;
    }

    private long shownEnd() {
        return this.cutEnabled ? this.cutEnd : this.duration;
    }

    private float timeToX(long time) {
        float width = getWidth() - 2 * this.handleWidth;
        // With a 1032 px view and 16 px handles the track is 1000 px wide; at duration 20000, time
        // 5000 sits at 16 + 250 = 266. A zero duration puts every time at the track start.
        return this.handleWidth + (this.duration > 0 ? width * time / this.duration : 0);
    }

    private long xToTime(float x) {
        float width = getWidth() - 2 * this.handleWidth;
        if (width <= 0 || this.duration <= 0) {
            return 0;
        }
        // The inverse of timeToX, clamped to the track, so a finger beyond either end gives 0 or
        // the duration.
        float ratio = Math.max(0f, Math.min(1f, (x - this.handleWidth) / width));
        return Math.round(ratio * (double) this.duration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means this view receives none of the gesture's later
        // events.
        if (!this.ready || this.duration <= 0 || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The left handle is drawn left of its time, the right handle right of its time.
                float leftX = timeToX(shownStart()) - this.handleWidth / 2f;
                float rightX = timeToX(shownEnd()) + this.handleWidth / 2f;
                // A handle is hit within one and a half handle widths of its centre; the nearer
                // handle wins, and the right one wins on an equal distance.
                float reach = this.handleWidth * 1.5f;
                float toLeft = Math.abs(x - leftX);
                float toRight = Math.abs(x - rightX);
                if (toLeft <= reach || toRight <= reach) {
                    this.pressedHandle = toLeft < toRight ? HANDLE_LEFT : HANDLE_RIGHT;
                } else {
                    this.pressedHandle = HANDLE_NONE;
                    return false;
                }
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (!this.cutEnabled) {
                    // The first drag starts a cut from the whole clip.
                    this.cutStart = 0;
                    this.cutEnd = this.duration;
                    this.cutEnabled = true;
                }
                if (this.callback != null) {
                    this.callback.onSeekStart();
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (this.pressedHandle == HANDLE_NONE) {
                    return false;
                }
                if (this.pressedHandle == HANDLE_LEFT) {
                    // Shifting x by half a handle turns the handle centre under the finger back
                    // into the time edge it marks, so grabbing a handle does not make it jump;
                    // each handle stops at the other.
                    this.cutStart = Math.min(xToTime(x + this.handleWidth / 2f), this.cutEnd);
                } else {
                    this.cutEnd = Math.max(xToTime(x - this.handleWidth / 2f), this.cutStart);
                }
                // Saved before the release clears pressedHandle, so the last progress call still
                // names the handle.
                int which = this.pressedHandle;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    this.pressedHandle = HANDLE_NONE;
                    if (this.callback != null) {
                        this.callback.onSeekEnd();
                    }
                }
                if (this.callback != null) {
                    // The times are passed as int milliseconds.
                    this.callback.onCutProgress(which, (int) this.cutStart, (int) this.cutEnd);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the seek but sends no last progress; the range stays as it was
                // after the last move.
                if (this.pressedHandle != HANDLE_NONE) {
                    this.pressedHandle = HANDLE_NONE;
                    if (this.callback != null) {
                        this.callback.onSeekEnd();
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        // The height is the track, a 4 dp gap and one text line; resolveSize then lets the
        // parent's spec override it.
        int height = (int) Math.ceil(this.trackHeight + 4 * this.density + metrics.descent - metrics.ascent);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = timeToX(shownStart());
        float right = timeToX(shownEnd());
        // the whole clip, dimmed
        this.paint.setColor(Color.argb(77, 128, 128, 128));
        this.rect.set(this.handleWidth, 0, getWidth() - this.handleWidth, this.trackHeight);
        canvas.drawRect(this.rect, this.paint);
        // the kept part, framed, with a handle either side
        this.paint.setColor(this.ready ? Color.rgb(250, 64, 130) : Color.GRAY);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2 * this.density);
        // Inset by one dp at top and bottom so the 2 dp stroke, half of which lies outside the
        // path, stays within the track.
        this.rect.set(left, this.density, right, this.trackHeight - this.density);
        canvas.drawRect(this.rect, this.paint);
        this.paint.setStyle(Paint.Style.FILL);
        this.rect.set(left - this.handleWidth, 0, left, this.trackHeight);
        canvas.drawRect(this.rect, this.paint);
        this.rect.set(right, 0, right + this.handleWidth, this.trackHeight);
        canvas.drawRect(this.rect, this.paint);
        // times under the handles
        float baseline = this.trackHeight + 4 * this.density - this.textPaint.ascent();
        String startText = formatTime(shownStart());
        String endText = formatTime(shownEnd());
        // The start time begins at the left handle's outer edge and the end time ends at the right
        // handle's outer edge, each held inside the view.
        canvas.drawText(startText, Math.max(0, left - this.handleWidth), baseline, this.textPaint);
        float endWidth = this.textPaint.measureText(endText);
        canvas.drawText(endText, Math.min(getWidth() - endWidth, right + this.handleWidth - endWidth), baseline,
                this.textPaint);
    }

    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        // Minutes, seconds and tenths, with the tenths cut rather than rounded: 75250 ms gives
        // 01:15.2.
        return String.format(Locale.ENGLISH, "%02d:%02d.%d", seconds / 60, seconds % 60, (ms % 1000) / 100);
    }
}
