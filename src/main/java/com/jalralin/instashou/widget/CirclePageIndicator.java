/*
 * Draws one outlined dot per adapter page and a filled dot over the current page. The indicator
 * registers itself as the pager's page-change listener. Scroll callbacks store the page and
 * offset, so the filled dot slides between dots during a swipe. Selection snaps the dot to the
 * chosen page and re-measures, since the view's width depends on the page count.
 */
package com.jalralin.instashou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page; the filled dot follows the pager as it scrolls.
 */
public class CirclePageIndicator extends View implements PageChangeListener {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;
    /**
     * Fraction from 0 to 1 of the way from currentPage toward the next page, as reported while
     * scrolling.
     */
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.radius = 3 * getResources().getDisplayMetrics().density;
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
        this.strokePaint.setColor(Color.GRAY);
        this.fillPaint.setColor(Color.WHITE);
    }

    public final void setViewPager(ViewPager pager) {
        if (this.viewPager == pager) {
            return;
        }
        // The old pager is unhooked so it no longer moves this indicator.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = pager;
        this.viewPager.addOnPageChangeListener(this);
        this.currentPage = pager.getCurrentItem();
        invalidate();
    }

    /**
     * Zero without a pager or adapter, which makes onDraw draw nothing and onMeasure size the view
     * to its padding only.
     */
    private int getPageCount() {
        if (this.viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = this.viewPager.getAdapter();
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Each dot is 2 radii wide with a 2-radius gap, which is the 4-radius pitch onDraw uses,
        // plus 1 pixel for rounding. Three pages at radius 3 give 18 + 12 + 1 = 31 pixels before
        // padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * this.radius
                + Math.max(0, count - 1) * this.radius * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * this.radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Dots are spaced 4 radii apart and centred in the view.
        float spacing = 4 * this.radius;
        float rowWidth = (count - 1) * spacing;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, this.radius, this.strokePaint);
        }
        // During a swipe the filled dot sits between dots: page 1 with offset 0.25 puts it a
        // quarter pitch right of the second dot.
        canvas.drawCircle(left + (this.currentPage + this.pageOffset) * spacing, cy, this.radius, this.fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.currentPage = position;
        this.pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (this.viewPager != null && this.viewPager.getAdapter() != null) {
            this.currentPage = position;
            this.pageOffset = 0f;
            // Re-measures in case the adapter's page count changed.
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
