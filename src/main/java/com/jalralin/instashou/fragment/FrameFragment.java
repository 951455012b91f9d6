/*
 * Frame picker panel: one tappable icon per frameIcons entry, with index 0 meaning no frame, plus
 * a seek bar that sets zoomScale. Taps and user seek moves both reach onZoomChanged through
 * listener, which onAttach points at this fragment. That method applies the frame shape and scale
 * to imageEditor, or, when editing video, to the shared FrameItem and videoEditor, then sends a
 * message. setSelectedIndex and setZoomScale can preset the state before the view is built, and a
 * preset frame above 0 is applied during onCreateView.
 */
package com.jalralin.instashou.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.common.FrameItem;
import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.instashou.layout.EditItemManager;
import com.jalralin.instashou.listener.FrameChangeListener;
import com.jalralin.instashou.widget.RippleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class FrameFragment extends BaseFragment implements View.OnClickListener, FrameChangeListener {

	/**
	 * The array position is the frame index passed to onZoomChanged; entry 0 is the off icon,
	 * which removes the frame.
	 */
	private static final int[] frameIcons = new int[] {
	R.drawable.icon_off,
	R.drawable.frame_shape01_01,
	R.drawable.frame_shape01_02,
	R.drawable.frame_shape01_03,
	R.drawable.frame_shape01_04,
	R.drawable.frame_shape01_05,
	R.drawable.frame_shape01_06,
	R.drawable.frame_shape01_07,
	R.drawable.frame_shape01_08,
	R.drawable.frame_shape01_09,
	R.drawable.frame_shape01_10,
	R.drawable.frame_shape01_11,
	R.drawable.frame_shape01_12,
	R.drawable.frame_shape01_13,
	R.drawable.frame_shape01_14 };
		
	/**
	 * Seek bar progress is scale * 40 - 20, so this default of 0.9 starts the bar at 16; the 0 to
	 * 20 range covers scales 0.5 to 1.0.
	 */
	float zoomScale = 0.9f;
	private float initialScale = 0.0f;
	int selectedIndex = 0;
	private String tipText;
	
	private TextView tipView;
	private RelativeLayout zoomLayout;
	private SeekBar seekBar;
	private LinearLayout zoomValueLayout;
	private TextView zoomValueText;
	
	FrameChangeListener listener; 
	/**
	 * List order matches frameIcons, so a view's position here is its frame index.
	 */
	private List<ImageView> iconViews = new ArrayList<ImageView>(); 
	
	@Override
	public void onAttach(Activity activity) {		
		this.activity = activity;
		// Taps and seek changes go through listener, which here is this fragment's own
		// onZoomChanged.
		this.listener = this;
		super.onAttach(activity);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {		
		
		View mView = inflater.inflate(R.layout.fragment_frame_layout, containers, false);
		LinearLayout iconLayout = (LinearLayout)mView.findViewById(R.id.frame_list_layout);
		
		for (int i = 0; i < frameIcons.length; i++) {
			RippleImageView iconView = new RippleImageView(activity);
			iconView.setScaleType(ImageView.ScaleType.CENTER);
			iconView.setImageResource(frameIcons[i]);
			iconView.setTouchOverlay(R.drawable.touch_overlay_rectangle_dark);
			int itemLayoutWidth = (int)activity.getResources().getDimension(R.dimen.frame_shape_type_item_width);
			ViewGroup.LayoutParams iconLayoutParams =  new ViewGroup.LayoutParams(itemLayoutWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			iconView.setOnClickListener(this);
			iconView.setLayoutParams(iconLayoutParams);

			// addView turns these plain ViewGroup.LayoutParams into LinearLayout.LayoutParams,
			// which the cast in fitIconWidths depends on, so icons must be added before it runs.
			iconLayout.addView(iconView);
			iconViews.add(iconView);
		}
		

		if (hasImageEditor()) {
			initialScale = (float) imageEditor.getScale();
		}
		fitIconWidths(iconViews);
		
		zoomLayout = (RelativeLayout)mView.findViewById(R.id.frame_zoomin_layout);
		seekBar = (SeekBar)mView.findViewById(R.id.frame_seekbar);
		zoomValueText = (TextView)mView.findViewById(R.id.text_zoomin_value);		
		zoomValueLayout = (LinearLayout)mView.findViewById(R.id.zoomin_value_layout);
		tipView = (TextView)mView.findViewById(R.id.frame_tip);
		
		String resTip = getResources().getString(R.string.frame);
		if(resTip != null) {
			// Upper-cases the first character and lower-cases the rest, so "fRAME" would show as
			// "Frame".
			resTip = resTip.substring(0, 1).toUpperCase(Locale.US) + resTip.substring(1, resTip.length()).toLowerCase(Locale.US);
			tipView.setText(resTip);
		}
		
		seekBar.setMax(20);
		int progress = (int) (zoomScale * 40 - 20);
		seekBar.setProgress(progress);
		updateZoomText(progress);
		updateTipVisibility(selectedIndex);
		// selectedIndex must lie within 0 to 14 here or the list lookup throws.
		highlightSelected(iconViews.get(selectedIndex));
		// apply the preselected frame right away
		if(this.listener != null && selectedIndex > 0)
			this.listener.onZoomChanged(selectedIndex, zoomScale);
		
		mView.findViewById(R.id.btn_cancel).setOnClickListener((View.OnClickListener)activity);
		mView.findViewById(R.id.btn_apply).setOnClickListener((View.OnClickListener)activity);
		seekBar.setOnSeekBarChangeListener(new FrameSeekBarListener(this));
		
		return mView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		ScreenTracker.trackScreen("FrameFragment");
	}
	
	@Override
	public void onDestroyView() {
		this.iconViews.clear();
		super.onDestroyView();
	}
	
	/**
	 * Spreads the icons so a fractional number of them fills the screen width: width 1080 and item
	 * width 200 give 1080 / 200 = 5 by integer division, plus 0.5 is 5.5, so each icon becomes 196
	 * pixels wide and half an icon shows at the edge; when there are fewer icons than that count,
	 * widths stay as they are.
	 */
	private void fitIconWidths(List<ImageView> views) {
		
		int width = getResources().getDisplayMetrics().widthPixels;
		int viewsCount = views.size();
		
		int itemWidth = getResources().getDimensionPixelSize(R.dimen.frame_icon_item_layout_width);
		float itemsCount =  width / itemWidth + 0.5f;
		if(viewsCount < itemsCount)
			return;

		int destWidth = (int)(width / itemsCount);

		for (View view : views) {
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)view.getLayoutParams();
			lParams.width = destWidth;
			view.setLayoutParams(lParams);
		}
	}
	
	//点击item时，调用
	@Override
	public void onClick(View view) {		
		// highlightSelected sets selectedIndex from the tapped view, so it has to run before the
		// index is used below.
		highlightSelected(view);
		updateTipVisibility(selectedIndex);
		if(this.listener != null) {
			this.listener.onZoomChanged(selectedIndex, zoomScale);
		}
	}
	
	@Override
	protected String getLogTag() {		
		return "FrameFragment";
	}
	public void setZoomScale(float scale) {
		zoomScale = scale;
	}
	
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}
	
	/**
	 * Tints the matching icon and resets all others to white; a view not in the list leaves
	 * selectedIndex unchanged.
	 */
	private void highlightSelected(View view) {
		int position = 0;
		for (ImageView imageView : iconViews) {		
			if(imageView == view) {
				selectedIndex = position;
				imageView.setColorFilter(Color.rgb(29, 233, 182));
			}else{
				imageView.setColorFilter(Color.rgb(255,255,255));
			}
			position++;
		}
	}
	
	private void updateTipVisibility(int index) {		
		// With no frame the zoom controls are hidden and the tip shows instead.
		if(index == 0) {			
			zoomLayout.setVisibility(View.GONE);
			tipView.setVisibility(View.VISIBLE);
		}else{
			zoomLayout.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.GONE);
		}
		if(tipText != null)
			tipView.setText(tipText);
	}
	
	final void updateZoomText(int progress){
		// For progress 0 to 19 the integer division gives progress itself, and 20 gives 21, which
		// the cap brings back to 20.
		zoomValueText.setText(" " + Math.min(progress * 21 / 20, 20));
		
		// the holders' weights place the value label above the seek bar thumb
		zoomValueLayout.findViewById(R.id.left_holder).setLayoutParams(new LinearLayout.LayoutParams(0, 0, progress));
		zoomValueLayout.findViewById(R.id.right_holder).setLayoutParams(new LinearLayout.LayoutParams(0, 0, seekBar.getMax() - progress));
	}
	
	@Override
	public void onZoomChanged(int index, float scale) {
		if(hasImageEditor()) {
			if(index > 0) {
				if((imageEditor.getPositionMode() != 2 && imageEditor.getPositionMode() != 1) || 
						Math.abs(imageEditor.getMaskScale() * imageEditor.getBaseRatio() -
								imageEditor.getRatio()) > 0.00001)
					imageEditor.setPositionMode(2);
			}else{
				scale = 1.0f;
				int originalPositionMode = imageEditor.readPositionMode() ;
				imageEditor.setPositionMode(originalPositionMode);
			}
			imageEditor.setMaskShape(index);
			imageEditor.setMaskScale(scale);
			
			// The ratio is recomputed after the new shape and scale are set, and only then is the
			// layout updated and the scale applied.
			imageEditor.setRatio(imageEditor.computeRatio());							
			imageEditor.updateLayout();
			
			imageEditor.applyScale(scale);					
			sendMessage(16389, (7 == imageEditor.getPositionMode()),  -1, -1);					
		}else if(isVideoEdit()) {			
			FrameItem item = (FrameItem)EditItemManager.getInstance().frameItem;
			if(item != null) {
				if(index == 0)
					scale = 1.0f;
				// The item's zoom scale is stored before the check below, so that check compares
				// the new scale times the base ratio against the editor's current scale and only
				// rescales when they differ.
				item.setZoomScale(scale);
				item.setSelectedIndex(index);
				if(index > 0) {
					if((videoEditor.getPositionMode() != 2 && videoEditor.getPositionMode() != 1) || 
							Math.abs(item.getZoomScale() * videoEditor.getBaseRatio() - 
									videoEditor.getScale()) > 0.00001) {
						videoEditor.setPositionMode(2);
						videoEditor.setScale(scale * videoEditor.getBaseRatio());
						videoEditor.setChanged(true);
					}
				}else{
					// Removing the frame restores the original layout mode, keeping a scaled size
					// only when that mode is 2 and otherwise resetting the scale to 1.
					int originalPositionMode = videoEditor.getOriginalLayoutMode();
					videoEditor.setPositionMode(originalPositionMode);
					if(originalPositionMode == 2) {
						videoEditor.setScale(scale * videoEditor.getBaseRatio());					
					}else{					
						videoEditor.setScale(1.f);
					}
					videoEditor.setChanged(true);
				}
				
				sendMessage(16388, null,  -1, -1);
			}
		}
	}
}
