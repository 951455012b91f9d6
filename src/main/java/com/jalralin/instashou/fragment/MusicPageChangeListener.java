package com.jalralin.instashou.fragment;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.v4.view.ViewPager;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.instashou.layout.AppPreferences;

/**
 * Stores the selected music page under "DefaultMusicPager" each time the page changes, so
 * MusicFragment reopens on that page.
 */
final class MusicPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final MusicFragment owner;
	
	MusicPageChangeListener(MusicFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onPageScrollStateChanged(int state) {		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {		
	}

	@Override
	public void onPageSelected(int pageIndex) {
		SharedPreferences prefs = AppPreferences.getPrefs(InstashotApplication.getAppContext());
		 Editor editor = prefs.edit();
		 editor.putInt("DefaultMusicPager", pageIndex);
		 // commit writes synchronously, so the choice is already stored when the dialog is next
		 // opened.
		 editor.commit();		
	}
}
