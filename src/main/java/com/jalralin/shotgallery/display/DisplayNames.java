package com.jalralin.shotgallery.display;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.instashou.R;

/**
 * Folder labels for the gallery views.
 */
public final class DisplayNames {
    /**
     * "/Recent" becomes the localised "Recent"; any other path shows its last segment, e.g.
     * "/sdcard/DCIM/Camera" shows as "Camera".
     */
    public static String getDisplayName(String folderPath) {
        if ("/Recent".equals(folderPath)) {
            return InstashotApplication.getInstance().getResources().getString(R.string.recent);
        }
        return folderPath.substring(folderPath.lastIndexOf("/") + 1);
    }
}
