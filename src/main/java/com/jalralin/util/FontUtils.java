/*
 * Loads typefaces from the assets into a map keyed by asset name, under that map's lock, so each
 * name is read at most once.
 */
package com.jalralin.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets, each loaded once.
 */
public final class FontUtils {
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    private FontUtils() {
    }

    /**
     * Null when the asset can't be loaded.
     */
    public static Typeface getTypeface(Context context, String assetFont) {
        synchronized (cache) {
            // Uses containsKey rather than a null check, because a failed load is stored as null.
            if (cache.containsKey(assetFont)) {
                return cache.get(assetFont);
            }
            Typeface face = null;
            try {
                face = Typeface.createFromAsset(context.getAssets(), assetFont);
            } catch (Exception e) {
                DebugLog.log("FontUtils", "font " + assetFont + ":" + e);
            }
            // Null is stored too, so a missing or broken asset is never retried.
            cache.put(assetFont, face);
            return face;
        }
    }
}
