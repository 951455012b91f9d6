/*
 * Fills a horizontal row with one TabView per adapter page and keeps their selection in step with
 * a ViewPager. Binding through a registers this view as the pager's page change listener and
 * rebuilds the tabs. Each later onPageSelected recolours the tabs and scrolls the chosen one into
 * view. Every tab shares one TabClickListener built with this indicator.
 */
package com.jalralin.instashou.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text tabs for a ViewPager, one per page titled by the adapter's getPageTitle. A tapped tab
 * moves the pager, and the selected tab follows the pager.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageChangeListener {
    private static final int SELECTED_COLOR = Color.rgb(250, 64, 130);
    private static final int NORMAL_COLOR = Color.rgb(130, 130, 130);

    final LinearLayout tabLayout;
    ViewPager viewPager;
    private final TabClickListener tabClickListener = new TabClickListener(this);

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the row to the bar's width, which lets the weighted tabs split
        // it when they fit.
        setFillViewport(true);
        this.tabLayout = new LinearLayout(context);
        addView(this.tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Binds the tabs to the pager (setViewPager).
     */
    public final void a(ViewPager pager) {
        // Binding the same pager again does nothing, which keeps this view from being registered
        // twice.
        if (this.viewPager == pager) {
            return;
        }
        if (this.viewPager != null) {
            // Detaches from a previous pager so its page changes no longer move these tabs.
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        this.tabLayout.removeAllViews();
        PagerAdapter adapter = this.viewPager.getAdapter();
        // A pager without an adapter gets no tabs.
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TabView tabView = new TabView(getContext(), i);
            tabView.setText(title != null ? title : "");
            tabView.setOnClickListener(this.tabClickListener);
            // Tabs share the width equally when they fit.
            this.tabLayout.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // The selection is applied after the rebuild, because setCurrentItem walks the tabs that
        // now exist.
        setCurrentItem(this.viewPager.getCurrentItem());
    }

    private void setCurrentItem(int item) {
        for (int i = 0; i < this.tabLayout.getChildCount(); i++) {
            TabView tabView = (TabView) this.tabLayout.getChildAt(i);
            boolean selected = i == item;
            tabView.setSelected(selected);
            tabView.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            if (selected) {
                // Brings the selected tab into view when the tabs are wider than the bar.
                smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
            }
        }
    }

    /**
     * Tabs change only on a settled selection, not while a page is mid-swipe.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    static class TabView extends TextView {
        /**
         * Position of the page this tab stands for, fixed when the tabs are built.
         */
        private final int index;

        TabView(Context context, int index) {
            super(context);
            this.index = index;
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, 0, padding, 0);
            setSingleLine(true);
        }

        public int getIndex() {
            return this.index;
        }
    }
}
