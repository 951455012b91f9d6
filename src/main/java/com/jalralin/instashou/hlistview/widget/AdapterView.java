package com.jalralin.instashou.hlistview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;

/**
 * Base of the horizontal list: holds the adapter and hears its changes. The short member names
 * are the ones the callers use.
 */
public abstract class AdapterView extends HorizontalScrollView {

    /**
     * Item click: a(view of the item, its position).
     */
    public interface c {
        void a(android.view.View view, int position);
    }

    protected ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the adapter (setAdapter).
     */
    public void a(ListAdapter listAdapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.observer);
        }
        this.adapter = listAdapter;
        if (listAdapter != null) {
            listAdapter.registerDataSetObserver(this.observer);
        }
        onDataChanged();
    }

    /**
     * Item count (getCount).
     */
    public final int t() {
        return this.adapter != null ? this.adapter.getCount() : 0;
    }

    /**
     * Rebuilds the item views from the adapter.
     */
    protected abstract void onDataChanged();
}
