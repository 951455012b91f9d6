/*
 * Adds a background layer to ImageItem2: a blurred copy of a linked GridImageItem, a custom blur
 * image URI, or a solid colour. The source and the custom URI exclude each other, since setting
 * one clears the other, and saveState and restoreState carry the URI through extras. loadBitmaps
 * and refreshBackground build the blurred bitmap and draw paints it on screen. saveToBitmap
 * renders the layer into an output bitmap and then recycles the working bitmaps.
 */
package com.jalralin.instashou.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.jalralin.util.BitmapUtils;
import com.jalralin.util.ReportLogBuffer;

import java.security.InvalidParameterException;

public class ImageItem extends ImageItem2 {
	protected GridImageItem source;

	public final void setSource(GridImageItem source) {
		// A null source is ignored rather than clearing the link.
		if (source != null) {
			this.source = source;
			this.blurBgUri = null;
		}
	}

	public final GridImageItem getSource() {
		return this.source;
	}

	public final void setBlurLevel(int blurLevel) {
		this.blurLevel = blurLevel;
	}

	public final void setBlurBgUri(Uri uri) {
		this.blurBgUri = uri;
		if (uri != null)
			this.source = null;
	}

	protected final boolean hasBlurSource() {
		return null != getBlurBgUri();
	}

	public final void refreshBackground() {
		updateBlurBg();
		getColorBitmap(this.bgColor);
	}

	protected final void updateBlurBg() {
		if (hasBlurSource())
			super.updateBlurBg();
		else if (this.source != null && BitmapUtils.isValid(this.source.getBitmap())) {
			this.mBlurBgBitmap = blurBitmap(this.source.getBitmap());
		}
	}

	public final void clearBlurBg() {
		super.clearBlurBg();
	}

	public final void saveToBitmap(Bitmap dstBitmap) {
		ReportLogBuffer.appendLog("ImageItem/Save");
		Canvas canvas = new Canvas(dstBitmap);
		if (BitmapUtils.isValid(this.filteredBitmap)) {
			int paddingWidth = getTargetSize(dstBitmap.getWidth(), dstBitmap.getHeight());
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			if (ImageItemUtils.isGridImageItem(this.source))
				this.backgroundMatrix.setValues(this.source.getMatrixValues());
			else
				this.backgroundMatrix.reset();
			Matrix dstMatrix = new Matrix(this.backgroundMatrix);
			// Maps the filtered bitmap's pixels to the image's size, then scales by the target
			// size over the layout width; with paddingWidth 2160 and layoutWidth 1080, everything
			// doubles.
			dstMatrix.preScale((float) this.imageWidth / this.filteredBitmap.getWidth(), (float) this.imageHeight / this.filteredBitmap.getHeight(), 0.0F, 0.0F);
			float scale = (float) paddingWidth / this.layoutWidth;
			dstMatrix.postScale(scale, scale, 0.0F, 0.0F);
			applyPositionOffset(dstMatrix, dstBitmap.getWidth(), dstBitmap.getHeight());

			// Position mode 7 leaves the background transparent, blur level -1 fills it with
			// bgColor, and any other level draws a blurred background.
			if (this.positionMode == 7) {
				canvas.drawColor(Color.TRANSPARENT);
			} else if (this.blurLevel == -1) {
				canvas.drawColor(this.bgColor);
			} else {
				// A square filtered bitmap at blur level 0 with no custom URI serves directly as
				// its own background, without blurring.
				if (this.filteredBitmap.getWidth() == this.filteredBitmap.getHeight()
						&& this.blurLevel == 0
						&& this.getBlurBgUri() == null) {
					this.mBlurBgBitmap = this.filteredBitmap;
				}
				if (!BitmapUtils.isValid(this.mBlurBgBitmap)) {
					if (BitmapUtils.isValid(this.blurSourceBitmap))
						this.mBlurBgBitmap = blurBitmap(this.blurSourceBitmap);
					else
						this.mBlurBgBitmap = blurBitmap(this.filteredBitmap);
				}
				if (BitmapUtils.isValid(this.mBlurBgBitmap)) {
					Rect srcRect = new Rect(0, 0, this.mBlurBgBitmap.getWidth(), this.mBlurBgBitmap.getHeight());
					RectF dstRect = new RectF(0.0F, 0.0F, dstBitmap.getWidth(), dstBitmap.getHeight());
					Matrix matrix = new Matrix(this.backgroundMatrix);
					if ((this.blurBgExifDegree != 0) && (getBlurBgUri() != null))
						matrix.postRotate(this.blurBgExifDegree, this.layoutWidth / 2, this.layoutHeight / 2);
					RectF mappedRect = new RectF();
					matrix.mapRect(mappedRect, dstRect);
					// Scales so the mapped background is exactly as wide as the canvas; a 540-wide
					// mapped rect on a 1080-wide canvas gives fitScale 2.
					float fitScale = canvas.getWidth() / Math.abs(mappedRect.left - mappedRect.right);
					matrix.postScale(fitScale, fitScale);
					matrix.mapRect(mappedRect, dstRect);
					canvas.save();
					// Shifts the mapped rect's top-left corner to the origin so the background
					// starts at the canvas edge.
					canvas.translate(-mappedRect.left, -mappedRect.top);
					canvas.concat(matrix);
					canvas.drawBitmap(this.mBlurBgBitmap, srcRect, dstRect, paint);
					canvas.restore();
				}
			}
			canvas.save();
			BitmapUtils.recycle(this.filteredBitmap);
			BitmapUtils.recycle(this.blurSourceBitmap);
			BitmapUtils.recycle(this.mBlurBgBitmap);
		} else {
			throw new InvalidParameterException("FilteredBitmap is not valid");
		}
	}

	public final void draw(Canvas canvas) {
		// Locks on the class, so draws of all ImageItem instances are serialized, not only draws
		// of this one.
		synchronized (ImageItem.class) {
			// Nothing is drawn until the item's own bitmap is valid, and only the background layer
			// is painted here.
			if (BitmapUtils.isValid(this.bitmap)) {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				if (this.positionMode == 7) {
					canvas.drawColor(Color.TRANSPARENT);
				} else if (this.blurLevel == -1) {
					canvas.drawColor(this.bgColor);
				} else {
					if (BitmapUtils.isValid(this.mBlurBgBitmap))
						drawBlurBitmap(this.mBlurBgBitmap, canvas, paint);
				}
			}
		}
	}

	protected final void drawBlurBitmap(Bitmap bitmap, Canvas canvas, Paint paint) {
		// The grid source's matrix positions the blur under the linked grid image; without a grid
		// source, the identity matrix is used.
		if (ImageItemUtils.isGridImageItem(this.source))
			this.backgroundMatrix.setValues(this.source.getMatrixValues());
		else {
			this.backgroundMatrix.reset();
		}
		super.drawBlurBitmap(bitmap, canvas, paint);
	}

	protected final void refreshMask() {
		if ((this.maskEnabled) && (this.blurLevel == -1))
			setBgColor(this.bgColor);
	}

	public final int loadBitmaps(int layoutWidth, int layoutHeight) {
		getColorBitmap(getBgColor());
		int result = super.loadBitmaps(layoutWidth, layoutHeight);
		// The source is loaded at the same layout size, and its filtered bitmap, not its raw one,
		// becomes the blurred background.
		if (this.source != null) {
			this.source.loadBitmaps(layoutWidth, layoutHeight);
			if (BitmapUtils.isValid(this.source.getFilteredBitmap())) {
				this.mBlurBgBitmap = blurBitmap(this.source.getFilteredBitmap());
			}
		}
		return result;
	}

	public final void saveState() {
		super.saveState();
		// Removing the key when there is no URI keeps an older URI from coming back on restore.
		if (this.blurBgUri != null)
			this.extras.putString("mCustomBlurBgUri", this.blurBgUri.toString());
		else
			this.extras.remove("mCustomBlurBgUri");
	}

	public final void restoreState() {
		super.restoreState();
		String blurSourceUri = this.extras.getString("mCustomBlurBgUri");
		// An empty or missing value leaves the current blurBgUri as it is.
		if (!TextUtils.isEmpty(blurSourceUri))
			this.blurBgUri = Uri.parse(blurSourceUri);
	}

}
