package com.jalralin.instashou.thumbnail;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The media store tables searched for the newest photo and the newest video.
 */
public final class ThumbnailKeys {

    public static final class PhotoSource {

        public static final class Media {
            public static final Uri ENTRY = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
    }

    public static final class VideoSource {

        public static final class Media {
            public static final Uri ENTRY = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
    }
}
