package com.jalralin.instashou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a floating action panel: a column of item views. A click on an item reports its
 * position among the items, in the order they were added.
 */
public class FloatingActionContentView extends LinearLayout {

    public interface OnContentItemClickListener {
        void onContentItemClick(int position, View view);
    }

    protected final List<View> itemViews = new ArrayList<>();
    private OnContentItemClickListener itemClickListener;

    public FloatingActionContentView(Context context) {
        this(context, null);
    }

    public FloatingActionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Adds a view as the next item; it gets an id of its own when it has none.
     */
    protected final void addItemView(View view, LayoutParams params) {
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
        this.itemViews.add(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onContentItemClick(itemViews.indexOf(v), v);
                }
            }
        });
        addView(view, params);
    }

    public final void setOnItemClickListener(OnContentItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public final void setItemTouchListener(View.OnTouchListener listener) {
        for (View view : this.itemViews) {
            view.setOnTouchListener(listener);
        }
    }

    /**
     * The id of the given item view, or View.NO_ID when it is not one of the items.
     */
    public final int getItemViewId(View view) {
        return this.itemViews.contains(view) ? view.getId() : View.NO_ID;
    }
}
