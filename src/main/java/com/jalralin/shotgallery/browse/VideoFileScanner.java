/*
 * Builds the video album list from the MediaStore video table. scan runs one query for every
 * video, groups the rows by parent directory and sorts the groups with VideoFolderComparator. A
 * second query, for videos modified recently, is stored under "/Recent". queryMedia turns each row
 * with a non-empty path and an existing file into a type 1 MediaItem that also carries the
 * duration, newest first.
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

public final class VideoFileScanner extends MediaLibraryScanner {
    @Override
    public final TreeMap<String, List<MediaItem>> scan(Context context) {
        List<MediaItem> items = VideoFileScanner.queryMedia(context, null);
        // No videos at all gives null rather than an empty map.
        if (items.size() == 0) {
            return null;
        }
        Map<String, List<MediaItem>> hashMap = new HashMap<>();
        for (MediaItem mediaItem : items) {
            // Items are grouped by parent directory and keep the newest-first order within each
            // list.
            String parent = new File(mediaItem.getPath()).getParent();
            List<MediaItem> list = hashMap.get(parent);
            if (list == null) {
                list = new ArrayList<>();
                hashMap.put(parent, list);
            }
            list.add(mediaItem);
        }
        TreeMap<String, List<MediaItem>> treeMap = new TreeMap<>(new VideoFolderComparator());
        treeMap.putAll(hashMap);
        // VideoFolderComparator gives "/Recent" no special place, so it sorts by name among the
        // folders: "/Camera", then "/Recent", then "/Screenshots", ignoring case.
        List<MediaItem> recentItems = VideoFileScanner.queryMedia(context, "/Recent");
        if (!recentItems.isEmpty()) {
            treeMap.put("/Recent", recentItems);
        }
        return treeMap;
    }

    private static List<MediaItem> queryMedia(Context context, String folder) {
        String selection;
        List<MediaItem> items = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{"_data", "date_modified", "duration"};
        if (folder != null) {
            if (folder.equals("/Recent")) {
                // modified within the last 60 days
                long minDateModified = (System.currentTimeMillis() / 1000) - 5184000;
                // Only the 60-day cutoff applies to videos, with no size filter; a current time of
                // 1700000000 gives 1700000000 − 5184000 = 1694816000.
                StringBuilder stringBuilder = new StringBuilder("date_modified >= ");
                stringBuilder.append(minDateModified);
                selection = stringBuilder.toString();
            } else {
                // Matches files directly in the folder: the remainder after the prefix must
                // contain no '/', so "x/b.mp4" (7 ≠ 6) is dropped and "b.mp4" is kept.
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
                    // An interrupt ends reading early, and the partial list is returned.
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    String path = query.getString(query.getColumnIndexOrThrow("_data"));
                    long dateModified = query.getLong(query.getColumnIndexOrThrow("date_modified"));
                    // The duration comes from the MediaStore duration column, which is in
                    // milliseconds, and is copied onto the item.
                    long duration = query.getLong(query.getColumnIndex("duration"));
                    if (!TextUtils.isEmpty(path)) {
                        if (FileUtils.exists(path)) {
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setDateModified(dateModified);
                            mediaItem.setPath(path);
                            mediaItem.setType(1);
                            mediaItem.setDuration(duration);
                            items.add(mediaItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the items collected before it are returned.
            e.printStackTrace();
            String stackTraceString = Log.getStackTraceString(e);
            Log.e("VideoFileScanner", stackTraceString);
        } finally {
            AppUtils.closeQuietly(query);
        }
        return items;
    }
}
