package com.jalralin.instashou.thumbnail;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The media store tables whose rows are deleted together with their files.
 */
public final class ThumbnailStore {

    public static final class Images {

        public static final class Media {
            /** the external images table */
            public static final Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
    }
}
