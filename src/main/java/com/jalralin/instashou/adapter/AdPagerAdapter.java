/*
 * Pager adapter over a shared list of ad views, where each view is also its own page key:
 * instantiation moves the view into the pager, destruction removes it, and position lookups follow
 * the view's current index in the list.
 */
package com.jalralin.instashou.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jalralin.util.DebugLog;

import java.util.ArrayList;

/**
 * Shows a list of ad views in a ViewPager
 */
public final class AdPagerAdapter extends PagerAdapter {
    
    private Context context;
    
    private ArrayList<View> views = null;

    public AdPagerAdapter(Context context, ArrayList<View> views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {        
        // A null list, a position out of range or a null entry all yield a null page.
        View view = null;
        if (views != null && position >= 0 && position < views.size()) {
            view = views.get(position);
            if (view != null) {
                // A view can have only one parent, so it is detached from any earlier container
                // before being added.
                if (view.getParent() != null) {
                    ViewParent adViewParent = (ViewParent) view.getParent();
                    ((ViewGroup)adViewParent).removeView(view);
                    DebugLog.log("Test", "adView.getParent()-" + adViewParent);
                }
                container.addView(view);
            }
        }
        
        return view;
    }

    @Override
    public final boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
    
    @Override
    public final int getCount() {
        return views != null ? views.size() : 0;
    }
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
    @Override
    public final int getItemPosition(Object object) {
        // Returning POSITION_NONE for views no longer in the list makes the pager drop those pages
        // after notifyDataSetChanged.
        return views == null ? POSITION_NONE : 
            (views.contains((View) object) ? views.indexOf((View) object) : POSITION_NONE);
    }
}
