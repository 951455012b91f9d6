/*
 * Base ListView adapter for rows that each carry a RangeSeekBar selecting the time span of one
 * timed item. getView creates or reuses a row and lets the subclass fill it. It then reconfigures
 * the row's bar: absolute bounds from minValue and maxValue, selected values from the item's start
 * and end clamped into those bounds, and fresh listeners for this position. Range changes flow out
 * through RangeSelectionListener with the item type and row position. The row at selectedIndex
 * gets the selected background.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.common.BaseItem;
import com.jalralin.instashou.common.TimedItem;
import com.jalralin.instashou.widget.RangeSeekBar;

import java.util.List;

public abstract class TextRangeAdapter extends BaseAdapter {
    private float thumbPadding = 0.2F;
    protected Context context;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
     */
    protected int selectedIndex = -1;
    protected List<BaseItem> items;
    protected RangeSelectionListener listener;
    /**
     * minValue and maxValue are the absolute bounds of every bar. setStartTime and setEndTime
     * change them, but rows only pick up the change when getView rebinds them.
     */
    protected long minValue;
    protected long maxValue;
    protected int touchSlop;

    public abstract View bindItemView(ViewGroup itemView, int position);

    public abstract ViewGroup createItemView(ViewGroup parent);

    public abstract View getRangeBar(ViewGroup itemView);

    public TextRangeAdapter(Context context, List<BaseItem> items, RangeSelectionListener listener, long minValue, long maxValue)
    {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public final void setStartTime(long minValue) {
        this.minValue = minValue;
    }

    public final void setEndTime(long maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public int getCount() {
        if (this.items == null)
            return 0;
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires this adapter to be attached to a ListView; that list is handed to each
        // bar's RangeTouchListener.
        ListView listView = (ListView)parent;
        ViewGroup itemView;
        if (convertView == null)
            itemView = createItemView(parent);
        else
            itemView = (ViewGroup)convertView;
        bindItemView(itemView, position);
        // Every item must be a TimedItem and getRangeBar must return a RangeSeekBar, or these
        // casts throw.
        TimedItem timedItem = (TimedItem)this.items.get(position);
        RangeSeekBar rangeSeekBar = (RangeSeekBar)getRangeBar(itemView);
        rangeSeekBar.setAbsoluteMinValue(this.minValue);
        rangeSeekBar.setAbsoluteMaxValue(this.maxValue);
        rangeSeekBar.resetSelectedValues();
        // The selected span is the item's span clamped to the bounds: with bounds 0-10000, an item
        // at 2000-15000 gets 2000-10000.
        rangeSeekBar.setSelectedMinValue(Math.max(this.minValue, timedItem.getStartTime()));
        rangeSeekBar.setSelectedMaxValue(Math.min(this.maxValue, timedItem.getEndTime()));
        rangeSeekBar.updateRange();
        rangeSeekBar.setBackgroundHeight(this.context.getResources().getDimensionPixelSize(R.dimen.range_seek_bar_background_height));
        // New listeners on every bind replace those of a recycled row, so callbacks report this
        // row's position.
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBarHandler(position));
        rangeSeekBar.setThumbPadding(this.thumbPadding);
        rangeSeekBar.setOnTouchListener(new RangeTouchListener(this, listView));
        // Both branches set the selected state and the colour, because a recycled row may carry
        // the other state.
        if (this.selectedIndex == position)
        {
            itemView.setSelected(true);
            itemView.setBackgroundColor(this.context.getResources().getColor(R.color.video_text_item_layout_selected_color));
        }
        else
        {
            itemView.setSelected(false);
            itemView.setBackgroundColor(this.context.getResources().getColor(R.color.video_text_item_layout_normal_color));
        }
        return itemView;
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final List<BaseItem> getItems()
    {
        return this.items;
    }

    public final class RangeSeekBarHandler
            implements RangeSeekBar.OnRangeSeekBarChangeListener
    {
        private int position = -1;

        public RangeSeekBarHandler(int position) {
            this.position = position;
        }

        @Override
        public final void onRangeChanged(int pressedThumb, long start, long end)
        {
            // pressedThumb -1 is filtered out. Other values are forwarded with the position
            // captured when this handler was created in getView.
            if ((TextRangeAdapter.this.listener != null) && (pressedThumb != -1))
            {
                // 2 for text items, 1 for every other kind
                int itemType = 1;
                if ((TextRangeAdapter.this instanceof VideoTextAdapter))
                    itemType = 2;
                TextRangeAdapter.this.listener.onSelectionChanged(itemType, pressedThumb, this.position, start, end);
            }
        }
    }

    public static abstract interface RangeSelectionListener
    {
        public abstract void onSelectionChanged(int itemType, int pressedThumb, int position, long start, long end);
    }
}
