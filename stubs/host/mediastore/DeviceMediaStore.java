// Host piece standing in for the phone's media provider (MediaStore, authority "media"): like the
// system's media scanner it finds the photos, videos and MP3s on the mounted external storage
// (leaving out hidden folders and those holding a .nomedia file), and answers queries on the images,
// video and audio tables (content://media/external/images/media, .../video/media, .../audio/media)
// with the projection, selection and order asked, through SQLite. A video's duration is read from
// its MP4 boxes, an MP3's duration, artist and album through mp3agic. Other tables (album art) get
// no answer. A scan of one file (MediaStore.scanFile, as Android does for a camera's file:// output)
// answers the file's content Uri (content://media/external/file/ID), which opens that file. The
// start (AppLauncher) and the tests install it with
// Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY).
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import nativevideo.Mp4Info;

public final class DeviceMediaStore extends ContentProvider {
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "mov", "mkv", "webm", "m4v");
    private static final List<String> AUDIO_TYPES = Arrays.asList("mp3");
    /** The scanned files; a file's id is its place here plus one. */
    private final List<String> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String table = segments.size() == 3 && segments.get(2).equals("media") ? segments.get(1) : "";
        if (!table.equals("images") && !table.equals("video") && !table.equals("audio")) {
            return null;
        }
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE " + table + " (_data TEXT, date_modified INTEGER, _size INTEGER, duration INTEGER, "
                    + "_display_name TEXT, artist TEXT, album TEXT, album_id INTEGER DEFAULT 0)");
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                scan(db, table, Environment.getExternalStorageDirectory());
            }
            Cursor rows = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
            MatrixCursor answer = new MatrixCursor(rows.getColumnNames());
            while (rows.moveToNext()) {
                Object[] row = new Object[rows.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i) : rows.getString(i);
                }
                answer.addRow(row);
            }
            rows.close();
            return answer;
        } finally {
            db.close();
        }
    }

    private static void scan(SQLiteDatabase db, String table, File dir) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(db, table, file);
                continue;
            }
            String extension = name.substring(name.lastIndexOf('.') + 1);
            List<String> types = table.equals("images") ? IMAGE_TYPES : table.equals("video") ? VIDEO_TYPES : AUDIO_TYPES;
            if (!types.contains(extension)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("date_modified", file.lastModified() / 1000);
            values.put("_size", file.length());
            values.put("_display_name", file.getName());
            if (table.equals("video")) {
                try {
                    values.put("duration", Math.round(Mp4Info.read(file).duration * 1000));
                } catch (IOException e) {
                    // no MP4 with a video track: listed without a duration
                }
            } else if (table.equals("audio")) {
                try {
                    Mp3File mp3 = new Mp3File(file);
                    values.put("duration", mp3.getLengthInMilliseconds());
                    ID3v1 tags = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
                    if (tags != null) {
                        values.put("artist", tags.getArtist());
                        values.put("album", tags.getAlbum());
                    }
                } catch (Exception e) {
                    // no readable MP3: listed without a duration
                }
            }
            db.insert(table, null, values);
        }
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        if (!files.contains(arg)) {
            files.add(arg);
        }
        Bundle answer = new Bundle();
        answer.putParcelable(Intent.EXTRA_STREAM,
                MediaStore.Files.getContentUri("external", files.indexOf(arg) + 1));
        return answer;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        int id = segments.size() == 3 && segments.get(1).equals("file") ? Integer.parseInt(segments.get(2)) : 0;
        if (id < 1 || id > files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(files.get(id - 1)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
