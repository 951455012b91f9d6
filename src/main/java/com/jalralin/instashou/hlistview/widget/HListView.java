package com.jalralin.instashou.hlistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Horizontal list: the adapter's views side by side in a row that scrolls sideways. Views are
 * kept per position and handed back to the adapter as convertView when the data changes.
 */
public class HListView extends AdapterView {
    private final LinearLayout row;

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        this.row = new LinearLayout(context);
        this.row.setOrientation(LinearLayout.HORIZONTAL);
        addView(this.row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDataChanged() {
        int count = t();
        // Extra views from a longer list go; the rest are rebound in place.
        while (this.row.getChildCount() > count) {
            this.row.removeViewAt(this.row.getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            View old = i < this.row.getChildCount() ? this.row.getChildAt(i) : null;
            View view = this.adapter.getView(i, old, this.row);
            if (view != old) {
                if (old != null) {
                    this.row.removeViewAt(i);
                }
                ViewGroup.LayoutParams params = view.getLayoutParams();
                this.row.addView(view, i, params != null ? new LinearLayout.LayoutParams(params)
                        : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Position of the first item at least partly in view (getFirstVisiblePosition).
     */
    public final int u() {
        int left = getScrollX();
        for (int i = 0; i < this.row.getChildCount(); i++) {
            if (this.row.getChildAt(i).getRight() > left) {
                return i;
            }
        }
        return this.row.getChildCount() - 1;
    }

    /**
     * Position of the last item at least partly in view (getLastVisiblePosition).
     */
    public final int v() {
        int right = getScrollX() + getWidth();
        for (int i = this.row.getChildCount() - 1; i >= 0; i--) {
            if (this.row.getChildAt(i).getLeft() < right) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scrolls smoothly just far enough to bring the item fully into view (smoothScrollToPosition).
     */
    public final void b(int position) {
        if (position < 0 || position >= this.row.getChildCount()) {
            return;
        }
        View child = this.row.getChildAt(position);
        int scrollX = getScrollX();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (child.getLeft() < scrollX) {
            smoothScrollTo(child.getLeft(), 0);
        } else if (child.getRight() > scrollX + width) {
            smoothScrollTo(child.getRight() - width, 0);
        }
    }
}
