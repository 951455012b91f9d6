/*
 * Moves the indicator's ViewPager to the page index stored on the clicked tab.
 */
package com.jalralin.instashou.widget;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    final TabPageIndicator indicator;

    TabClickListener(TabPageIndicator tabPageIndicator) {
        this.indicator = tabPageIndicator;
    }

    public final void onClick(View view)
    {
        // The listener must only be set on TabPageIndicator.TabView instances; any other view
        // throws ClassCastException here.
        TabPageIndicator.TabView tabView = (TabPageIndicator.TabView)view;
        this.indicator.viewPager.getCurrentItem();
        int index = tabView.getIndex();
        this.indicator.viewPager.setCurrentItem(index);
    }
}
