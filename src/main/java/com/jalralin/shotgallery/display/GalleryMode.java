package com.jalralin.shotgallery.display;

/**
 * Tells the gallery views whether they browse videos ("video/*") or images ("image/*").
 */
public final class GalleryMode {
    public static final class VideoModeCheck {
        /**
         * Set by the screen that shows a gallery before its views are inflated; read once by each
         * view as it is built.
         */
        public static boolean videoMode;
    }
}
