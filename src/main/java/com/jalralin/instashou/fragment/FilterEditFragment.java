/*
 * Shows a horizontal strip of filter thumbnails over one source bitmap and reports which filter
 * the user picks. A caller may hand over the starting filter, bitmap and path through
 * setFilterArgs before the view exists. onCreateView then builds an ImageCache sized from the
 * device memory class and a FilterAdapter fed with filterOrder and filterNames, and routes taps to
 * a FilterItemClickListener. updateFilter and pauseFilters reset the adapter's thumbnails while
 * the view lives, and onDestroyView stops loading and drops the cache.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.adapter.FilterAdapter;
import com.jalralin.instashou.hlistview.widget.HListView;
import com.jalralin.util.ImageCache;

public final class FilterEditFragment extends BaseFragment {
	
	/**
	 * Maps each display position to a filter index, so position 1 shows filter 16; every value
	 * from 0 to 19 appears exactly once, and indexOfFilter does the reverse lookup.
	 */
	public static int filterOrder[] = {0, 16, 15, 2, 1, 6, 17, 3, 18, 19, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14};
	
	public static String[] filterNames = new String[]{
		"Original",
		"Bright",
		"Story",
		"Natural",
		"Warm",
		"Dew",
		"Gold",
		"Lomo",
		"Pink",
		"Ginkgo",
		"Vintage",
		"Memo",
		"Latte",
		"Time",
		"Dark",
		"Antique",
		"Grape",
		"Harvest",
		"Circus",
		"Cocoa"};

	//record the source bitmap,it is shared with FilterAdapter
	private Bitmap bitmap;
	//record path which is needed by adapter
	private String path;
	
	HListView filterListView;
	FilterAdapter adapter;
	int selectedIndex;
	private View rootView;
	FilterChangeListener listener;
	private ImageCache bitmapCache;
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement FilterChangeListener, or this cast throws
		// ClassCastException.
		listener = (FilterChangeListener)activity;
	}

	public FilterEditFragment() {		
	}
		
	public void setListener(FilterChangeListener listener) {
		this.listener = listener;
	}
	
	public void setFilterArgs(int index, Bitmap bitmap, String path) {
		this.selectedIndex = index;
		this.bitmap = bitmap;
		this.path = path;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		rootView = inflater.inflate(R.layout.fragment_filter_edit_layout,container, false);
		FragmentActivity context = getActivity();
		// The memory class in megabytes divided by 24 sets the cache size, so a 64 MB class gives
		// 2; any class under 24 gives 0, which is raised to 1 below.
		int memClass = ((ActivityManager)activity.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass() / 24;
		
		if( memClass <=0 )
			memClass = 1;
		bitmapCache = new ImageCache(memClass);
				
		filterListView = (HListView)rootView.findViewById(R.id.filter_list_view);
		TextView infoText = (TextView)rootView.findViewById(R.id.info_title);
		infoText.setText(getString(R.string.filter_confirm_bar_title));
		
		View cancelBtn = rootView.findViewById(R.id.btn_cancel);
		View applyBtn = rootView.findViewById(R.id.btn_apply);
		// The host activity must also implement View.OnClickListener, since both buttons are cast
		// to it.
		cancelBtn.setOnClickListener((View.OnClickListener)context);
		applyBtn.setOnClickListener((View.OnClickListener)context);
		
		adapter = new FilterAdapter(context, bitmap,
				filterOrder, filterNames, bitmapCache, path);
	
		// The adapter works in display positions, so the stored filter index is converted first;
		// filter 16 becomes position 1.
		adapter.setSelectedPosition(indexOfFilter(selectedIndex));
		adapter.setListView(filterListView);
		adapter.setOnItemClickListener(new FilterItemClickListener(this));
		filterListView.a(adapter);
		return rootView;
	}
	
	//在filterOrder中找对应filter的index
	static int indexOfFilter(int filterIndex){
		int i = 0;
		for(; i < filterOrder.length; i++)
		{
			if(filterIndex == filterOrder[i]) {
				break;
			}
		}
		
		if(i >= filterOrder.length)
			return 0;
		return i;
	}

	@Override
	protected String getLogTag() {		
		return "ImageFilterEditFragment";
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Loading stops before the cache is cleared so no pending thumbnail lands in a cache that
		// is being emptied.
		adapter.stopLoading();
		if(bitmapCache != null)
		{			
			bitmapCache.clear();
			bitmapCache = null;
		}
	}
	
	public interface FilterChangeListener {
		void onFilterIndexChanged(int index);
	}
		
	/**
	 * Before onCreateView runs, only the index and bitmap are kept and the new path is dropped;
	 * afterwards old thumbnails are discarded and loading stopped before the adapter gets the new
	 * bitmap and path.
	 */
	public void updateFilter(int index, Bitmap src, String processedPath) {
		selectedIndex = index;
		bitmap = src;
		if(adapter != null) {
			adapter.clearThumbnails();
			adapter.stopLoading();
			adapter.setBitmap(bitmap);
			adapter.setPath(processedPath);
			adapter.notifyDataSetChanged();
			selectedIndex = index;
			adapter.setSelectedPosition(indexOfFilter(selectedIndex));					
		}
	}
	
	public void pauseFilters() {
		if(adapter != null){
			adapter.stopLoading();
			adapter.clearThumbnails();
		}
		
	}			
}
