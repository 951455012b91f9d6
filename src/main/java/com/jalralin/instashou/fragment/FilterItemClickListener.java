/*
 * Handles a tap in the filter strip: it turns the tapped position into a filter index through
 * filterOrder and tells the fragment's listener. It then updates the fragment's selectedIndex and
 * the adapter's highlight, and finally scrolls so that an item tapped near either edge has its
 * neighbour shown.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

import com.jalralin.instashou.hlistview.widget.AdapterView;

final class FilterItemClickListener implements AdapterView.c {
	
	final FilterEditFragment owner;

	FilterItemClickListener(FilterEditFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void a(View view, int position) {
		int filterIndex = 0;
		if(position >= 0 && position <= owner.filterOrder.length) {
			filterIndex = owner.filterOrder[position];
		}
		if(owner.listener != null) {
			owner.listener.onFilterIndexChanged(filterIndex);
		}
		owner.selectedIndex = filterIndex;
		owner.adapter.setSelectedPosition(FilterEditFragment.indexOfFilter(filterIndex));						
		owner.adapter.setSelectedView(view);
		owner.adapter.setSelectedPosition(position);
		
		// scroll so that the neighbours of an item clicked at the edge become visible
		int viewIndex = position;
		int firstVisibleIndex =	owner.filterListView.u();
		int lastVisibleIndex = owner.filterListView.v();
		// With firstVisibleIndex 3 and lastVisibleIndex 8: tapping 3 calls b(2), tapping 4 calls
		// b(3), tapping 7 calls b(8), and tapping 8 calls b(9), capped at t() - 1; taps in the
		// middle do not scroll.
		if(viewIndex == firstVisibleIndex){
			viewIndex = firstVisibleIndex - 1;
			if(viewIndex < 0)
				viewIndex = 0;
			owner.filterListView.b(viewIndex);
		}
		else if(viewIndex == firstVisibleIndex + 1) {
			owner.filterListView.b(firstVisibleIndex);
		}
		else if(viewIndex == lastVisibleIndex - 1) {
			owner.filterListView.b(lastVisibleIndex);
		}
		else if(viewIndex == lastVisibleIndex) {
			viewIndex = lastVisibleIndex + 1;
			if(viewIndex > owner.filterListView.t() - 1)
				viewIndex = owner.filterListView.t() - 1;
			owner.filterListView.b(viewIndex);
		}
	}

}
