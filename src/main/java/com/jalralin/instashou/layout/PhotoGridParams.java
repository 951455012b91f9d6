/*
 * Holds a titled grid layout: its type, a two-dimensional array of points and a list of photo
 * paths. Null input to either setter is logged and ignored, leaving the previous value in place.
 * The point array is stored by reference.
 */
package com.jalralin.instashou.layout;

import android.graphics.PointF;

import com.jalralin.util.DebugLog;

import java.util.ArrayList;

public final class PhotoGridParams {

	protected ArrayList<String> photoPaths = new ArrayList<String>();
	protected PointF[][] pointGrid;
	protected int type;
	protected String title;
	
	public PhotoGridParams(String title) {	
		this.title = title;
	}
	
	public final String getTitle() {
		return title;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final PointF[][] getPointGrid() {
		return pointGrid;
	}

	public final void setPointGrid(PointF[][] pointFs) {
		if (pointFs != null)
			this.pointGrid = pointFs;
		else {
			DebugLog.log("PhotoGridParams", "pointFs=" + pointFs);
		}
	}

	public final ArrayList<String> getPhotoPaths() {
		return photoPaths;
	}

	public final void setPhotoPaths(ArrayList<String> photoFilePaths) {
		// Copies the list, so later changes to the caller's list do not reach this object.
		// getPhotoPaths, however, returns the internal list itself.
		if (photoFilePaths != null)
			this.photoPaths = new ArrayList<String>(photoFilePaths);
		else {
			DebugLog.log("PhotoGridParams", "photoFilePaths=" + photoFilePaths);
		}
	}
	
}
