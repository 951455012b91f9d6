/*
 * Builds a map from folder to audio files using the external MediaStore audio table.
 * queryAudioFiles reads the rows newest first and keeps those whose path exists. scan groups them
 * by parent directory into a TreeMap ordered by PathComparator, then adds the stored recent list
 * under "/Recent". When the query finds no files it returns null, so the recent list is not
 * offered on its own.
 */
package com.jalralin.shotgallery.browse;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.MediaItem;
import com.jalralin.util.AppUtils;
import com.jalralin.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class AudioFileBrowser extends MediaLibraryScanner
{
    public final TreeMap<String, List<MediaItem>> scan(Context context)
    {
        List<MediaItem> audioList = queryAudioFiles(context);
        if (audioList.size() == 0) {
            return null;
        }
        Map<String, List<MediaItem>> groups = new HashMap();
        for (MediaItem audio : audioList) {
            String audioPath = audio.getPath();
            String folderPath = new File(audioPath).getParent();
            // A path with no parent directory is left out of every group.
            if (folderPath != null)
            {
                // Items are added in query order, so each folder's list stays newest first.
                List folderItems = groups.get(folderPath);
                if (folderItems == null)
                {
                    folderItems = new ArrayList();
                    groups.put(folderPath, folderItems);
                }
                folderItems.add(audio);
            }
        }

        // PathComparator returns 0 only for identical paths, so different folders with the same
        // last name stay separate keys.
        TreeMap treeMap = new TreeMap(new PathComparator(this));
        treeMap.putAll(groups);
        List recentMusic = AppPreferences.getRecentMusic(context);
        if (!recentMusic.isEmpty()) {
            // "/Recent" is sorted by its last segment like any folder, so its place depends on the
            // other names. A scanned folder whose path is exactly "/Recent" would have its list
            // replaced.
            treeMap.put("/Recent", recentMusic);
        }
        return treeMap;
    }

    private static List<MediaItem> queryAudioFiles(Context context)
    {
        Object audioList = new ArrayList();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // "_data" is the file path; the other columns fill the MediaItem fields below.
        String[] projection = { "_data", "date_modified", "duration", "_display_name", "artist", "album", "album_id" };

        // Newest modified files come first, and that order carries into each folder's list.
        String sortOder = "date_modified DESC";
    Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null, sortOder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // On interrupt, reading stops and the rows collected so far are returned.
                    // isInterrupted leaves the flag set, so a calling thread can still see it.
                    if(Thread.currentThread().isInterrupted())
                        break;
                    String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    long dateModified = cursor
                                .getLong(cursor.getColumnIndexOrThrow("date_modified"));
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                    Long albumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));

                    // Rows with an empty path, or for which FileUtils.exists returns false, are
                    // skipped.
                    if (!TextUtils.isEmpty(path) && FileUtils.exists(path)) {
                        MediaItem media = new MediaItem();
                        media.setPath(path);
                        media.setDisplayName(displayName);
                        media.setType(2);
                        media.setDateModified(dateModified);
                        media.setDuration(duration);
                        media.setAlbum(album);
                        media.setArtist(artist);
                        media.setAlbumId(albumId.longValue());
                        ((List) audioList).add(media);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing column from getColumnIndexOrThrow, is logged and the
            // items read so far are returned. The finally block closes the cursor on every path.
            e.printStackTrace();
            Log.e("AudioFileScanner", Log.getStackTraceString(e));
        } finally {
            AppUtils.closeQuietly(cursor);
        }
        return (List<MediaItem>) audioList;
    }
}
