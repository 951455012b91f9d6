/*
 * Draws one image cell of a grid collage inside a region that ViewPort computes from the cell's
 * clip points. updateViewPort must run before any decode, fit or draw. It sets the start rect,
 * which is the on-screen clip and the layout size, and the end rect, whose rounded size
 * imageWidth2 x imageHeight2 is the box that decoding, fitting and base scale read. On screen,
 * draw clips the display bitmap to the start rect. For export, renderToCanvas redraws the filtered
 * bitmap, rescaled from end-rect units to the output canvas, and then recycles it. draw and
 * release take the same class-wide lock, so release cannot recycle the display bitmap while draw
 * is using it.
 */
package com.jalralin.instashou.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.DebugLog;
import com.jalralin.util.ErrorLog;
import com.jalralin.util.ReportLogBuffer;
import com.jalralin.instashou.filter.ISGPUFilter;

import java.security.InvalidParameterException;
import java.util.List;

public class GridImageItem extends ImageItem2 {
    /**
     * Shared by every overlay pass; drawOverlay resets its color, style and width each time.
     */
    protected Paint  borderPaint        = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected boolean showBorder;

    /**
     * Built by updateViewPort and read by decoding, fitting, rendering and hit-testing.
     */
    protected ViewPort viewPort;
    protected RectF    viewRect;

    protected int canvasWidth;
    protected int canvasHeight;

    protected int viewWidth;
    protected int viewHeight;

    /**
     * Rounded size of the viewport's end rect: the decode target and the box that fitImage,
     * getBaseScale and getFullModeScale measure against.
     */
    protected int imageWidth2;
    protected int imageHeight2;
    protected Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Stays -1 until setCellIndex gives the cell a position.
     */
    protected int cellIndex = -1;
    protected boolean swapped = false;
    /**
     * Set by markPending or updateViewPort; decodeUri and reloadFromUri clear it whether or not
     * they succeed.
     */
    protected boolean pending = false;
    protected Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Starts as a copy of basePaint, but resetFilterPaint restores basePaint itself, so after a
     * reset the two fields refer to one object.
     */
    protected Paint filterPaint = new Paint(basePaint);
    // Set when a filter was chosen for this cell alone rather than for the whole collage.
    protected boolean ownFilter = false;

    public final boolean isPending() {
        return this.pending;
    }

    public final void markPending() {
        this.pending = true;
    }

    /**
     * 1 while the cell waits for its reload after a layout change, else 0.
     */
    public final int getPreviewState() {
        return this.pending ? 1 : 0;
    }

    /**
     * True once the filtered bitmap for this cell is decoded and not yet recycled.
     */
    public final boolean hasPreview() {
        return BitmapUtils.isValid(this.filteredBitmap);
    }

    public final void setAngle(float angle) {
        this.degree = angle;
    }

    public final boolean hasOwnFilter() {
        return this.ownFilter;
    }

    public final int getCanvasWidth() { return this.canvasWidth; }

    public final int getCanvasHeight() { return this.canvasHeight; }

    public final void setViewWidth(int width) { this.viewWidth = width; }

    public final int getViewHeight() { return this.viewHeight; }

    public final void setViewHeight(int height) { this.viewHeight = height; }

    public final int getViewWidth() { return this.viewWidth; }

    public final int getImageWidth2() { return this.imageWidth2; }

    public final int getImageHeight2() { return this.imageHeight2; }

    public final void drawItem(Canvas canvas){
        // With a live display bitmap this draws as on screen; otherwise it decodes at the canvas
        // size and renders the filtered bitmap, which throws InvalidParameterException if that
        // bitmap is still not valid.
        if (BitmapUtils.isValid(this.bitmap)){
            draw(canvas);
        } else {
            loadBitmaps(canvas.getWidth(), canvas.getHeight());
            renderToCanvas(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Same monitor as release, so recycling cannot interleave with drawing.
        synchronized (GridImageItem.class) {
            if (BitmapUtils.isValid(this.bitmap)){
                if (this.positionMode == 7) {
                    canvas.drawColor(Color.TRANSPARENT);
                }
                canvas.save();
                // The layout size is passed but unused; the clip comes from viewRect, and position
                // mode 7 draws unclipped.
                clipCanvas(canvas, this.layoutWidth, this.layoutHeight);
                try {
                    canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
                } catch (Exception e) {
                    ErrorLog.report(this.context, e, "this.bitmap=" + this.bitmap);
                }
                canvas.restore();
            }
        }
    }

    @Override
    protected final void updateBlurBg() { }

    @Override
    protected final void clipCanvas(Canvas canvas, int previewWidth, int previewHeight) {
        if (this.positionMode != 7 && this.viewRect != null) {
            canvas.clipRect(this.viewRect);
        }
    }

    @Override
    protected final int getTargetSize(int width, int height) {
        // Returns the longer side of the target rectangle; when asked for exactly the decode size,
        // it measures the viewport against the view size at zoom 0 instead.
        if (width == this.imageWidth2 && height == this.imageHeight2){
            RectF rectF1 = this.viewPort.toRectWithZoom(this.viewWidth, this.viewHeight, 0.0F);
            return Math.max(Math.round(rectF1.width()), Math.round(rectF1.height()));
        }
        RectF rectF2 = this.viewPort.toRect(width, height);
        return Math.max(Math.round(rectF2.width()), Math.round(rectF2.height()));
    }

    @Override
    public boolean contains(float x, float y) {
        // Hit-tests against the unscaled start rect, even when a mask shrinks the border drawn by
        // drawOverlay.
        return this.viewRect.contains(x, y);
    }

    public final void updateViewPort(List<PointF> clipViews, float canvasScale, int canvasWidth, int canvasHeight, boolean pending){
        // Replaces all viewport geometry at once, including the decode box, so a bitmap decoded
        // earlier may no longer match the new size until the cell is reloaded.
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;

        this.viewPort = new ViewPort(clipViews, canvasWidth, canvasHeight, canvasScale, this.viewWidth, this.viewHeight);
        this.layoutWidth = Math.round(this.viewPort.getStartRect().width());
        this.layoutHeight = Math.round(this.viewPort.getStartRect().height());

        this.imageWidth2 = Math.round(this.viewPort.getEndRect().width());
        this.imageHeight2 = Math.round(this.viewPort.getEndRect().height());

        this.viewRect = this.viewPort.getStartRect();

        this.pending = pending;
    }

    protected RectF getDisplayRect() {
        if (this.viewPort != null) {
            RectF displayRect = this.viewPort.getStartRect();
            // With a mask, the start rect is scaled by maskScale about the canvas center; for
            // example, 0.9 on a 1000x1000 canvas maps (0,0,500,500) to (50,50,500,500).
            if (this.maskEnabled && displayRect != null) {
                float centerX = (float) this.canvasWidth / 2.0F;
                float centerY = (float) this.canvasHeight / 2.0F;
                RectF maskRect = new RectF();
                Matrix maskMatrix = new Matrix();
                maskMatrix.postScale(this.maskScale, this.maskScale, centerX, centerY);
                maskMatrix.mapRect(maskRect, displayRect);
                return maskRect;
            }

            return displayRect;
        }
        return null;
    }

    public final ViewPort getViewPort() { return this.viewPort; }

    @Override
    public final void drawOverlay(Canvas canvas){
        // Three colors mark selected with border, selected only, and border only; the outline is a
        // 2 dp stroke around the display rect.
        if (this.selected || this.showBorder) {
            int selectorColor;
            if (this.selected) {
                if (this.showBorder) {
                    selectorColor = Color.parseColor("#FFF14E5C");
                } else {
                    selectorColor = Color.parseColor("#1DE9B6");
                }
            } else {
                selectorColor = Color.parseColor("#7FF14E5C");
            }
            borderPaint.setColor(selectorColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(AppUtils.dpToPx(this.context, 2.0F));

            RectF displayRect = getDisplayRect();
            if (displayRect != null) {
                canvas.drawRect(displayRect, this.borderPaint);
            }
        }
    }

    @Override
    public final void saveToBitmap(Bitmap bitmap) {
        ReportLogBuffer.appendLog("ImageItem/Save");
        // Writes into the caller's bitmap through renderToCanvas, which consumes the filtered
        // bitmap, so hasPreview is false afterwards.
        Canvas canvas = new Canvas(bitmap);
        renderToCanvas(canvas);
    }

    private void renderToCanvas(Canvas canvas) {
        ReportLogBuffer.appendLog("ImageItem/Save");
        if (BitmapUtils.isValid(this.filteredBitmap)){
            RectF destination = new RectF(this.viewPort.getEndRect());
            RectF viewDestination = this.viewPort.toRect(canvas.getWidth(), canvas.getHeight());

            float viewScale = Math.max(destination.width(), destination.height());
            float canvasScale = Math.max(viewDestination.width(), viewDestination.height());
            // Two scaling stages: preScale maps filtered-bitmap pixels back to the imageWidth x
            // imageHeight space the item matrix expects, and postScale converts end-rect units to
            // output units. For example, imageWidth 1000 with a 500-pixel filtered bitmap gives
            // imageRatio 2, and an end rect 500 wide against an output rect 1000 wide gives dScale
            // 2.
            Matrix drawMatrix = new Matrix(this.matrix);
            float imageRatio = (float) this.imageWidth / this.filteredBitmap.getWidth();
            drawMatrix.preScale(imageRatio, (float) this.imageHeight / this.filteredBitmap.getHeight(), 0.0F, 0.0F);
            float dScale = canvasScale / viewScale;
            drawMatrix.postScale(dScale, dScale, 0.0F, 0.0F);

            applyPositionOffset(drawMatrix, canvas.getWidth(), canvas.getHeight());
            if (positionMode == 7) {
                canvas.drawColor(Color.TRANSPARENT);
            }
            canvas.save();
            if (this.positionMode != 7) {
                canvas.clipRect(viewDestination);
            }
            canvas.drawBitmap(this.filteredBitmap, drawMatrix, this.filterPaint);
            canvas.restore();

            // Both bitmaps are recycled after a single render, so they must be decoded again
            // before the next save or drawItem.
            BitmapUtils.recycle(this.filteredBitmap);
            BitmapUtils.recycle(this.mBlurBgBitmap);
        } else {
            throw new InvalidParameterException("FilteredBitmap is not valid");
        }
    }

    @Override
    protected final void refreshMask() { }

    @Override
    public final void setFullMode() {
        // Skipped when a mask is enabled; square images are shrunk to 80% after fitting.
        if (!this.maskEnabled) {
            setPositionMode(1);
            fitImage();
            if (this.imageWidth == this.imageHeight)
                scaleMatrix(0.8F);
        }
    }

    public final void setBorderVisible(boolean show) { this.showBorder = show; }

    public final boolean isSwapped() { return this.swapped; }

    public final void setSwapped(boolean swapped) { this.swapped = swapped; }

    public final void setPaint(Paint paint) {  this.paint = paint; }

    public final void resetPaint() { this.paint = this.defaultPaint; }

    public final void setFilterPaint(Paint paint) { this.filterPaint = paint; }

    public final void resetFilterPaint() { this.filterPaint = this.basePaint; }

    public final int getCellIndex() { return this.cellIndex; }

    public final void setCellIndex(int i) { this.cellIndex = i; }

    @Override
    public final boolean reload() {
        return super.reload();
    }

    @Override
    protected final boolean reloadFromUri(Uri sourceUri) {
        boolean success = super.reloadImage(sourceUri, this.imageWidth2, this.imageHeight2);
        // Only after a successful reload of a pending cell are the reference points reset, as x,y
        // pairs for the four corners and the center of the newly decoded image, before the matrix
        // is rebuilt.
        if (success && this.pending) {
            this.originalPoints[0] = 0.0F;
            this.originalPoints[1] = 0.0F;
            this.originalPoints[2] = this.imageWidth;
            this.originalPoints[3] = 0.0F;
            this.originalPoints[4] = this.imageWidth;
            this.originalPoints[5] = this.imageHeight;
            this.originalPoints[6] = 0.0F;
            this.originalPoints[7] = this.imageHeight;
            this.originalPoints[8] = (float) this.imageWidth / 2.0F;
            this.originalPoints[9] = (float) this.imageHeight / 2.0F;
            refreshMatrix();
        }
        this.pending = false;
        int imageMaxSide = Math.max(this.imageWidth2, this.imageHeight2);
        int canvasMaxSide = Math.max(this.layoutWidth, this.layoutHeight);
        // Ratio of the cell's longer side to the decode box's longer side; for example, a layout
        // of 500 against imageWidth2 1000 gives 0.5. When it is below 1 and the canvas is smaller
        // than the view on both axes, the image is shrunk about the origin and recentred on the
        // start rect.
        float scale = (float) canvasMaxSide / imageMaxSide;
        if (success && Float.compare(scale, 1.0F) < 0){
            if (this.canvasHeight < this.viewHeight && this.canvasWidth < this.viewWidth){
                this.baseScale =
                        Math.min((1.0D * this.viewPort.getStartRect().width()) / (1.0D * getImageWidth()), this.viewPort.getStartRect().height() * 1.0F / getImageHeight() * 1.0F);
                getMatrix().postScale(scale, scale, 0.0F, 0.0F);
                // points is refreshed after the scale so the center read next reflects it; it is
                // refreshed again after the move.
                getMatrix().mapPoints(this.points, this.originalPoints);
                float dx = this.viewPort.getStartRect().left + (float) Math.round(this.viewPort.getStartRect().width()) / 2.0F;
                float dy = this.viewPort.getStartRect().top + (float) Math.round(this.viewPort.getStartRect().height()) / 2.0F;
                getMatrix().postTranslate(dx - getCenterX(), dy - getCenterY());
                getMatrix().mapPoints(this.points, this.originalPoints);
            }
        }
        return success;
    }

    @Override
    public final void fitImage() {
        if (isRotatedSideways()) {
            // Fits the image, with its sides swapped when rotated sideways, into the decode box,
            // then shifts it to the end rect's origin.
            layoutImage(this.imageWidth2, this.imageHeight2, this.imageHeight, this.imageWidth);
        } else {
            layoutImage(this.imageWidth2, this.imageHeight2, this.imageWidth, this.imageHeight);
        }
        this.matrix.postTranslate(this.viewPort.getEndRect().left, this.viewPort.getEndRect().top);
    }

    @Override
    public final void setBgColor(int bgColor) {}

    @Override
    public final void setMaskShape(int shape) {}

    @Override
    protected final boolean decodeUri(Uri sourceUri) {
        boolean success = decodeUriSized(sourceUri, this.imageWidth2, this.imageHeight2);
        int imageMaxSide = Math.max(this.imageWidth2, this.imageHeight2);
        int canvasMaxSide = Math.max(this.layoutWidth, this.layoutHeight);
        float scale = (float) canvasMaxSide / (float) imageMaxSide;
        // Same shrink-and-recentre step as in reloadFromUri, applied after a first decode.
        if (success && Float.compare(scale, 1.0F) < 0){
            if (this.canvasHeight < this.viewHeight && this.canvasWidth < this.viewWidth){
                this.baseScale =
                        Math.min((1.0D * this.viewPort.getStartRect().width()) / (1.0D * getImageWidth()), this.viewPort.getStartRect().height() * 1.0F / getImageHeight() * 1.0F);
                getMatrix().postScale(scale, scale, 0.0F, 0.0F);
                getMatrix().mapPoints(this.points, this.originalPoints);
                float dx = this.viewPort.getStartRect().left + (float) Math.round(this.viewPort.getStartRect().width()) / 2.0F;
                float dy = this.viewPort.getStartRect().top + (float) Math.round(this.viewPort.getStartRect().height()) / 2.0F;
                getMatrix().postTranslate(dx - getCenterX(), dy - getCenterY());
                getMatrix().mapPoints(this.points, this.originalPoints);
            }
        }
        this.pending = false;
        return success;
    }

    @Override
    public final void rotateQuarter() {
        // Measures the displayed size before the turn, then finds the factor that makes the
        // rotated image cover the cell. For example, in a 400x200 cell with a 400x200 image at
        // scale 1, the result is max(200/400, 400/200) = 2, giving 400x800.
        float scale = AppUtils.getMatrixScale(this.matrix);
        float scaledWidth = isRotatedSideways() ? this.imageHeight * scale : this.imageWidth * scale;
        float scaleFullW = isRotatedSideways() ? scale * this.imageWidth : scale * this.imageHeight;
        this.matrix.postRotate(90.0F, getCenterX(), getCenterY());
        this.matrix.mapPoints(this.points, this.originalPoints);
        float rotatedScale = Math.max((float) this.layoutHeight / scaledWidth, (float) this.layoutWidth / scaleFullW);
        // The cover scale is applied only to non-square cells in position mode 2.
        if (this.layoutWidth != this.layoutHeight && getPositionMode() == 2){
            scaleMatrix(rotatedScale);
        }
        rotateBackgroundQuarter();
    }

    @Override
    public final float getFullModeScale() {
        // Extra factor beyond the base fit scale needed to cover the decode box. A 1200x1200 image
        // in a 600x400 box has base scale 1/3 and is drawn 400x400, so the result is max(1.5, 1.0)
        // = 1.5.
        float scale = (float)getBaseScale();
        float maskScale;
        if (isRotatedSideways()) {
            maskScale = Math.max((float) this.imageWidth2 / (this.imageHeight * scale), (float) this.imageHeight2 / (scale * this.imageWidth));
            DebugLog.log("GridImageItem", "swapWidthAndHeight:fullModeScale=" + maskScale);
        } else {
            maskScale = Math.max((float) this.imageWidth2 / (this.imageWidth * scale), (float) this.imageHeight2 / (scale * this.imageHeight));
            DebugLog.log("GridImageItem", "fullModeScale=" + maskScale);
        }
        return maskScale;
    }

    @Override
    public final double getBaseScale() {
        // Fit scale: the smaller ratio of decode box to image size, with the image's sides swapped
        // when sideways; for the example above, min(0.5, 0.333) = 1/3.
        return isRotatedSideways() ? Math.min((1.0D * this.imageWidth2) / (1.0D * this.imageHeight), this.imageHeight2 * 1.0F / this.imageWidth * 1.0F) :
        Math.min((1.0D * this.imageWidth2) / (1.0D * this.imageWidth), this.imageHeight2 * 1.0F / this.imageHeight * 1.0F);
    }

    @Override
    protected final boolean isAspectMismatched() {
        // Defers to the superclass only when the decode box equals the view size; otherwise it
        // reports no mismatch.
        if (this.viewWidth == this.imageWidth2 && this.viewHeight == this.imageHeight2)
            return super.isAspectMismatched();
        return false;
    }

    public final void restoreGpuFilter() {
        // If the extras hold no filter under "gpuFilter", the current filter is kept.
        ISGPUFilter gpuFilter = this.extras.getParcelable("gpuFilter");
        if (gpuFilter != null) {
            this.mGPUFilter = gpuFilter;
        }
    }

    @Override
    public final void release() {
        // Shares draw's lock; the three fields are nulled after recycling. The log key prefers the
        // blur background URI and falls back to the source URI.
        synchronized (GridImageItem.class) {
            boolean recycled = BitmapUtils.recycle(this.bitmap);
            DebugLog.log("GridImageItem", "this.bitmap " + this.sourceUri + " is recycled:" + recycled);
            boolean isRecycledTwo = BitmapUtils.recycle(this.mBlurBgBitmap);
            String key;
            if (getBlurBgUri() != null) {
                key = this.blurBgUri.toString();
            } else {
                key = String.valueOf(this.sourceUri);
            }
            DebugLog.log("GridImageItem", "mBlurBgBitmap " + key + " is recycled:" + isRecycledTwo);
            boolean blurMask = BitmapUtils.recycle(this.colorBitmap);
            DebugLog.log("GridImageItem", "mPureColorBitmap  is recycled:" + blurMask);
            this.bitmap = null;
            this.mBlurBgBitmap = null;
            this.colorBitmap = null;
        }
    }
}
