/*
 * Lists local audio tracks grouped by folder. Each onResume starts a BrowseMediaLibraryThread that
 * fills scanResults and reports back through onResult, which rebuilds the adapter's list. stopScan
 * interrupts that thread on pause, stop and destroy. Taps on rows and tags are handled by this
 * panel and the tag click listener set on the adapter.
 */
package com.jalralin.instashou.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.adapter.BaseMusicAdapter;
import com.jalralin.instashou.adapter.MusicRecentAdapter;
import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.instashou.layout.MusicItem;
import com.jalralin.shotgallery.browse.AudioFileBrowser;
import com.jalralin.shotgallery.browse.BrowseMediaLibraryThread;
import com.jalralin.util.AlbumArtHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public final class MyMusicFragment extends BaseMusicPanel implements BrowseMediaLibraryThread.BrowseResultCallback {
	
	protected AudioFileBrowser scanResults = new AudioFileBrowser();
	protected BrowseMediaLibraryThread scanThread;


	@Override
	public void onResume() {
		super.onResume();
		
		// A thread can be started only once, so every resume makes a new one, and onPause drops it
		// again.
		scanThread = new BrowseMediaLibraryThread(getContext(), scanResults, this);
		scanThread.start();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_music_layout, container ,false);
		
		listView = (ListView)view.findViewById(R.id.music_list_view);
		adapter  = new MusicRecentAdapter(getContext());
		adapter.setTagClickListener(tagClickListener);;	
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;		
	}
	
	@Override
	public void onResult(TreeMap<String, List<MediaItem>> tracks) {
		Iterator<String> iter = tracks.keySet().iterator();	
		ArrayList<MusicItem> items = new ArrayList<MusicItem>();
		MusicItem tag = MusicItem.createSpecialItem(2);
		
	    while(iter.hasNext()) {
	    	String path = iter.next();
	    	
	    	if(TextUtils.equals(path, "/Recent")) {
	    		items.add(0, MusicItem.createSpecialItem(0));	    		
	    	}else if(!AlbumArtHelper.containsMusicItem(items, tag)){	    		
	    		items.add(tag);
	    	}	 	    	
	    	// recent tracks go right after the head node, all others are appended
	    	List<MediaItem> mediaItems = tracks.get(path);
	    	int offset = TextUtils.equals(path, "/Recent")? 1 : items.size();
			items.addAll(offset, MusicItem.fromMediaItems(mediaItems));
	    }
	    if(adapter != null) {
	    	adapter.setItems(items);
	    }
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		stopScan();
	}

	@Override
	public void onStop() {		
		super.onStop();
		stopScan();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopScan();		
	}
	
	@Override
	public void onDestroyView() {		
		super.onDestroyView();
		BaseMusicAdapter.release(context);
	}
	
	/**
	 * interrupt only asks the thread to stop; clearing the field makes the repeated calls from
	 * onPause, onStop and onDestroy do nothing.
	 */
	private void stopScan() {
		if(scanThread != null) {
			scanThread.interrupt();
			scanThread = null;
		}
	}

	@Override
	protected String getLogTag() {
		return "MyMusicPanel";
	}
}
