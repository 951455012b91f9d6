/*
 * Adds a time window and frame sizes to BaseItem. An item is active at any millisecond from
 * startTime to endTime inclusive, and the defaults of 0 to Integer.MAX_VALUE make it active at
 * every non-negative time. The constructor takes the application context and converts the frame's
 * padding, stroke width and corner radius from dp to pixels. saveState and restoreState add these
 * fields to the base state.
 */
package com.jalralin.instashou.common;

import android.graphics.DrawFilter;
import android.graphics.PaintFlagsDrawFilter;

import com.jalralin.util.AppUtils;
import com.jalralin.instashou.InstashotApplication;

public abstract class TimedItem extends BaseItem {
    protected int startTime;
    protected int endTime;
    protected DrawFilter drawFilter;
    protected int boundPadding;
    protected int roundCornerWidth;
    protected int boundWidth;

    public TimedItem() {
        this.startTime = 0;
        this.endTime = Integer.MAX_VALUE;
        this.drawFilter = new PaintFlagsDrawFilter(0, 7);
        this.context = InstashotApplication.getAppContext();
        this.boundPadding = AppUtils.dpToPx(this.context, 5F);
        this.boundWidth = AppUtils.dpToPx(this.context, 1F);
        this.roundCornerWidth = AppUtils.dpToPx(this.context, 2F);
    }

    public final void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public final void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public final int getStartTime() {
        return this.startTime;
    }

    public final int getEndTime() {
        return this.endTime;
    }

    @Override
    public final boolean isActiveAt(int millisecond) {
        // Both ends count: with start 1000 and end 2000, both 1000 and 2000 are active.
        return millisecond >= this.startTime &&
                millisecond <= this.endTime ? true : false;
    }


    @Override
    public void saveState() {
        super.saveState();
        this.extras.putInt("StartTime", this.startTime);
        this.extras.putInt("EndTime", this.endTime);
        this.extras.putInt("BoundWidth", this.boundWidth);
        this.extras.putInt("BoundPadding", this.boundPadding);
        this.extras.putInt("BoundRoundCornerWidth", this.roundCornerWidth);
    }

    @Override
    public void restoreState() {
        super.restoreState();
        this.startTime = this.extras.getInt("StartTime", 0);
        this.endTime = this.extras.getInt("EndTime", Integer.MAX_VALUE);
        // Missing keys give 0 here, not the dp-based values set in the constructor.
        this.boundWidth = this.extras.getInt("BoundWidth");
        this.boundPadding = this.extras.getInt("BoundPadding");
        this.roundCornerWidth = this.extras.getInt("BoundRoundCornerWidth");
    }
}
