/*
 * Implementations return a map from folder key to its media items, and AudioFileBrowser returns
 * null when nothing is found.
 */
package com.jalralin.shotgallery.browse;

import android.content.Context;

import com.jalralin.instashou.layout.MediaItem;

import java.util.List;
import java.util.TreeMap;

public abstract class MediaLibraryScanner {
    public abstract TreeMap<String, List<MediaItem>> scan(Context context);
}
