/*
 * Builds a non-editable, blurred, 75%-opaque copy of a GridImageItem, shifted 5 px on each axis
 * toward the container centre, and draws it clipped to a rectangle that moves and scales with it.
 * fromGridImageItem copies the source's state, and the translate override keeps the image,
 * viewRect and clip rectangle moving together. draw clips to getDisplayRect, which applies a
 * pending scale factor once. contains always returns false, so touches never select the copy.
 */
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
  /**
   * Starts as the viewport's start rect, moves in translate and is rescaled in getDisplayRect.
   */
  private final RectF mClipRect = new RectF();
  /**
   * Blur radius 10 px with NORMAL style, blurring inside and outside the edges.
   */
  private BlurMaskFilter mBlurMaskFilter = new BlurMaskFilter(10.0F, BlurMaskFilter.Blur.NORMAL);
  // A scale to apply once to the copy and its clip; the grid item has none pending.
  private float mScaleFactor = 1.0F;
  /**
   * One-shot flag: getDisplayRect clears it after scaling, so the factor applies once.
   */
  private boolean mScaleChanged = false;
  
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
        item.context = gridImageItem.getContext();
        // The matrix and viewRect are new objects, so moving the copy leaves the source in place;
        // the bitmap reference is shared.
        item.matrix = new Matrix(gridImageItem.getMatrix());
        item.scale = gridImageItem.getScale();
        item.degree = gridImageItem.getDegree();
        item.layoutWidth = gridImageItem.getLayoutWidth();
        item.layoutHeight = gridImageItem.getLayoutHeight();
        item.selected = gridImageItem.isSelected();
        item.cellIndex = gridImageItem.getCellIndex();
        item.originalPoints = AppUtils.copyArray(gridImageItem.getOriginalPoints());
        item.points = AppUtils.copyArray(gridImageItem.getPoints());
        item.sourceUri = gridImageItem.getSourceUri();
        item.imageWidth = gridImageItem.getImageWidth();
        item.imageHeight = gridImageItem.getImageHeight();
        item.bitmap = gridImageItem.getBitmap();
        item.exifDegree = gridImageItem.exifDegree;
        item.viewPort = ((ViewPort)gridImageItem.getViewPort().clone());
        item.viewRect = new RectF(gridImageItem.viewRect);
        item.mClipRect.set(item.viewPort.getStartRect());
        item.bgColor = gridImageItem.getBgColor();
        item.editable = false;
        item.canvasWidth = gridImageItem.getCanvasWidth();
        item.canvasHeight = gridImageItem.getCanvasHeight();
        item.showBorder = gridImageItem.showBorder;
        item.positionMode = gridImageItem.getPositionMode();
      }
      catch (RuntimeException e)
      {
        e.printStackTrace();
      }
      int containerWidth = item.getCanvasWidth();
      int containerHeight = item.getCanvasHeight();
      int centerX = containerWidth / 2;
      int centerY = containerHeight / 2;
      PointF viewPortCenter = item.getViewPort().getCenter();
      // Shift the copy 5px away from the container centre.
      float dx;
      if (centerX - viewPortCenter.x == 0.0F) {
        dx = 0.0F;
      } else {
        dx = 5.0F;
      }
      // The sign of the centre difference sets the step: a container centre at x 500 and a
      // viewport centre at 300 give +5, moving the copy toward the centre; equal centres give 0.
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
      item.translate(dx, dy);
    }
    return item;
  }
  
  @Override
  protected final RectF getDisplayRect()
  {
    if (this.mScaleChanged)
    {
      this.mScaleChanged = false;
      // Scales both the image and the clip around the canvas centre: factor 2 on a 1000x1000
      // canvas turns a clip of 400..600 into 300..700.
      float centerX = this.canvasWidth / 2.0F;
      float centerY = this.canvasHeight / 2.0F;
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
    // The copy is never hit-tested.
    return false;
  }
  
  @Override
  public final void translate(float dx, float dy)
  {
    // Offsetting viewRect and the clip with the image keeps the blurred copy inside its own clip.
    super.translate(dx, dy);
    this.viewRect.offset(dx, dy);
    this.mClipRect.offset(dx, dy);
  }
  
  @Override
  public final void draw(Canvas canvas)
  {
    // Drawing holds the class-wide GridImageItem lock.
    synchronized (GridImageItem.class)
    {
      if (BitmapUtils.isValid(this.bitmap))
      {
        if (this.positionMode == 7) {
          canvas.drawColor(0);
        }
        canvas.save();
        canvas.clipRect(getDisplayRect());
        try
        {
          // Alpha 191 of 255 is about 75% opacity. These settings stay on the shared paint field
          // after the draw.
          this.paint.setAlpha(191);
          this.paint.setMaskFilter(this.mBlurMaskFilter);
          canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
        }
        catch (Exception e)
        {
          // A failed draw is reported and skipped, and the canvas is still restored.
          ErrorLog.report(this.context, e, "mBitmap=" + this.bitmap);
        }
        canvas.restore();
      }
      return;
    }
  }
}
