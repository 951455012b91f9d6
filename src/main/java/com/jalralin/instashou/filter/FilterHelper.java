package com.jalralin.instashou.filter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

/**
 * Whether the GPU colour filters can run here.
 */
public final class FilterHelper {

    private FilterHelper() {
    }

    /**
     * The filters are OpenGL ES 2.0 shaders, so the device must report GLES 2.0 or later.
     */
    public static boolean isFilterSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x20000;
    }
}
