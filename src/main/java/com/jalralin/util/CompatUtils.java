package com.jalralin.util;

import android.os.Build;

/**
 * Android version gates for the video path.
 */
public final class CompatUtils {

    private CompatUtils() {
    }

    /**
     * Before Android 4.3 (API 18) there is no surface input to the encoder and the decoder hands
     * frames unrotated.
     */
    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * The background video service runs from Android 4.3 on.
     */
    public static boolean isSupported() {
        return !isLegacyDevice();
    }
}
