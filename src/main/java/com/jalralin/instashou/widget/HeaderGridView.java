/*
 * Lets a GridView show header rows by wrapping its adapter. Whenever headers exist, setAdapter
 * wraps the adapter in HeaderAdapter. That wrapper reports headerViews.size() times the column
 * count as extra cells ahead of the items. The first cell of each header row returns the header's
 * FullWidthLayout, and the rest return invisible fillers. FullWidthLayout measures across the grid
 * and shifts its content left so the header spans the row. The wrapper also forwards the wrapped
 * adapter's change notifications to the grid.
 */
package com.jalralin.instashou.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * GridView with full-width header rows above the items. Each header takes one row: its first cell
 * holds the header, stretched over the grid's width, and the other cells of the row stay empty.
 * Item positions count the header cells first, getHeaderRows() * getNumColumns() of them.
 */
public class HeaderGridView extends GridView {
    private final ArrayList<FrameLayout> headerViews = new ArrayList<>();
    /**
     * Kept unwrapped so that a header added later can re-wrap it.
     */
    private ListAdapter originalAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call before setAdapter. The header is put in a FrameLayout, which also gives it FrameLayout
     * layout params.
     */
    public final void addHeaderView(View view) {
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(view);
        this.headerViews.add(container);
        // Setting the adapter again rebuilds the wrapper, so the grid counts the new header row.
        if (this.originalAdapter != null) {
            setAdapter(this.originalAdapter);
        }
    }

    public final int getHeaderRows() {
        return this.headerViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.originalAdapter = adapter;
        // With no headers or no adapter, the grid gets the adapter as it is.
        if (this.headerViews.size() > 0 && adapter != null) {
            super.setAdapter(new HeaderAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    /**
     * At least 1, so the / and % on positions never divide by zero or by a negative column count.
     */
    private int columnCount() {
        return Math.max(1, getNumColumns());
    }

    /**
     * Measures itself across the whole grid and moves its content back to the grid's left edge,
     * whatever column it is laid out in.
     */
    private final class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // left is this cell's x inside the grid, so the offset moves the child back to the
            // grid's padding edge. With padding 8 and a cell at x 8, the offset is 0.
            int offset = HeaderGridView.this.getPaddingLeft() - left;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(offset, 0, offset + child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    private final class HeaderAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;
        private final DataSetObservable observable = new DataSetObservable();
        /**
         * Forwards the wrapped adapter's changes to the grid's own observers.
         */
        private final DataSetObserver relay = new DataSetObserver() {
            @Override
            public void onChanged() {
                observable.notifyChanged();
            }

            @Override
            public void onInvalidated() {
                observable.notifyInvalidated();
            }
        };
        /**
         * The relay is registered with the wrapped adapter only while at least one observer is
         * registered here: the first observer adds it, and it is removed after the last one
         * leaves.
         */
        private int observerCount;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int headerCells() {
            return headerViews.size() * columnCount();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return this.adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + this.adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            if (position < cells) {
                // Example with 3 columns and 2 headers: there are 6 header cells. Positions 0 and
                // 3 give headers 0 and 1, positions 1, 2, 4 and 5 give null, and position 6 is
                // wrapped item 0.
                return position % columnCount() == 0 ? headerViews.get(position / columnCount()) : null;
            }
            return this.adapter.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            // Every header cell has the id -1.
            return position < cells ? -1 : this.adapter.getItemId(position - cells);
        }

        @Override
        public boolean hasStableIds() {
            return this.adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position < cells) {
                FrameLayout header = headerViews.get(position / columnCount());
                if (position % columnCount() == 0) {
                    return header;
                }
                // The other cells of a header row are empty, as tall as the header.
                View filler = convertView != null && !(convertView instanceof FullWidthLayout)
                        ? convertView : new View(parent.getContext());
                // The filler is either a recycled filler or a new view, never a header container.
                // A header that has not yet been laid out has height 0, so its fillers then get no
                // minimum height.
                filler.setVisibility(INVISIBLE);
                filler.setMinimumHeight(header.getHeight());
                return filler;
            }
            return this.adapter.getView(position - cells, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            if (position < cells) {
                // Headers and fillers are not recycled into item rows.
                return position % columnCount() == 0 ? ITEM_VIEW_TYPE_IGNORE : this.adapter.getViewTypeCount();
            }
            return this.adapter.getItemViewType(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            // One extra type for fillers, numbered right after the wrapped adapter's own types,
            // which is the number getItemViewType returns for them.
            return this.adapter.getViewTypeCount() + 1;
        }

        @Override
        public boolean isEmpty() {
            // The headers are always there, so the grid never gives way to its empty view.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header cells are disabled, as isEnabled reports.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            // Header and filler cells are disabled, so they cannot be clicked or selected.
            return position >= cells && this.adapter.isEnabled(position - cells);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            this.observable.registerObserver(observer);
            if (this.observerCount++ == 0) {
                this.adapter.registerDataSetObserver(this.relay);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            this.observable.unregisterObserver(observer);
            if (--this.observerCount == 0) {
                this.adapter.unregisterDataSetObserver(this.relay);
            }
        }
    }
}
