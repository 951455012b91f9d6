package com.jalralin.instashou.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Root of the edit screens: a vertical LinearLayout (top bar, preview, ad, tool bar) that can lay a
 * progress indicator with a text over everything. In single-image collage mode the layout keeps
 * the content height it was given, so showing the collage gallery does not squeeze the preview.
 */
public class EditLayoutView extends LinearLayout {
    private FrameLayout progressLayer;
    private TextView progressText;
    private boolean singleImageMode;
    private int contentHeight;

    public EditLayoutView(Context context) {
        this(context, null);
    }

    public EditLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the indicator over the layout; with showDialog the text shows on a dark box beside it,
     * otherwise only the spinner shows. The layer takes every touch while it is up.
     */
    public final void showProgress(String text, boolean showDialog) {
        if (this.progressLayer == null) {
            Context context = getContext();
            this.progressLayer = new FrameLayout(context);
            this.progressLayer.setClickable(true);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(HORIZONTAL);
            box.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            box.setPadding(padding, padding, padding, padding);
            box.addView(new ProgressBar(context));
            this.progressText = new TextView(context);
            this.progressText.setTextColor(Color.WHITE);
            this.progressText.setPadding(padding, 0, 0, 0);
            box.addView(this.progressText);
            this.progressLayer.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        View box = this.progressLayer.getChildAt(0);
        this.progressText.setText(text);
        this.progressText.setVisibility(showDialog && text != null ? VISIBLE : GONE);
        box.setBackgroundColor(showDialog ? Color.argb(204, 0, 0, 0) : Color.TRANSPARENT);
        this.progressLayer.setVisibility(VISIBLE);
        // The layer is an overlay, drawn and laid out by hand rather than as a row of the column.
        if (this.progressLayer.getParent() == null) {
            getOverlay().add(this.progressLayer);
        }
        layoutProgressLayer();
        invalidate();
    }

    public final boolean isProgressShowing() {
        return this.progressLayer != null && this.progressLayer.getVisibility() == VISIBLE
                && this.progressLayer.getParent() != null;
    }

    public final void hideProgress() {
        if (this.progressLayer != null) {
            this.progressLayer.setVisibility(GONE);
            if (this.progressLayer.getParent() != null) {
                getOverlay().remove(this.progressLayer);
            }
            invalidate();
        }
    }

    private void layoutProgressLayer() {
        if (this.progressLayer == null || this.progressLayer.getParent() == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        this.progressLayer.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        this.progressLayer.layout(0, 0, w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutProgressLayer();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Views in the overlay get no touches, so the layout keeps them from the rows instead.
        return isProgressShowing() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isProgressShowing() || super.onTouchEvent(event);
    }

    public final void setSingleImageMode(boolean singleImageMode) {
        this.singleImageMode = singleImageMode;
    }

    public final void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public final void refreshLayout() {
        requestLayout();
        invalidate();
    }

    /**
     * Leaves single-image mode and forgets the kept height.
     */
    public final void resetLayout() {
        this.singleImageMode = false;
        this.contentHeight = 0;
        refreshLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.singleImageMode && this.contentHeight > 0
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(this.contentHeight,
                    MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
