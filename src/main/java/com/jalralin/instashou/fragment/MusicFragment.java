/*
 * Full-screen, title-less dialog that pages between music panels under a tab indicator. The page
 * shown first is read from the "DefaultMusicPager" preference, which MusicPageChangeListener
 * rewrites on every page change. The album art cache is set up on attach and cleared on dismiss.
 * Tapping the mask view closes the dialog through dismissSafely, and showSafely and dismissSafely
 * also record screen entry and exit.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.instashou.R;
import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.widget.TabPageIndicator;
import com.jalralin.util.AlbumArtHelper;

public final class MusicFragment extends BaseDialogFragment {
	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;

	@Override	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AlbumArtHelper.initCache(activity);		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		final int style = Window.FEATURE_NO_TITLE;
		// Window features must be requested before the dialog's content is set, so this is done
		// while creating the dialog rather than in onStart.
		dialog.getWindow().requestFeature(style);
		return dialog;
	}


	@Override
	public void onStart() {
		super.onStart();
		Dialog dlg = getDialog();
		if(dlg != null) {		
		// -1 is MATCH_PARENT for both sides, and a color of 0 gives a fully transparent window
		// background.
		dlg.getWindow().setLayout(-1, -1);
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		AlbumArtHelper.clearCache();
	}
	
	@Override
	public void dismissSafely() {
		super.dismissSafely();
		ScreenTracker.exitScreen("Music_Choose_Dlg");		
	}

	@Override
	public void showSafely(FragmentManager fm) {
		super.showSafely(fm);
		ScreenTracker.trackScreen("Music_Choose_Dlg");		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_music_layout, container, false);
		
		MusicPagerAdapter adapter = new MusicPagerAdapter(getChildFragmentManager());
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		tabIndicator = (TabPageIndicator) view.findViewById(R.id.tabpage_indicator);
		
		viewPager.setAdapter(adapter);	
		tabIndicator.a(viewPager);
		SharedPreferences prefs = AppPreferences.getPrefs(InstashotApplication.getAppContext());
		// Reopens on the last page the user chose, or the first page if none was saved.
		int pagerindex = prefs.getInt("DefaultMusicPager", 0);
		viewPager.setCurrentItem(pagerindex);
		
		viewPager.addOnPageChangeListener(new MusicPageChangeListener(this));
		view.findViewById(R.id.display_mask_view).setOnClickListener(new MusicMaskClickListener(this));
		
		return view;
	}
	
	@Override
	public String getFragmentName() {
		return "MusicFragment";	
	}
	
	/**
	 * FragmentPagerAdapter calls getItem only when the child fragment manager holds no panel for
	 * that position; tab count, titles and panels all come from BaseMusicPanel by position.
	 */
	protected final class MusicPagerAdapter extends FragmentPagerAdapter  {		
		public MusicPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
		    String panelTag = BaseMusicPanel.getPanelTag(position);
		    return BaseMusicPanel.createPanel(panelTag, handler);		
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getResources().getString(BaseMusicPanel.getTabTitle(position));
		}

		@Override
		public int getCount() {
			return BaseMusicPanel.getTabCount();
		}
	}	
	
}
