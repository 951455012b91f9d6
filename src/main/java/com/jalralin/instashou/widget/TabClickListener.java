package com.jalralin.instashou.widget;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    final TabPageIndicator indicator;

    TabClickListener(TabPageIndicator paramTabPageIndicator) {
        this.indicator = paramTabPageIndicator;
    }

    /**
     * Moves the pager to the tapped tab's page. The clicked view must be a
     * TabPageIndicator.TabView.
     */
    public final void onClick(View paramView)
    {
        TabPageIndicator.TabView tabView = (TabPageIndicator.TabView)paramView;
        this.indicator.viewPager.getCurrentItem();
        int index = tabView.getIndex();
        this.indicator.viewPager.setCurrentItem(index);
    }
}
