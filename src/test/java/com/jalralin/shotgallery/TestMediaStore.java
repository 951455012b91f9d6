package com.jalralin.shotgallery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * The device's media store for the tests: files the test writes, listed in SQLite tables that the
 * scanners query with their own selections, as the system's media provider would.
 */
public final class TestMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        this.db = SQLiteDatabase.create(null);
        this.db.execSQL("CREATE TABLE images (_data TEXT, date_modified INTEGER, _size INTEGER)");
        this.db.execSQL("CREATE TABLE video (_data TEXT, date_modified INTEGER, _size INTEGER, duration INTEGER)");
        return true;
    }

    public File folder(String path) {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard/" + path);
        folder.mkdirs();
        return folder;
    }

    /**
     * A JPEG of side x side noise pixels (a side of 200 gives well over 20000 bytes).
     */
    public File image(File folder, String name, int side) throws IOException {
        Random random = new Random(side);
        int[] pixels = new int[side * side];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return add("images", file, null);
    }

    /**
     * A file named .jpg that holds no image.
     */
    public File brokenImage(File folder, String name) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a picture".getBytes());
        }
        return add("images", file, null);
    }

    /**
     * An MP4 file holding its type box and an empty media box, listed with the given duration.
     */
    public File video(File folder, String name, long durationMs) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't'});
        }
        return add("video", file, durationMs);
    }

    private File add(String table, File file, Long durationMs) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("_size", file.length());
        if (durationMs != null) {
            values.put("duration", durationMs);
        }
        this.db.insert(table, null, values);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/external/images/media and content://media/external/video/media
        return this.db.query(uri.getPathSegments().get(1), projection, selection, selectionArgs, null, null, sortOrder);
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
