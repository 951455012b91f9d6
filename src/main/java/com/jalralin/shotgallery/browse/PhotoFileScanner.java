/*
 * Builds the photo album list from the MediaStore image table. scan queries every image once,
 * groups the rows by parent directory and sorts the groups with PhotoFolderComparator. It then
 * runs a second query for recent, larger images and stores them under "/Recent", which the
 * comparator puts first. queryMedia does all database work, turning each row whose path is
 * non-empty and exists on disk into a type 0 MediaItem, newest first.
 */
package com.jalralin.shotgallery.browse;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.util.AppUtils;
import com.jalralin.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class PhotoFileScanner extends MediaLibraryScanner {
    @Override
    public final TreeMap<String, List<MediaItem>> scan(Context context) {
        List<MediaItem> items = PhotoFileScanner.queryMedia(context, null);
        // No images at all gives null rather than an empty map, so callers must check for null.
        if (items.size() == 0) {
            return null;
        }
        Map<String, List<MediaItem>> hashMap = new HashMap<>();
        for (MediaItem mediaItem : items) {
            // Each folder's list keeps the newest-first query order, because items are appended in
            // the order the cursor returns them.
            String parent = new File(mediaItem.getPath()).getParent();
            List<MediaItem> list = hashMap.get(parent);
            if (list == null) {
                list = new ArrayList<>();
                hashMap.put(parent, list);
            }
            list.add(mediaItem);
        }
        TreeMap<String, List<MediaItem>> treeMap = new TreeMap<>(new PhotoFolderComparator());
        treeMap.putAll(hashMap);
        List<MediaItem> recentItems = PhotoFileScanner.queryMedia(context, "/Recent");
        // An empty recent result adds no entry, so the map can hold folders only.
        if (!recentItems.isEmpty()) {
            treeMap.put("/Recent", recentItems);
        }
        return treeMap;
    }

    private static List<MediaItem> queryMedia(Context context, String folder) {
        String selection;
        List<MediaItem> items = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{"_data", "date_modified", "_size"};
        if (folder != null) {
            if (folder.equals("/Recent")) {
                // modified within the last 60 days
                long minDateModified = (System.currentTimeMillis() / 1000) - 5184000;
                // For a current time of 1700000000 seconds the cutoff is 1700000000 − 5184000 =
                // 1694816000, compared against date_modified, which is also in seconds.
                StringBuilder stringBuilder = new StringBuilder("date_modified >= ");
                stringBuilder.append(minDateModified);
                // Images under 20000 bytes are kept out of the recent list only; the full scan has
                // no size filter.
                stringBuilder.append(" AND _size >= 20000");
                selection = stringBuilder.toString();
            } else {
                // The selection strips the folder prefix from _data and compares the remainder's
                // length with and without slashes: for "/sdcard/DCIM/", "/sdcard/DCIM/a.jpg"
                // leaves "a.jpg" (5 = 5, kept) while "/sdcard/DCIM/x/b.jpg" leaves "x/b.jpg" (7 ≠
                // 6, dropped).
                String folderPath = folder.endsWith("/") ? folder : folder + "/";
                // only files directly inside the folder, not in its subfolders
                selection = "LENGTH(REPLACE(" + projection[0] + ",'" + folderPath + "',''))=LENGTH(REPLACE (REPLACE(" + projection[0] + ",'" + folderPath + "','') ,'/',''))";
            }
        } else {
            selection = null;
        }
        Cursor query = null;
        try {
            query = contentResolver.query(uri, projection, selection, null, "date_modified DESC");
            if (query != null) {
                while (query.moveToNext()) {
                    // An interrupt stops reading and returns the items gathered so far.
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    String path = query.getString(query.getColumnIndexOrThrow("_data"));
                    long dateModified = query.getLong(query.getColumnIndexOrThrow("date_modified"));
                    if (!TextUtils.isEmpty(path)) {
                        if (FileUtils.exists(path)) {
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setDateModified(dateModified);
                            mediaItem.setPath(path);
                            mediaItem.setType(0);
                            items.add(mediaItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a missing column, is logged and the items collected so far
            // are returned instead.
            e.printStackTrace();
            String stackTraceString = Log.getStackTraceString(e);
            Log.e("PhotoFileScanner", stackTraceString);
        } finally {
            // The cursor is closed whether the loop finishes, breaks or throws.
            AppUtils.closeQuietly(query);
        }
        return items;
    }
}
