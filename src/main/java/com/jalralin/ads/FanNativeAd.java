package com.jalralin.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.ads.p;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A Facebook native ad whose cover and icon images are downloaded once it has loaded, so they
 * can be shown at once.
 */
public class FanNativeAd extends p {

    private Bitmap coverBitmap;
    private Bitmap iconBitmap;

    public FanNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Runs off the UI thread. An image that can't be had stays null. */
    void loadImages() {
        coverBitmap = download(k());
        iconBitmap = download(j());
    }

    private static Bitmap download(p.a_2 image) {
        if (image == null || image.getUrl() == null) {
            return null;
        }
        try {
            InputStream in = new URL(image.getUrl()).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean hasCoverBitmap() {
        return coverBitmap != null && !coverBitmap.isRecycled();
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public boolean hasIconBitmap() {
        return iconBitmap != null && !iconBitmap.isRecycled();
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }
}
