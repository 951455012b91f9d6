package com.jalralin.instashou.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button that shows touch feedback: a ripple in the ripple colour, and, when set, an
 * overlay drawable drawn over the image while the view is pressed.
 */
public class RippleImageView extends ImageView {
    private Drawable touchOverlay;

    public RippleImageView(Context context) {
        super(context);
        init();
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setRippleColor(0);
    }

    /**
     * colorResId names a colour resource; 0 gives a light grey ripple. The ripple is drawn as the
     * foreground, so a background set later stays.
     */
    public final void setRippleColor(int colorResId) {
        int color = colorResId != 0 ? getResources().getColor(colorResId) : Color.argb(64, 128, 128, 128);
        setForeground(new RippleDrawable(ColorStateList.valueOf(color), null, null));
    }

    /**
     * The drawable is drawn over the image while the view is pressed.
     */
    public final void setTouchOverlay(int drawableResId) {
        this.touchOverlay = drawableResId != 0 ? getResources().getDrawable(drawableResId) : null;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.touchOverlay != null && isPressed()) {
            this.touchOverlay.setBounds(0, 0, getWidth(), getHeight());
            this.touchOverlay.draw(canvas);
        }
    }
}
