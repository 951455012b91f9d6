/*
 * Manages the bundled tracks and the album art shown for music items. Bundled track names come
 * from BuiltInAudioNames and map to mp3 files in the app's music directory; those files are copied
 * from assets the first time a path is asked for. The names are paired by index with thumbResIds
 * to build the bundled MusicItem list. Art for device tracks is read from the MediaStore album-art
 * URI, shrunk to the size of the default art, and kept in a static ImageCache keyed by album id.
 * Results are cached only after initCache has run; before that, every request decodes again.
 */
package com.jalralin.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.layout.BuiltInAudioNames;
import com.jalralin.instashou.layout.MusicItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AlbumArtHelper {

    /**
     * Shared by every decode, so decodeAlbumArt writes its bounds and sample-size fields again on
     * each call.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private static final BitmapFactory.Options thumbDecodeOptions = new BitmapFactory.Options();
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Stays null until initCache runs; every cache access is guarded by a null check and a lock on
     * this object.
     */
    private static ImageCache memoryCache = null;

    static {
        // RGB_565 stores 2 bytes per pixel and no alpha, which halves the memory of the default
        // 4-byte format.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = true;

        thumbDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        thumbDecodeOptions.inDither = true;
    }

    /**
     * Inverse of getOrCopyAudioPath: returns the bundled name only when path exactly equals
     * "<musicDir>/<name>.mp3", otherwise null.
     */
    public static String getAudioNameFromPath(Context context, String path) {
        for (String name : BuiltInAudioNames.names) {
            if ((AppUtils.getMusicDir(context) + "/" + name + ".mp3").equals(path)) {
                return name;
            }
        }
        return null;
    }

    /**
     * Returns null when no SD card is mounted or name is null; otherwise the file's absolute path,
     * whose result from copyAssetFile is not checked.
     */
    public static String getOrCopyAudioPath(Context context, String name) {
        String path = null;
        if (StorageUtils.isSdCardMounted() && name != null) {
            path = AppUtils.getMusicDir(context) + "/" + name + ".mp3";
            File file = new File(path);
            if (!file.exists()) {
                // The asset is named "<name>.mp3", the same as the target file, and is copied only
                // when the file is missing, so existing copies are reused.
                StorageUtils.copyAssetFile(context.getAssets(), file, name + ".mp3");
            }
            path = file.getAbsolutePath();
        }
        return path;
    }

    public static boolean isBuiltInAudio(String name) {
        boolean isBuiltIn = false;
        for (String each : BuiltInAudioNames.names) {
            if (TextUtils.equals(each, name)) {
                isBuiltIn = true;
                break;
            }
        }
        return isBuiltIn;
    }

    public static String getAudioPath(Context context, String name) {
        return getOrCopyAudioPath(context, name);
    }

    /**
     * Only as many items as the shorter of names and thumbResIds are built, so a name without a
     * matching thumbnail index is skipped.
     */
    public static ArrayList<MusicItem> getMusicItems() {
        ArrayList<MusicItem> musicItems = new ArrayList<MusicItem>();
        for (int i = 0; i < Math.min(BuiltInAudioNames.names.length, thumbResIds.length); i++) {
            musicItems.add(MusicItem.create(BuiltInAudioNames.names[i], BuiltInAudioNames.names[i],
                    "InShot", "", "", thumbResIds[i]));
        }
        return musicItems;
    }

    /**
     * Cuts at the last dot: "song.mp3" gives "song" and "a.b.c" gives "a.b"; a null, empty or
     * dot-free path is returned unchanged.
     */
    public static String stripExtension(String path) {
        if (!TextUtils.isEmpty(path)) {
            int dot = path.lastIndexOf('.');
            if ((0 <= dot) && (dot < path.length())) {
                return path.substring(0, dot);
            }
        }
        return path;
    }

    /**
     * Index i is the thumbnail for BuiltInAudioNames.names[i], so both arrays must keep the same
     * order.
     */
    public final static int[] thumbResIds = new int[] {
            R.drawable.a_little_trip, R.drawable.journey, R.drawable.go_easy, R.drawable.memory,
            R.drawable.battle_now, R.drawable.this_is_life, R.drawable.silence_theme,
            R.drawable.happy_times, R.drawable.blue_ducks, R.drawable.down_home_rag,
            R.drawable.instashot_theme, R.drawable.to_the_space
    };

    /**
     * Two items match when their type is equal and their names are equal (null names match null);
     * musicItem must not be null.
     */
    public static boolean containsMusicItem(List<MusicItem> src, MusicItem musicItem) {
        boolean result = false;
        for (int index = 0; index < src.size(); index++) {
            MusicItem item = src.get(index);
            if (item.getType() == musicItem.getType()
                    && TextUtils.equals(item.getName(), musicItem.getName())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Uses the same match rule as containsMusicItem and returns the first matching position, or -1
     * when none matches.
     */
    public static int indexOfMusicItem(List<MusicItem> src, MusicItem musicItem) {
        int index = -1;
        for (index = 0; index < src.size(); index++) {
            MusicItem item = src.get(index);
            if (item.getType() == musicItem.getType()
                    && TextUtils.equals(item.getName(), musicItem.getName())) {
                return index;
            }
        }
        return -1;
    }

    public static void initCache(Activity activity) {
        if (memoryCache == null) {
            ActivityManager am = ((ActivityManager) activity
                    .getSystemService(Context.ACTIVITY_SERVICE));

            // Get the memory class of this device (approx. per-app memory limit)
            int memoryClass = am.getMemoryClass();

            // The cache size is one unit per 24 units of memory class: a memory class of 64 gives
            // 2, and anything below 24 would give 0, so it is raised to 1.
            int size = memoryClass / 24;
            if (size <= 0) {
                size = 1;
            }
            memoryCache = new ImageCache(size);
        }
    }

    /**
     * Recycles the cached bitmaps but keeps the cache object, so later loads fill it again.
     */
    public static void clearCache() {
        if (memoryCache != null) {
            synchronized (memoryCache) {
                memoryCache.recycleAll();
            }
        }
    }

    /**
     * Type 1 items show their bundled resource; any other type needs a non-null defaultAlbumArt,
     * whose bitmap is shown unless real art is loaded.
     */
    public static void setAlbumArt(Context context, ImageView imageView, MusicItem musicItem,
            BitmapDrawable defaultAlbumArt) {
        if (musicItem != null && imageView != null) {
            // bundled track: show its built-in thumbnail
            if (musicItem.getType() == 1) {
                imageView.setImageResource(musicItem.getResId());
            } else {
                Bitmap albumArt = defaultAlbumArt.getBitmap();
                boolean unknown = (musicItem.getArtist() == null || musicItem.getArtist().equals(
                        MediaStore.UNKNOWN_STRING));
                // Art is looked up only when the artist is known and an album id is present;
                // otherwise the default bitmap stays.
                if (unknown || musicItem.getAlbumId() == -1) {
                    // do nothing
                } else {
                    albumArt = loadAlbumArt(context, musicItem.getAlbumId(), defaultAlbumArt);
                }
                imageView.setImageBitmap(albumArt);
            }
        }
    }

    /**
     * Checks the cache, decodes on a miss, and falls back to the default bitmap when decoding
     * yields nothing.
     */
    private static Bitmap loadAlbumArt(Context context, long albumId,
            BitmapDrawable defaultAlbumArt) {
        Bitmap bitmap = null;
        if (memoryCache != null) {
            synchronized (memoryCache) {
                bitmap = memoryCache.get(String.valueOf(albumId));
            }
        }

        if (!BitmapUtils.isValid(bitmap)) {
            bitmap = defaultAlbumArt.getBitmap();
            // Decodes to the default art's size so that loaded art and the placeholder occupy the
            // same space.
            bitmap = decodeAlbumArt(context, albumId, defaultAlbumArt.getBitmap().getWidth(),
                    defaultAlbumArt.getBitmap().getHeight());
            if (bitmap != null) {
                if (memoryCache != null) {
                    synchronized (memoryCache) {
                        // Decoding runs outside the lock, so the cache is checked again: if
                        // another call stored art for this album meanwhile, that bitmap is
                        // returned and the new one is not stored.
                        Bitmap mem = memoryCache.get(String.valueOf(albumId));
                        if (!BitmapUtils.isValid(mem)) {
                            memoryCache.put(String.valueOf(albumId), bitmap);
                        } else {
                            bitmap = mem;
                        }
                    }
                }
            } else {
                bitmap = defaultAlbumArt.getBitmap();
            }
        }
        return bitmap;
    }

    /**
     * Returns null whenever the art cannot be opened or decoded; the file descriptor is closed in
     * every case.
     */
    private static Bitmap decodeAlbumArt(Context context, long albumId, int width, int height) {

        // Sampling and the final scale use a target one pixel narrower than the given width.
        width -= 1;
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = res.openFileDescriptor(uri, "r");

                // The first pass reads only the image size into outWidth and outHeight without
                // allocating pixels.
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, decodeOptions);

                // Starts at half size and doubles the sample size while both halves still exceed
                // the target: 1000x1000 art with a 199x200 target goes 500, 250, 125, stopping at
                // scale 4, about 250x250.
                int scaleFactor = 1, w = decodeOptions.outWidth >> 1, h = decodeOptions.outHeight >> 1;
                while ((w > width) && (h > height)) {
                    w >>= 1;
                    h >>= 1;
                    scaleFactor <<= 1;
                }
                decodeOptions.inSampleSize = scaleFactor;

                decodeOptions.inJustDecodeBounds = false;
                Bitmap b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null,
                        decodeOptions);

                if (b != null) {
                    // After the full decode, outWidth and outHeight hold the sampled size, so any
                    // mismatch is scaled to exactly width by height.
                    if (decodeOptions.outWidth != width || decodeOptions.outHeight != height) {
                        Bitmap tmp = Bitmap.createScaledBitmap(b, width, height, true);
                        // createScaledBitmap may return the same instance, and recycling it then
                        // would destroy the result.
                        if (tmp != b) {
                            b.recycle();
                        }
                        b = tmp;
                    }
                }
                return b;
            } catch (FileNotFoundException e) {
                // ignore
            } catch (Exception e) {
            } finally {
                try {
                    if (fd != null) {
                        fd.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
}
