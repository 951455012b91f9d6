/*
 * Draws a ring that keeps expanding and fading. startAnimator runs a one-second animator from 0 to
 * 1 that repeats without end; each frame stores the value in progress and redraws, and onDraw
 * turns progress into a radius and an alpha. stopAnimator, which also runs on detach, cancels the
 * animator and blanks the view.
 */
package com.jalralin.instashou.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pulsing ring: a circle that grows from half to full size while fading out, over and over,
 * until stopped. It draws attention to the Save button while the exit dialog is up.
 */
public class AnimCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Non-null exactly while the ring runs; onDraw draws nothing when it is null.
     */
    private ValueAnimator animator;
    private float progress = 0f;

    public AnimCircleView(Context context) {
        this(context, null);
    }

    public AnimCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setColor(Color.rgb(250, 64, 130));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public final void startAnimator() {
        // Any running animator is cancelled first, so repeated calls never leave two of them
        // driving progress.
        stopAnimator();
        this.animator = ValueAnimator.ofFloat(0f, 1f);
        this.animator.setDuration(1000);
        this.animator.setRepeatCount(ValueAnimator.INFINITE);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        this.animator.start();
    }

    public final void stopAnimator() {
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
        // Resetting and redrawing clears the last ring, since onDraw returns early once animator
        // is null.
        this.progress = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it is cancelled here to stop it redrawing a view that
        // has left its window.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.animator == null) {
            return;
        }
        // A full stroke width is subtracted so the widest ring stays inside the view. Progress 0.5
        // gives a radius of 0.75 of maxRadius and alpha 127.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f - this.paint.getStrokeWidth();
        float radius = maxRadius * (0.5f + 0.5f * this.progress);
        this.paint.setAlpha((int) (255 * (1f - this.progress)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, this.paint);
    }
}
