/*
 * A photo layer that decodes an image from a Uri at a sample size suited to the layout, runs it
 * through a crop filter and then a GPU filter, and draws it onto a canvas over a solid colour, a
 * blurred background, or through a shape mask. initImage calls decodeUriSized, which reads the
 * bounds and exif rotation, decodes and filters the image, stores the bitmap and fits the
 * transform matrix. reloadImage and loadBitmaps decode the image again later at other sizes. draw,
 * release, setBitmap and loadBitmaps share the displayed bitmap and the blurred background under
 * one lock on the class. saveToBitmap renders at output resolution by rescaling the layout matrix,
 * and saveState and restoreState keep the settings in the inherited extras bundle.
 */
package com.jalralin.instashou.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcelable;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.instashou.filter.ISCropFilter;
import com.jalralin.instashou.filter.ISGPUFilter;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.AppState;
import com.jalralin.instashou.layout.BuiltInAudioNames;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.DebugLog;
import com.jalralin.util.ElapsedTimer;
import com.jalralin.util.ErrorLog;
import com.jalralin.util.FileUtils;
import com.jalralin.util.GeometryUtils;
import com.jalralin.util.MemoryUtils;
import com.jalralin.util.ReportLogBuffer;

import java.security.InvalidParameterException;

public class ImageItem2 extends BaseItem {

    /**
     * Both filters start as fresh instances so applyFilters always has something to run;
     * restoreState replaces them only when the bundle holds a saved filter.
     */
    protected ISCropFilter mCropFilter = new ISCropFilter();
    protected ISGPUFilter mGPUFilter = new ISGPUFilter();

    /**
     * Rotation applied to the blurred background about the layout centre, and only while a
     * separate blur background Uri is set.
     */
    protected int blurBgExifDegree = 0;
    /**
     * Bounds of the blur source. decodeUriSized seeds them from the main image and updateBlurBg
     * overwrites them from the separate Uri; loadBitmaps uses them to pick the blur sample size.
     */
    protected int blurBgOrgWidth = 0;
    protected int blurBgOrgHeight = 0;
    /**
     * The blurred background. When the image is square, blurLevel is 0 and there is no separate
     * Uri, it is set to the image bitmap itself, unblurred.
     */
    protected Bitmap mBlurBgBitmap;

    /**
     * -1 selects a plain bgColor background; any other value selects a blurred background and is
     * passed to AppUtils.blur. The constructor sets the starting value from preferences.
     */
    protected int blurLevel = -1;
    /**
     * Width of the mask as a fraction of the canvas width: a 1080 canvas and a 540 px mask give a
     * mask scale factor of 1080 * 0.9 / 540 = 1.8.
     */
    protected float maskScale = 0.9f;
    /**
     * Zero or less means no mask; a positive value indexes BuiltInAudioNames.maskShapeResIds.
     */
    private int maskShapeIndex = 0;

    protected Bitmap bitmap;
    /**
     * colorBitmap is the solid fill used as the mask overlay when blur is off; blurSourceBitmap is
     * the input that loadBitmaps prepares for blurring.
     */
    protected Bitmap maskBitmap;
    protected Bitmap colorBitmap;
    protected Bitmap blurSourceBitmap;

    protected Uri sourceUri;
    protected Uri blurBgUri;

    // the image width/height after decode
    protected int imageWidth;
    protected int imageHeight;

    // the image original width/height
    protected int orgImageWidth = 0;
    protected int orgImageHeight = 0;

    // it is about the Exif Degree
    protected int exifDegree = 0;

    /**
     * When nonzero, clipCanvas limits the image to the layout rect, except in position mode 7.
     */
    protected int clipEnabled = 0;

    // position mode
    protected int positionMode = 1;
    protected boolean maskEnabled = false;

    /**
     * Ratio of the longer side to the shorter side of the decoded image, for example 1600x1200
     * gives 1.333.
     */
    protected float fullModeScale = 1.0f;
    /**
     * Buffer for the nine matrix values that saveState writes and restoreState reads back.
     */
    private float[] oldMatrixValues = new float[9];

    /**
     * Sample size of the last decode done by decodeUriSized or reloadImage; loadBitmaps uses a
     * local of the same name and leaves this field unchanged.
     */
    protected int sampleSize = 0;

    /**
     * Output of the decode and filter step in loadBitmaps; saveToBitmap draws it, and drawMasked
     * falls back on it as a blur source.
     */
    protected Bitmap filteredBitmap;

    /**
     * Both flags are only ever set to true, through the mark methods.
     */
    protected boolean zoomed;
    protected boolean positionModeChanged;

    public ImageItem2() {
        // Uses the application context because the item's own context may not be set yet when the
        // constructor runs.
        blurLevel = AppPreferences.getImageBgBlurLevel(InstashotApplication.getAppContext());
    }

    public boolean hasBlurBgUri() {
        return blurBgUri != null;
    }

    public void setCropFilter(ISCropFilter filter) {
        mCropFilter = filter;
    }

    public final void setGpuFilter(ISGPUFilter filter) {
        mGPUFilter = filter;
    }

    public final ISGPUFilter getGpuFilter() {
        return mGPUFilter;
    }

    public final ISCropFilter getCropFilter() {
        return mCropFilter;
    }

    @Override
    public void draw(Canvas canvas) {
        // Locks on the class, not the instance, so draw, release, setBitmap and the recycle in
        // loadBitmaps exclude each other across all items.
        synchronized (ImageItem2.class) {
            if (BitmapUtils.isValid(bitmap)) {
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                if (maskEnabled) {
                    drawMasked(canvas, bitmap, this.matrix, mPaint, maskScale);
                } else {
                    // drawColor uses source-over blending, so drawing transparent leaves the
                    // pixels already on the canvas as they are.
                    if (positionMode == 7) {
                        // Dont clear
                        canvas.drawColor(Color.TRANSPARENT);
                    } else if (blurLevel == -1) {
                        canvas.drawColor(bgColor);
                    } else {
                        // The blurred background is drawn only if updateBlurBg has already built
                        // it; otherwise nothing is drawn behind the image.
                        if (BitmapUtils.isValid(mBlurBgBitmap)) {
                            drawBlurBitmap(mBlurBgBitmap, canvas, mPaint);
                        }
                    }

                    // The clip comes after the background, so only the image is limited to the
                    // layout rect.
                    clipCanvas(canvas, layoutWidth, layoutHeight);
                    try {
                        canvas.drawBitmap(bitmap, this.matrix, mPaint);
                    } catch (Exception e) {
                        ErrorLog.report(context, e, "mBitmap=" + bitmap);
                    }
                }
            }
        }
    }

    protected void clipCanvas(Canvas canvas, int width, int height) {
        // The clip is not wrapped in save/restore, so it stays in effect for whatever the caller
        // draws next on this canvas.
        if (clipEnabled != 0 && positionMode != 7) {
            RectF rectF = new RectF(0f, 0f, width, height);
            canvas.clipRect(rectF);
        }
    }

    @Override
    public int loadBitmaps(int width, int height) {
        // decode image
        synchronized (ImageItem2.class) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        int sampleSize = 1;
        int size = getTargetSize(width, height);

        // With a GPU filter, the sample size doubles until both sides fit. For 4000x3000 and size
        // 1080: 4000/2 = 2000 is still too big, 4000/4 = 1000 and 3000/4 = 750 fit, so the sample
        // size is 4.
        if (mGPUFilter.hasFilter()) {
            // power-of-two sample size from the original image size
            int outWidth = orgImageWidth;
            int outHeight = orgImageHeight;
            if (size <= 0 || size <= 0) {
                sampleSize = 1;
            } else if (outHeight > size || outWidth > size) {
                sampleSize = 1;
                while ((outHeight / sampleSize > size)
                        || (outWidth / sampleSize > size)) {
                    sampleSize *= 2;
                }
            }
        } else {
            sampleSize = BitmapUtils.calculateInSampleSize(size, size, orgImageWidth,
                    orgImageHeight);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bmp = BitmapUtils.decodeBitmap(context, sourceUri, options, 1);

        // A failed decode returns an error code instead of throwing.
        if (!BitmapUtils.isValid(bmp)) {
            // decode failed
            return 773;
        }

        // filteredBitmap is assigned before the check, so after a filter failure the field holds
        // the invalid result.
        filteredBitmap = applyFilters(bmp);
        if (!BitmapUtils.isValid(filteredBitmap)) {
            // filtering failed
            return 262;
        }

        // Reset first so blurSourceBitmap stays null when blur is off.
        blurSourceBitmap = null;
        if (blurLevel != -1) {
            // Level 0 samples the blur source at the full requested size; other levels cap the
            // target at 320, so with size 1080 the blur source is decoded for 320 px.
            if (blurLevel == 0) {
                int sampleSize2 = BitmapUtils.calculateInSampleSize(width, height,
                        blurBgOrgWidth, blurBgOrgHeight);
                // The options object is reused; only inSampleSize changes for the second decode.
                options.inSampleSize = sampleSize2;
            } else {
                int blurSampleBgSize = Math.min(320, size);
                int sampleSize2 = BitmapUtils.calculateInSampleSize(blurSampleBgSize, blurSampleBgSize, blurBgOrgWidth, blurBgOrgHeight);
                options.inSampleSize = sampleSize2;
            }

            if (getBlurBgUri() != null) {
                blurSourceBitmap = BitmapUtils.decodeBitmap(context, getBlurBgUri(), options, 1);
            } else {
                // Without a separate Uri, the blur source is the filtered image object itself, not
                // a copy.
                blurSourceBitmap = getFilteredBitmap();
            }
        }

        return 0;
    }

    @Override
    public void saveToBitmap(Bitmap bitmap) {
        ReportLogBuffer.appendLog("ImageItem/Save");

        Canvas canvas = new Canvas(bitmap);

        Bitmap bmp = getFilteredBitmap();
        if (!BitmapUtils.isValid(bmp)) {
            throw new InvalidParameterException(
                    "FilteredBitmap is not valid");
        }

        int mSize = getTargetSize(bitmap.getWidth(), bitmap.getHeight());

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        Matrix matrix = new Matrix(this.matrix);
        // preScale maps the filtered bitmap's pixels into the imageWidth by imageHeight space that
        // the layout matrix expects: an imageWidth of 1080 with a 2160 wide bitmap gives 0.5.
        matrix.preScale(imageWidth / (float) bmp.getWidth(), imageHeight / (float) bmp.getHeight(), 0, 0);
        // Converts layout coordinates to output pixels: a longer layout side of 1080 and a longer
        // output side of 2160 give 2.
        float scale = mSize / (float) getTargetSize(layoutWidth, layoutHeight);
        matrix.postScale(scale, scale, 0, 0);

        // Has an effect only in position mode 7.
        applyPositionOffset(matrix, bitmap.getWidth(), bitmap.getHeight());

        if (maskEnabled) {
            drawMasked(canvas, bmp, matrix, mPaint, maskScale);
        } else {
            if (positionMode == 7) {
                // Dont clear
                canvas.drawColor(Color.TRANSPARENT);
            } else if (blurLevel == -1) {
                canvas.drawColor(bgColor);
            } else {
                // A square image with blurLevel 0 and no separate Uri is used, unblurred, as its
                // own background.
                if (bmp.getWidth() == bmp.getHeight()
                        && blurLevel == 0
                        && getBlurBgUri() == null) {
                    mBlurBgBitmap = bmp;
                }

                // A blurred background is built only when none is held yet, preferring the
                // prepared blur source over the filtered image.
                if (!BitmapUtils.isValid(mBlurBgBitmap)) {
                    if (BitmapUtils.isValid(blurSourceBitmap)) {
                        mBlurBgBitmap = blurBitmap(blurSourceBitmap);
                    } else {
                        mBlurBgBitmap = blurBitmap(bmp);
                    }
                }

                if (BitmapUtils.isValid(mBlurBgBitmap)) {
                    Rect srcRect = new Rect(0, 0, mBlurBgBitmap.getWidth(),
                            mBlurBgBitmap.getHeight());
                    RectF dstRect = new RectF(0f, 0f, bitmap.getWidth(),
                            bitmap.getHeight());

                    // Same steps as drawBlurBitmap, except that the destination is the output size
                    // instead of a layout-sized square.
                    Matrix backgroundMatrix = new Matrix(
                            this.backgroundMatrix);

                    // apply the exif rotation of the blur background image
                    if (blurBgExifDegree != 0 && getBlurBgUri() != null) {
                        backgroundMatrix.postRotate(blurBgExifDegree,
                                layoutWidth / 2f, layoutHeight / 2f);
                    }

                    // scale the background so it fills the canvas width
                    RectF rectF = new RectF();
                    backgroundMatrix.mapRect(rectF, dstRect);
                    // Factor that makes the mapped background as wide as the canvas: a mapped
                    // width of 540 on a 1080 canvas gives 2.
                    float mScaleX = canvas.getWidth() / (Math.abs(rectF.left - rectF.right));
                    backgroundMatrix.postScale(mScaleX, mScaleX);
                    backgroundMatrix.mapRect(rectF, dstRect);

                    canvas.save();
                    // The translate is set before the matrix, so it shifts the mapped rect so that
                    // its top-left corner lands on the output origin.
                    canvas.translate(-rectF.left, -rectF.top);
                    canvas.concat(backgroundMatrix);
                    canvas.drawBitmap(mBlurBgBitmap, srcRect, dstRect, mPaint);
                    canvas.restore();
                }
            }

            // Clips to the output size, not the layout size, because the matrix is already in
            // output pixels.
            clipCanvas(canvas, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bmp, matrix, mPaint);
        }

        canvas.save();

        BitmapUtils.recycle(bmp);
        BitmapUtils.recycle(blurSourceBitmap);
        BitmapUtils.recycle(mBlurBgBitmap);
    }

    /**
     * In position mode 7, translates the matrix so the mapped image rect
     * starts at the origin of the output.
     */
    protected final void applyPositionOffset(Matrix matrix, int width, int height) {
        if (positionMode == 7) {
            RectF rectF = getMappedRect();
            float curRectW = Math.abs(rectF.right - rectF.left);
            float curRectH = Math.abs(rectF.top - rectF.bottom);
            float ratio = Math.max(width, height) / Math.max(curRectW, curRectH);
            matrix.postTranslate(-ratio * rectF.left, -ratio * rectF.top);
        }
    }

    /**
     * Decodes the current source again at the layout size.
     */
    public boolean reload() {
        return reloadFromUri(sourceUri);
    }

    protected boolean reloadFromUri(Uri uri) {
        return reloadImage(uri, layoutWidth, layoutHeight);
    }

    /**
     * Returns false when the bounds can't be read or the retry decode fails. An OutOfMemoryError
     * while filtering gives one retry at double the sample size; a second one reaches the outer
     * catch, which logs it and returns false.
     */
    protected final boolean reloadImage(Uri imageUri, int width, int height) {
        boolean result = false;

        try {
            ReportLogBuffer.appendLog("ImageItem/ReloadImage");
            BitmapFactory.Options options = new BitmapFactory.Options();

            int sampleSize = 1;
            int size = getTargetSize(width, height);

            // == compares references, so an equal but separate Uri object goes down the
            // bounds-reading path.
            if (sourceUri == imageUri) {
                sampleSize = BitmapUtils.computeSampleSize(size, size,
                        orgImageWidth, orgImageHeight);
            } else {
                options.inJustDecodeBounds = true;
                BitmapUtils.decodeWithOptions(context, imageUri, options);
                int nOrigWidth = options.outWidth;
                int nOrigHeight = options.outHeight;
                // BitmapFactory reports unreadable bounds as negative width and height.
                if (nOrigWidth >= 0 && nOrigHeight >= 0) {
                    sampleSize = BitmapUtils.computeSampleSize(size, size,
                            nOrigWidth, nOrigHeight);
                } else {
                    return false;
                }
            }

            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapUtils.decodeBitmap(context, imageUri, options, 1);
            if (BitmapUtils.isValid(bmp)) {
                Bitmap filterBitmap;
                try {
                    DebugLog.d("ImageItem",
                            "doFilter, uri=" + imageUri + ",sampleSize="
                                    + options.inSampleSize);
                    filterBitmap = applyFilters(bmp);
                    DebugLog.d("ImageItem",
                            "after doFilter, uri=" + imageUri
                                    + ",sampleSize=" + options.inSampleSize);
                } catch (OutOfMemoryError e) {
                    DebugLog.d("ImageItem",
                            "OutOfMemoryError in doFilter, uri=" + imageUri
                                    + ",sampleSize=" + options.inSampleSize);
                    BitmapUtils.recycle(bmp);
                    System.gc();
                    System.gc();

                    // decrease sampleSize
                    options.inSampleSize *= 2;
                    DebugLog.d("ImageItem",
                            "OutOfMemoryError in doFilter, uri=" + imageUri
                                    + ",decrease sampleSize=" + options.inSampleSize
                                    + ",then retry doFilter");

                    // decode again
                    bmp = BitmapUtils.decodeBitmap(context, imageUri, options, 1);
                    if (BitmapUtils.isValid(bmp)) {
                        // doFilter again
                        filterBitmap = applyFilters(bmp);
                        DebugLog.d(
                                "ImageItem",
                                "OutOfMemoryError in doFilter, uri=" + imageUri
                                        + ",after retry doFilter, bmp is null?"
                                        + (filterBitmap == null));
                    } else {
                        return false;
                    }
                }

                // Recorded after any doubling, so it matches the bitmap that is actually kept.
                this.sampleSize = options.inSampleSize;
                setBitmap(filterBitmap);

                // The matrix is pre-scaled so the new decode covers the same on-screen extent: a
                // previous width of 1000 and a new width of 2000 give a ratio of 0.5.
                if (imageWidth != filterBitmap.getWidth()) {
                    // keep the displayed size when the decoded width changes
                    float ratio = (float) imageWidth
                            / (float) filterBitmap.getWidth();
                    this.matrix.preScale(ratio, ratio);
                }

                imageWidth = filterBitmap.getWidth();
                imageHeight = filterBitmap.getHeight();

                // Fit scale, the smaller of the two axis ratios: a 1080x1920 layout with a
                // 2000x1500 image gives min(0.54, 1.28) = 0.54.
                baseScale = Math.min(
                        width * 1.0 / imageWidth * 1.0, height
                                * 1.0f / imageHeight * 1.0f);
                result = true;
            }
        } catch (OutOfMemoryError e) {
            AnalyticsTracker.trackAlert(context, "ImageItem", "ReInit", "OOM");
            ReportLogBuffer.appendLog("ReInit_OOM");
            DebugLog.i("", "ReInit_OOM MaxMemory:" + MemoryUtils.getMaxMemoryMb() + ",TotalMemory:"
                    + MemoryUtils.getTotalMemoryMb() + ",FreeMemory:"
                    + MemoryUtils.getFreeMemoryMb());
        }

        return result;
    }

    public boolean initImage() {
        // Sets layer 0 only after a successful decode. Exceptions give false; Errors thrown
        // outside the inner retry are not caught here.
        boolean result = false;
        try {
            result = decodeUri(sourceUri);
            if (result) {
                setLayer(0);
            }
        } catch (Exception e) {
            DebugLog.error("ImageItem", "InitException", e);
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * The crop runs before the GPU filter, and each filter's return value becomes the next input;
     * a null filter is skipped.
     */
    private Bitmap applyFilters(Bitmap bmp) {
        if (mCropFilter != null) {
            bmp = mCropFilter.doFilter(bmp);
            DebugLog.i("ImageItem", "mCropFilter=" + bmp);
        }

        if (mGPUFilter != null) {
            bmp = mGPUFilter.doFilter(bmp);
            DebugLog.i("ImageItem", "mGPUFilter=" + bmp);
        }

        return bmp;
    }

    protected boolean decodeUri(Uri imageUri) {
        return decodeUriSized(imageUri, layoutWidth, layoutHeight);
    }

    /**
     * The order matters: setBitmap runs before fitImage because layoutImage does nothing while
     * bitmap is null, and imageWidth and imageHeight are updated only after isAspectMismatched, so
     * it compares the previous image's size with the new bitmap.
     */
    protected final boolean decodeUriSized(Uri imageUri, int width, int height) {
        boolean result = true;

        // get exifDegree
        ElapsedTimer.getInstance().start();
        exifDegree = BitmapUtils.getExifDegree(context, imageUri);
        ElapsedTimer.getInstance();
        ElapsedTimer.logElapsedTime("get exifDegree");

        // get orig image width and height
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapUtils.decodeWithOptions(context, imageUri, options);
        orgImageHeight = options.outHeight;
        orgImageWidth = options.outWidth;

        // The blur bounds default to the main image, so loadBitmaps can size a blur source when no
        // separate Uri is set.
        blurBgOrgHeight = orgImageHeight;
        blurBgOrgWidth = orgImageWidth;
        DebugLog.i("ImageItem", "imageUri=" + imageUri.toString());
        DebugLog.i("ImageItem", "orgImageHeight=" + orgImageHeight
                + ", orgImageWidth=" + orgImageWidth);

        // Unreadable bounds store a code in AppState.latestIndex and fail the decode.
        if (orgImageWidth < 0 || orgImageHeight < 0) {
            AppState.latestIndex.set(772);
            return false;
        }

        if (orgImageWidth > orgImageHeight) {
            AnalyticsTracker.trackAlert(context, "ImageItem", "VideoSize", "Horizontal");
        } else if (orgImageHeight > orgImageWidth) {
            AnalyticsTracker.trackAlert(context, "ImageItem", "VideoSize", "Vertical");
        } else {
            AnalyticsTracker.trackAlert(context, "ImageItem", "VideoSize", "Square");
        }

        int size = getTargetSize(width, height);

        options.inSampleSize = BitmapUtils.computeSampleSize(size, size, orgImageWidth, orgImageHeight);
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapUtils.decodeBitmap(context, imageUri, options, 1);
        if (bmp == null) {
            return false;
        }

        this.sampleSize = options.inSampleSize;
        if (mCropFilter == null) {
            DebugLog.i("ImageItem", "mCropFilter is Null");
        }

        // An uninitialised crop filter gets the exif rotation about the centre of the requested
        // area, so later crops work on an upright image.
        if (mCropFilter != null && !mCropFilter.isInitialized()) {
            int degree = exifDegree;
            Matrix m = new Matrix();
            m.postRotate(degree, width / 2f, height / 2f);
            mCropFilter.setMatrix(m);
        }

        Bitmap filterBitmap;
        try {
            DebugLog.i("ImageItem", "doFilter, uri=" + imageUri + ",sampleSize="
                    + options.inSampleSize);
            filterBitmap = applyFilters(bmp);
            DebugLog.i("ImageItem", "after doFilter, uri=" + imageUri
                    + ",sampleSize=" + options.inSampleSize);
        } catch (OutOfMemoryError e) {
            DebugLog.i("ImageItem",
                    "OutOfMemoryError in doFilter, uri=" + imageUri
                            + ",sampleSize=" + options.inSampleSize);
            BitmapUtils.recycle(bmp);
            System.gc();
            System.gc();

            // decrease sampleSize
            options.inSampleSize *= 2;
            DebugLog.i("ImageItem",
                    "OutOfMemoryError in doFilter, uri=" + imageUri
                            + ",decrease sampleSize=" + options.inSampleSize
                            + ",then retry doFilter");

            // decode again
            bmp = BitmapUtils.decodeBitmap(context, imageUri, options, 1);
            if (bmp == null) {
                DebugLog.i("ImageItem", "again create bitmap failed, bmp == null");
                return false;
            }
            // doFilter again
            filterBitmap = applyFilters(bmp);
            DebugLog.i(
                    "ImageItem",
                    "OutOfMemoryError in doFilter, uri=" + imageUri
                            + ",after retry doFilter, bmp is null?"
                            + (filterBitmap == null));
        }
        setBitmap(filterBitmap);

        // fall back to the default position mode when the orientation no longer matches
        if (isAspectMismatched()) {
            positionMode = 1;
        }

        if (this.matrix == null) {
            DebugLog.i("ImageItem", "matrix=null");
        }

        imageWidth = filterBitmap.getWidth();
        imageHeight = filterBitmap.getHeight();
        // Guarded so that a zero-sized result cannot divide by zero.
        if (imageWidth > 0 && imageHeight > 0) {
            fullModeScale = (float) (Math.max(imageWidth, imageHeight)) / (float) (Math.min(imageWidth, imageHeight));
        }

        // image corners
        originalPoints[0] = 0f;
        originalPoints[1] = 0f;
        originalPoints[2] = imageWidth;
        originalPoints[3] = 0f;
        originalPoints[4] = imageWidth;
        originalPoints[5] = imageHeight;
        originalPoints[6] = 0f;
        originalPoints[7] = imageHeight;
        // diagonal line intersection point
        originalPoints[8] = imageWidth / 2;
        originalPoints[9] = imageHeight / 2;

        baseScale = Math.min(width * 1.0 / imageWidth * 1.0, height
                * 1.0f / imageHeight * 1.0f);
        fitImage();
        this.matrix.mapPoints(points, originalPoints);

        return result;
    }

    /**
     * True only when the stored size and the new bitmap are strictly landscape and strictly
     * portrait, in either order: 1200x800 stored and an 800x1200 bitmap give true. A square on
     * either side gives false, and modes 2 and 7 never report a mismatch.
     */
    protected boolean isAspectMismatched() {
        if (bitmap != null &&
                imageWidth != 0 && imageHeight != 0 &&
                (positionMode != 7) &&
                (positionMode != 2)) {
            if ((imageWidth <= imageHeight || bitmap.getWidth() >= bitmap.getHeight()) &&
                    (imageWidth >= imageHeight || bitmap.getWidth() <= bitmap.getHeight())) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Rebuilds the colour overlay through setBgColor when blur is off, then loads the mask shape
     * again.
     */
    protected void refreshMask() {
        if (maskEnabled) {
            if (blurLevel == -1) {
                setBgColor(bgColor);
            }
            setMaskShape(maskShapeIndex);
        }
    }

    public void fitImage() {
        layoutImage(layoutWidth, layoutHeight, imageWidth, imageHeight);
    }

    /**
     * Resets the matrix and rebuilds it: fit scale, then for rotation or flips a move to the
     * centre, the flips, the rotation and a move by half the rotated size, then scaling, centring
     * and the adjustment for the position mode. It does nothing while bitmap is null.
     */
    public final void layoutImage(int width, int height, int w, int h) {
        if (bitmap != null) {
            getMatrix().reset();

            scale = Math.min(height / (float) h, width / (float) w);
            if (degree != 0.0f || horizontalFlip || verticalFlip) {
                int rotatedWidth, rotatedHeight;
                // Sideways rotations swap the sides, so the final translate puts the rotated
                // image's top-left corner at the origin.
                if (isRotatedSideways()) {
                    rotatedWidth = getImageHeight();
                    rotatedHeight = getImageWidth();
                } else {
                    rotatedWidth = getImageWidth();
                    rotatedHeight = getImageHeight();
                }

                this.matrix.postTranslate(-getImageWidth() / 2.0f, -getImageHeight() / 2.0f);
                if (horizontalFlip) {
                    this.matrix.postScale(-1f, 1f, 0, 0);
                }
                if (verticalFlip) {
                    this.matrix.postScale(1f, -1f, 0, 0);
                }
                this.matrix.postRotate(degree);
                this.matrix.postTranslate(rotatedWidth / 2.0f, rotatedHeight / 2.0f);
            }

            this.matrix.postScale((float) scale, (float) scale, 0, 0);

            // Centres the scaled image: a 1080x1920 layout, a 2000x1500 image and a scale of 0.54
            // give dx = 0 and dy = (1920 - 810) / 2 = 555.
            float dx = (float) (width - w * scale) / 2.0f;
            float dy = (float) (height - h * scale) / 2.0f;
            this.matrix.postTranslate(dx, dy);

            RectF rectF2 = new RectF();
            RectF rectF3 = new RectF(0f, 0f, w, h);
            this.matrix.mapRect(rectF2, rectF3);
            switch (positionMode) {
                case 2: {
                    // Mode 2 takes the larger per-axis factor that makes the image 5 px larger
                    // than the layout. For a scaled image of 1080x810 in 1080x1920, that is
                    // max(1085/1080, 1925/810) = 2.377, applied about the layout centre.
                    double scale2 = (width + 5.0f) / (scale * w);
                    double scale3 = (height + 5.0f) / (scale * h);
                    this.matrix.postScale((float) Math.max(scale2, scale3), (float) Math.max(scale2, scale3),
                            width / 2.0f, height / 2.0f);
                    // Keeps scale equal to the total scale applied.
                    scale *= Math.max(scale2, scale3);
                    break;
                }
                case 3: {
                    // rectF2 was mapped before the mode step, so modes 3 and 4 move the image's
                    // top-left corner to the origin, and modes 5 and 6 move its bottom-right
                    // corner to the layout corner.
                    this.matrix.postTranslate(-rectF2.left, -rectF2.top);
                    break;
                }
                case 4: {
                    this.matrix.postTranslate(-rectF2.left, -rectF2.top);
                    break;
                }
                case 5: {
                    this.matrix.postTranslate(width - rectF2.right, height - rectF2.bottom);
                    break;
                }
                case 6: {
                    this.matrix.postTranslate(width - rectF2.right, height - rectF2.bottom);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public final void scaleMatrix(float ratio) {
        // Scales about the current centre, then maps points again so hit tests follow the change.
        this.matrix.postScale(ratio, ratio, getCenterX(), getCenterY());
        this.matrix.mapPoints(points, originalPoints);
    }

    /**
     * Does nothing until a valid bitmap is set. It uses the separate Uri only when a file exists
     * at its path, decodes it with a sample size for the layout, and falls back to blurring the
     * displayed bitmap when the bounds can't be read or the decode returns null.
     */
    protected void updateBlurBg() {
        if (BitmapUtils.isValid(bitmap)) {

            boolean useOriginalUri = getBlurBgUri() != null && FileUtils.exists(getBlurBgUri().getPath());
            if (useOriginalUri) {
                Uri curBlurUri = getBlurBgUri();

                if (curBlurUri != null) {
                    // get exifDegree
                    blurBgExifDegree = BitmapUtils.getExifDegree(context, curBlurUri);

                    ElapsedTimer.getInstance();
                    ElapsedTimer.logElapsedTime("get exifDegree");

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapUtils.decodeWithOptions(context, curBlurUri, options);
                    blurBgOrgHeight = options.outHeight;
                    blurBgOrgWidth = options.outWidth;

                    DebugLog.i("ImageItem", "blurBgOrgImageHeight="
                            + blurBgOrgHeight + ", blurBgOrgImageWidth="
                            + blurBgOrgWidth);

                    if (blurBgOrgHeight < 0 || blurBgOrgWidth < 0) {
                        mBlurBgBitmap = blurBitmap(bitmap);
                    } else {
                        int sampleSize = BitmapUtils.calculateInSampleSize(layoutWidth, layoutHeight,
                                blurBgOrgWidth, blurBgOrgHeight);

                        options.inSampleSize = sampleSize;
                        options.inJustDecodeBounds = false;
                        Bitmap blurBmp = BitmapUtils.decodeBitmap(context, curBlurUri,
                                options, 1);

                        if (blurBmp != null) {
                            mBlurBgBitmap = blurBitmap(blurBmp);
                        } else {
                            mBlurBgBitmap = blurBitmap(bitmap);
                        }
                    }
                } else {
                    mBlurBgBitmap = blurBitmap(bitmap);
                }
            } else {
                mBlurBgBitmap = blurBitmap(bitmap);
            }
        }
    }

    protected final Bitmap blurBitmap(Bitmap srcBmp) {
        return AppUtils.blur(srcBmp, blurLevel);
    }

    /**
     * Axis-aligned bounds of the image in layout coordinates; under rotation this is the box
     * around the rotated corners.
     */
    public RectF getMappedRect() {
        RectF rectF1 = new RectF(0f, 0f, imageWidth, imageHeight);
        RectF rectF2 = new RectF();
        this.matrix.mapRect(rectF2, rectF1);
        return rectF2;
    }

    @Override
    public void release() {
        // Holds the class lock so that draw cannot use a bitmap while it is being recycled.
        synchronized (ImageItem2.class) {
            DebugLog.i("ImageItem",
                    "mBitmap is recycled:" + BitmapUtils.recycle(bitmap));
            DebugLog.i("ImageItem",
                    "mBlurBgBitmap is recycled:"
                            + BitmapUtils.recycle(mBlurBgBitmap));

            bitmap = null;
            mBlurBgBitmap = null;
        }
    }

    public int getPositionMode() {
        return positionMode;
    }

    public void setPositionMode(int mode) {
        positionMode = mode;
    }

    public final Bitmap getFilteredBitmap() {
        return filteredBitmap;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    private void setBitmap(Bitmap bitmap) {
        // Assigns the bitmap and rebuilds the blur under one lock, so draw cannot run between the
        // two steps.
        synchronized (ImageItem2.class) {
            this.bitmap = bitmap;

            updateBlurBg();
        }
    }

    public final Uri getSourceUri() {
        return sourceUri;
    }

    public final void setSourceUri(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * Acts only on a change: it rebuilds the blur, refreshes the colour overlay (which only
     * matters while masked without blur) and marks the item changed.
     */
    public void setBlurLevel(int blurLevel) {
        if (blurLevel != this.blurLevel) {
            this.blurLevel = blurLevel;
            updateBlurBg();

            getColorBitmap(bgColor);

            setChanged(true);
        }
    }

    /**
     * Ignored while a mask is on. A square image is shrunk to 0.8 after fitting, so a 1000x1000
     * image in a 1080x1080 layout ends up 864 px wide.
     */
    public void setFullMode() {
        if (!maskEnabled) {
            setPositionMode(1);
            fitImage();
            if (imageWidth == imageHeight) {
                scaleMatrix(0.8f);
            }
        }
    }

    @Override
    public void setBgColor(int bgColor) {
        super.setBgColor(bgColor);
        getColorBitmap(bgColor);
    }

    /**
     * A positive index recycles the old mask and decodes a new one from maskShapeResIds; the index
     * must be within that array.
     */
    public void setMaskShape(int maskIndex) {
        if (maskIndex <= 0) {
            maskEnabled = false;
            maskShapeIndex = maskIndex;
        } else {
            maskEnabled = true;

            if (BitmapUtils.isValid(maskBitmap)) {
                maskBitmap.recycle();
                maskBitmap = null;
            }
            maskShapeIndex = maskIndex;
            maskBitmap = BitmapUtils.decodeResource(context,
                    BuiltInAudioNames.maskShapeResIds[maskShapeIndex]);
        }
    }

    public final int getMaskShapeIndex() {
        return maskShapeIndex;
    }

    public void setMaskScale(float maskScale) {
        this.maskScale = maskScale;
    }

    public final float getMaskScale() {
        return maskScale;
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public float getFullModeScale() {
        return fullModeScale;
    }

    /**
     * False when the mapped size equals the layout size exactly. Otherwise it is true if any
     * canvas corner lies inside the image bounds or any image corner lies inside the canvas.
     * RectF.contains excludes the right and bottom edges, so a point at (layoutWidth,
     * layoutHeight) never counts as inside the canvas.
     */
    public boolean isExceedingCanvas() {
        RectF mappedRectF = getMappedRect();
        if (mappedRectF.width() == layoutWidth
                && mappedRectF.height() == layoutHeight) {
            return false;
        }

        // canvas rect
        RectF rectF = new RectF(0f, 0f, layoutWidth,
                layoutHeight);

        // canvas corners
        PointF[] pointFs = new PointF[4];
        pointFs[0] = new PointF(0f, 0f);
        pointFs[1] = new PointF(layoutWidth, 0f);
        pointFs[2] = new PointF(0f, layoutHeight);
        pointFs[3] = new PointF(layoutWidth,
                layoutHeight);

        if (mappedRectF.contains(pointFs[0].x, pointFs[0].y)
                || mappedRectF.contains(pointFs[1].x, pointFs[1].y)
                || mappedRectF.contains(pointFs[2].x, pointFs[2].y)
                || mappedRectF.contains(pointFs[3].x, pointFs[3].y)) {
            return true;
        } else {
            float[] pointF = this.getPoints();
            if (rectF.contains(pointF[0], pointF[1])
                    || rectF.contains(pointF[2], pointF[3])
                    || rectF.contains(pointF[4], pointF[5])
                    || rectF.contains(pointF[6], pointF[7])) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The bitmap is created again only while masked with blur off; otherwise it returns whatever
     * is held, which may be null.
     */
    public final Bitmap getColorBitmap(int color) {
        if (maskEnabled && blurLevel == -1) {
            BitmapUtils.recycle(colorBitmap);

            colorBitmap = BitmapUtils.createColorBitmap(color);
        }

        return colorBitmap;
    }

    /**
     * Draws the mask shape centred, then uses SRC_IN to draw the overlay and the image only where
     * the mask has pixels. DST_ATOP then redraws the overlay underneath, keeping the drawn pixels
     * where the overlay has coverage and filling transparent gaps with it. The paint keeps
     * DST_ATOP afterwards.
     */
    private void drawMasked(Canvas canvas, Bitmap input, Matrix matrix, Paint paint,
            float maskScale) {
        if (maskEnabled && BitmapUtils.isValid(maskBitmap)) {
            if (input.getWidth() == input.getHeight()
                    && blurLevel == 0
                    && getBlurBgUri() == null) {
                mBlurBgBitmap = input;
            }

            if (!BitmapUtils.isValid(mBlurBgBitmap)) {
                if (BitmapUtils.isValid(blurSourceBitmap)) {
                    mBlurBgBitmap = blurBitmap(blurSourceBitmap);
                } else if (BitmapUtils.isValid(filteredBitmap)) {
                    mBlurBgBitmap = blurBitmap(filteredBitmap);
                }
            }

            Bitmap overlay = null;
            if (blurLevel == -1 && BitmapUtils.isValid(colorBitmap)) {
                overlay = colorBitmap;
            } else if (blurLevel != -1) {
                overlay = mBlurBgBitmap;
            }

            // A 1080 canvas, a mask scale of 0.9 and a 540 px mask give 1.8.
            float tempMaskScale = canvas.getWidth() * maskScale / maskBitmap.getWidth();
            drawMaskBitmap(maskBitmap, canvas, paint, tempMaskScale);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            if (BitmapUtils.isValid(overlay)) {
                drawBlurBitmap(overlay, canvas, paint);
            }

            clipCanvas(canvas, layoutWidth, layoutHeight);
            try {
                canvas.drawBitmap(input, matrix, paint);
            } catch (Exception e) {
                ErrorLog.report(context, e, "bitmap=" + input);
            }

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            if (BitmapUtils.isValid(overlay)) {
                drawBlurBitmap(overlay, canvas, paint);
            }
        }
    }

    /**
     * Centres the bitmap on the canvas, then scales it about the canvas centre: a 540 mask on a
     * 1080 canvas is moved to 270 and scaled by 1.8, so it spans 54 to 1026.
     */
    protected final void drawMaskBitmap(Bitmap srcBmp, Canvas canvas, Paint paint,
            float scale) {
        Matrix mMatrix = new Matrix();
        float px = canvas.getWidth() / 2;
        float py = canvas.getHeight() / 2;
        float x = canvas.getWidth() / 2;
        float y = canvas.getHeight() / 2;
        int bw = srcBmp.getWidth();
        int bh = srcBmp.getHeight();
        mMatrix.postTranslate(x - bw / 2, y - bh / 2);
        mMatrix.postScale(scale, scale, px, py);
        try {
            canvas.drawBitmap(srcBmp, mMatrix, paint);
        } catch (Exception e) {
            ErrorLog.report(context, e, "maskBitmap=" + srcBmp);
        }
    }

    /**
     * The destination is a square with the longer layout side, moved by a copy of the background
     * matrix and scaled to the canvas width; save and restore keep the transform off the caller's
     * canvas.
     */
    protected void drawBlurBitmap(Bitmap blurBitmap, Canvas canvas, Paint paint) {
        Rect srcRect = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
        // square destination sized to the larger layout side
        int layoutLength = Math.max(layoutWidth, layoutHeight);
        RectF dstRect = new RectF(0f, 0f, layoutLength, layoutLength);

        Matrix backgroundMatrix = new Matrix(this.backgroundMatrix);

        // apply the exif rotation of the blur background image
        if (blurBgExifDegree != 0 && getBlurBgUri() != null) {
            backgroundMatrix.postRotate(blurBgExifDegree, layoutWidth / 2f,
                    layoutHeight / 2f);
        }

        // scale the background so it fills the canvas width
        RectF rectF = new RectF();
        backgroundMatrix.mapRect(rectF, dstRect);
        float mScaleX = canvas.getWidth() / (Math.abs(rectF.left - rectF.right));
        backgroundMatrix.postScale(mScaleX, mScaleX);
        backgroundMatrix.mapRect(rectF, dstRect);

        canvas.save();
        canvas.translate(-rectF.left, -rectF.top);
        canvas.concat(backgroundMatrix);

        try {
            canvas.drawBitmap(blurBitmap, srcRect, dstRect, paint);
        } catch (Exception e) {
            ErrorLog.report(context, e, "blurBitmap=" + blurBitmap);
        }

        canvas.restore();
    }

    public final boolean isMaskEnabled() {
        return maskEnabled;
    }

    public void setMaskEnabled(boolean maskEnabled) {
        this.maskEnabled = maskEnabled;
    }

    /**
     * Unlike fitImage alone, this also maps points again after the refit.
     */
    public void refreshMatrix() {
        this.fitImage();
        this.matrix.mapPoints(this.points, this.originalPoints);
    }

    @Override
    public void saveState() {
        super.saveState();
        if (this.sourceUri != null) {
            extras.putString("OrgFileUri", this.sourceUri.toString());
        }

        extras.putInt("Width", this.imageWidth);
        extras.putInt("Height", this.imageHeight);
        extras.putInt("PositionMode", this.positionMode);
        extras.putInt("BlurLevel", this.blurLevel);

        extras.putInt("OrgImageWidth", this.orgImageWidth);
        extras.putInt("OrgImageHeight", this.orgImageHeight);

        extras.putFloat("MaskScale", this.maskScale);
        extras.putInt("MaskShapeIndex", this.maskShapeIndex);

        extras.putBoolean("MaskShapeEnabled", this.maskEnabled);

        try {
            extras.putParcelable("gpuFilter", (Parcelable) this.mGPUFilter.clone());
            extras.putParcelable("cropFilter", (Parcelable) this.mCropFilter.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        extras.putInt("BlurBgOrgImageWidth", this.blurBgOrgWidth);
        extras.putInt("BlurBgOrgImageHeight", this.blurBgOrgHeight);

        getMatrix().getValues(oldMatrixValues);
        extras.putFloatArray("OldMatrixValues", this.oldMatrixValues);

        extras.putFloat("fullModeScale", this.fullModeScale);
    }

    @Override
    public void restoreState() {
        super.restoreState();
        String path = extras.getString("OrgFileUri");
        if (path != null) {
            this.sourceUri = Uri.parse(path);
        }
        this.imageWidth = extras.getInt("Width");
        this.imageHeight = extras.getInt("Height");
        this.positionMode = extras.getInt("PositionMode", 1);

        this.setBlurLevel(extras.getInt("BlurLevel", -1));
        this.changed = true;

        this.orgImageWidth = extras.getInt("OrgImageWidth", 0);
        this.orgImageHeight = extras.getInt("OrgImageHeight", 0);

        this.maskScale = extras.getFloat("MaskScale", maskScale);
        this.maskShapeIndex = extras.getInt("MaskShapeIndex", maskShapeIndex);

        this.maskEnabled = extras.getBoolean("MaskShapeEnabled", maskEnabled);

        this.fullModeScale = extras.getFloat("fullModeScale", this.fullModeScale);

        ISGPUFilter gpuFilter = (ISGPUFilter) extras.getParcelable("gpuFilter");
        if (gpuFilter != null) {
            this.mGPUFilter = gpuFilter;
        }
        ISCropFilter cropFilter = (ISCropFilter) extras.getParcelable("cropFilter");
        if (cropFilter != null) {
            this.mCropFilter = cropFilter;
        }

        refreshMask();

        this.blurBgOrgWidth = extras.getInt("BlurBgOrgImageWidth", 0);
        this.blurBgOrgHeight = extras.getInt("BlurBgOrgImageHeight", 0);

        float[] savedMatrixValues = extras.getFloatArray("OldMatrixValues");
        if (savedMatrixValues != null) {
            this.oldMatrixValues = savedMatrixValues;
            Matrix matrix = new Matrix();
            matrix.setValues(this.oldMatrixValues);
            this.setMatrix(matrix);
        }
    }

    /**
     * @return the position mode
     */
    public int readPositionMode() {
        // Reads the saved bundle, not the current field.
        return extras.getInt("PositionMode", 1);
    }

    public final void markZoomed() {
        zoomed = true;
    }

    public final boolean isZoomed() {
        return zoomed;
    }

    public final void markPositionModeChanged() {
        positionModeChanged = true;
    }

    public final boolean isPositionModeChanged() {
        return positionModeChanged;
    }

    /**
     * @return the rotated 90
     */
    public boolean isRotated90() {
        final float degree = getDegree();
        int steps = (int) (degree / 90f);
        if (getImageWidth() > getImageHeight()) {
            steps += 1;
        }
        steps %= 4;
        return (steps % 2 != 0);
    }

    /**
     * @return the isLandscape
     */
    public final boolean isLandscape() {
        // Maps the original size through the display matrix, so a 90-degree rotation flips the
        // answer.
        RectF rectF1 = new RectF(0f, 0f, orgImageWidth, orgImageHeight);
        RectF rectF2 = new RectF();
        Matrix tempMatrix = new Matrix(this.matrix);
        tempMatrix.mapRect(rectF2, rectF1);
        return rectF2.width() > rectF2.height();
    }

    public void clearBlurBg() {
        setBlurBgUri(null);
    }

    public Uri getBlurBgUri() {
        return blurBgUri;
    }

    /**
     * Setting a Uri rebuilds the blur at once; null, as clearBlurBg passes, makes the blur come
     * from the displayed bitmap.
     */
    public void setBlurBgUri(Uri blurBgUri) {
        this.blurBgUri = blurBgUri;
        updateBlurBg();
    }

    /**
     * Longer side of the given size; subclasses can override it to change every sample size and
     * the output scale.
     */
    protected int getTargetSize(int layoutWidth, int layoutHeight) {
        return Math.max(layoutWidth, layoutHeight);
    }

    @Override
    public final float getScaleRatio() {
        return GeometryUtils.getDistance(points[0], points[1], points[2], points[3])
                / GeometryUtils.getDistance(originalPoints[0], originalPoints[1],
                originalPoints[2], originalPoints[3]);
    }

    public final boolean isRotatedSideways() {
        if (layoutWidth == layoutHeight) {
            return false;
        } else {
            // Java's % keeps the sign, so a negative angle such as -90 stays -90 and returns
            // false.
            int degree = Math.round(getDegree()) % 360;
            if (degree >= 90 && degree < 180) {
                // 90
                return true;
            } else if (degree >= 270 && degree < 360) {
                // 270
                return true;
            } else {
                return false;
            }
        }
    }

    public final int getSampleSize() {
        return sampleSize;
    }
}
