package com.jalralin.instashou.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Full-screen layer holding the "more" panel. Expanded, it dims the screen behind the panel and a
 * touch outside the panel collapses it; collapsed, it lets every touch through.
 */
public class WSMoreFrameLayout extends FrameLayout {
    private static final int DIM_COLOR = Color.argb(153, 0, 0, 0);
    private FloatingActionContentView contentView;
    private boolean expanded;

    public WSMoreFrameLayout(Context context) {
        this(context, null);
    }

    public WSMoreFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The panel given in the layout, or, when the layout holds none, one made here.
     */
    public final View getContentView() {
        if (this.contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof FloatingActionContentView) {
                    this.contentView = (FloatingActionContentView) getChildAt(i);
                    break;
                }
            }
            if (this.contentView == null) {
                this.contentView = new WSMoreContentView(getContext());
                addView(this.contentView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
            }
            this.contentView.setVisibility(this.expanded ? VISIBLE : INVISIBLE);
        }
        return this.contentView;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    public final void expand() {
        if (this.expanded) {
            return;
        }
        this.expanded = true;
        View content = getContentView();
        setBackgroundColor(DIM_COLOR);
        content.setVisibility(VISIBLE);
        // Grows out of the bottom-right corner, where the "more" button is.
        content.setPivotX(content.getWidth());
        content.setPivotY(content.getHeight());
        content.setScaleX(0f);
        content.setScaleY(0f);
        content.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    public final void collapse() {
        if (!this.expanded) {
            return;
        }
        this.expanded = false;
        View content = getContentView();
        content.animate().cancel();
        content.setScaleX(1f);
        content.setScaleY(1f);
        content.setVisibility(INVISIBLE);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.expanded) {
            return false;
        }
        // The panel's items took their touches already; anything reaching here is outside them.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            collapse();
        }
        return true;
    }
}
