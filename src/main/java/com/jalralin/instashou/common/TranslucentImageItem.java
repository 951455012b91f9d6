package com.jalralin.instashou.common;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.DebugLog;
import com.jalralin.util.ErrorLog;

public final class TranslucentImageItem
  extends GridImageItem
{
  private final RectF mClipRect = new RectF();
  private BlurMaskFilter mBlurMaskFilter = new BlurMaskFilter(10.0F, BlurMaskFilter.Blur.NORMAL);
  
  public static TranslucentImageItem fromGridImageItem(GridImageItem gridImageItem)
  {
    TranslucentImageItem item;
    if (gridImageItem == null)
    {
      DebugLog.log("TranslucentImageItem", "gridImageItem is null, and return");
      item = null;
    }
    else
    {
      item = new TranslucentImageItem();
      try
      {
        item.mContext = gridImageItem.getContext();
        // A new Matrix, so translating the copy leaves the source's matrix alone.
        item.mMatrix = new Matrix(gridImageItem.getMatrix());
        item.mScale = gridImageItem.getScale();
        item.mRotation = gridImageItem.getRotation();
        item.mLayoutWidth = gridImageItem.getLayoutWidth();
        item.mLayoutHeight = gridImageItem.getLayoutHeight();
        item.mSelected = gridImageItem.isSelected();
        item.mIndex = gridImageItem.getIndex();
        item.mPoints = AppUtils.copyArray(gridImageItem.getPoints());
        item.mMappedPoints = AppUtils.copyArray(gridImageItem.getMappedPoints());
        item.mImagePath = gridImageItem.getImagePath();
        item.mOriginalWidth = gridImageItem.getOriginalWidth();
        item.mOriginalHeight = gridImageItem.getOriginalHeight();
        item.mBitmap = gridImageItem.getBitmap();
        item.mScaleFactor = gridImageItem.getScaleFactor();
        item.mImageAngle = gridImageItem.getImageAngle();
        item.mScaleChanged = gridImageItem.isScaleChanged();
        item.mViewPort = ((ViewPort)gridImageItem.getViewPort().clone());
        item.mImageRect = new RectF(gridImageItem.mImageRect);
        // The clip starts at the viewport bounds, then moves and scales with the image.
        item.mClipRect.set(item.mViewPort.getBounds());
        item.mBackgroundColor = gridImageItem.getBackgroundColor();
        // The copy is not selectable and contains always returns false, so it never takes touches.
        item.mSelectable = false;
        item.mGridIndex = gridImageItem.getGridIndex();
        item.mGridColumn = gridImageItem.getGridColumn();
        item.mGridRow = gridImageItem.getGridRow();
        item.mContainerWidth = gridImageItem.getContainerWidth();
        item.mContainerHeight = gridImageItem.getContainerHeight();
        item.mBorderWidth = gridImageItem.getBorderWidth();
        item.mBorderColor = gridImageItem.getBorderColor();
      }
      catch (CloneNotSupportedException e)
      {
        e.printStackTrace();
      }
      int containerWidth = item.getContainerWidth();
      int containerHeight = item.getContainerHeight();
      int centerX = containerWidth / 2;
      int centerY = containerHeight / 2;
      PointF viewPortCenter = item.getViewPort().getCenter();
      // Shift the copy 5px away from the container centre.
      float dx;
      // dx ends as +5 when the viewport centre is left of the container centre, -5 when it is
      // right, and 0 when they are equal, so the copy is nudged 5px toward the centre. dy follows
      // the same rule vertically.
      if (centerX - viewPortCenter.x == 0.0F) {
        dx = 0.0F;
      } else {
        dx = 5.0F;
      }
      if (centerX - viewPortCenter.x > 0.0F) {
        dx = 5.0F;
      }
      if (centerX - viewPortCenter.x < 0.0F) {
        dx = -5.0F;
      }
      float dy;
      if (centerY - viewPortCenter.y == 0.0F) {
        dy = 0.0F;
      } else {
        dy = 5.0F;
      }
      if (centerY - viewPortCenter.y > 0.0F) {
        dy = 5.0F;
      }
      if (centerY - viewPortCenter.y < 0.0F) {
        dy = -5.0F;
      }
      item.postTranslate(dx, dy);
    }
    return item;
  }
  
  @Override
  protected final RectF getClipRect()
  {
    // A pending scale change is applied only once: the flag is cleared, and image and clip are
    // both scaled about the container centre. A factor of 2 around centre 300 maps a clip spanning
    // 100 to 200 onto -100 to 100.
    if (this.mScaleChanged)
    {
      this.mScaleChanged = false;
      float centerX = this.mContainerWidth / 2.0F;
      float centerY = this.mContainerHeight / 2.0F;
      RectF scaledRect = new RectF();
      Matrix matrix = new Matrix();
      scaleAround(this.mScaleFactor, centerX, centerY);
      matrix.postScale(this.mScaleFactor, this.mScaleFactor, centerX, centerY);
      matrix.mapRect(scaledRect, this.mClipRect);
      this.mClipRect.set(scaledRect);
    }
    return this.mClipRect;
  }
  
  @Override
  public final boolean contains(float x, float y)
  {
    return false;
  }
  
  @Override
  public final void postTranslate(float dx, float dy)
  {
    super.postTranslate(dx, dy);
    // Offsetting both rectangles keeps the clip over the image as it moves.
    this.mImageRect.offset(dx, dy);
    this.mClipRect.offset(dx, dy);
  }
  
  @Override
  public final void draw(Canvas canvas)
  {
    // Locks on the GridImageItem class, so this drawing is serialized with any other code holding
    // that lock.
    synchronized (GridImageItem.class)
    {
      if (BitmapUtils.isValid(this.mBitmap))
      {
        if (this.mLayoutMode == 7) {
          canvas.drawColor(0);
        }
        canvas.save();
        canvas.clipRect(getClipRect());
        try
        {
          // 191 of 255 is about 75% opacity; together with the 10px blur this draws a soft,
          // semi-transparent copy.
          this.mPaint.setAlpha(191);
          this.mPaint.setMaskFilter(this.mBlurMaskFilter);
          canvas.drawBitmap(this.mBitmap, this.mMatrix, this.mPaint);
        }
        catch (Exception e)
        {
          // A drawing failure is reported and restore still runs, so save and restore stay
          // balanced.
          ErrorLog.report(this.mContext, e, "mBitmap=" + this.mBitmap);
        }
        canvas.restore();
      }
      return;
    }
  }
}
