/*
 * Decodes the image behind the first Uri given to doInBackground and passes the resulting Bitmap,
 * or null, to the listener in onPostExecute. A positive sample size decodes at that downsampling
 * through BitmapUtils.decodeBitmap and catches OutOfMemoryError. Any other sample size goes
 * through BitmapUtils.decodeSampled with a target width and height that this class only ever sets
 * to -1.
 */
package com.jalralin.instashou.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jalralin.util.BitmapUtils;

/**
 * Loads a bitmap from a uri in the background.
 */
public final class BitmapLoadTask extends BaseAsyncTask {
    /**
     * May be null, in which case the decoded bitmap is dropped.
     */
    private OnBitmapLoadedListener mListener;
    private Context mContext;
    private int mSampleSize;
    private int mTargetWidth;
    private int mTargetHeight;

    @Override
    protected Object doInBackground(Object[] params) {
        // The array's runtime type must be Uri[] for this cast to succeed, and only its first
        // element is decoded.
        return decodeBitmap((Uri[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Null when the Uri was null or decoding produced nothing or ran out of memory; the
        // listener receives that null as well.
        Bitmap bitmap = (Bitmap) result;

        if (mListener != null) {
            mListener.onBitmapLoaded(bitmap);
        }
    }
    
    /**
     * Instantiates a new Bitmap load task.
     *
     * @param context    the context
     * @param sampleSize the sample size
     * @param listener   the listener
     */
    public BitmapLoadTask(Context context, int sampleSize, OnBitmapLoadedListener listener) {
        this.mListener = listener;
        this.mContext = context;
        this.mSampleSize = sampleSize;
        // No setter exists, so decodeSampled always receives -1 for both target dimensions.
        this.mTargetWidth = -1;
        this.mTargetHeight = -1;
    }

    private Bitmap decodeBitmap(Uri... params) {
        Bitmap bitmap = null;
        if (params[0] != null) {
            if (mSampleSize > 0) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = mSampleSize;
                    options.inJustDecodeBounds = false;
                    Bitmap value = BitmapUtils.decodeBitmap(mContext, params[0], options, 2);
                    if (value != null) bitmap = value;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else {
                bitmap = BitmapUtils.decodeSampled(mContext, mTargetWidth, mTargetHeight, params[0]);
            }
        }

        return bitmap;
    }

    /**
     * Interface OnBitmapLoadedListener.
     */
    public interface OnBitmapLoadedListener {

        /**
         * On bitmap loaded.
         *
         * @param bitmap the bitmap
         */
        void onBitmapLoaded(Bitmap bitmap);
    }
}
