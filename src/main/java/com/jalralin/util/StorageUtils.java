package com.jalralin.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import com.jalralin.instashou.layout.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared-storage state and free space.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the save path has at least mb megabytes free.
     */
    public static boolean hasEnoughSpace(Context context, long mb) {
        return getAvailableSpace(AppPreferences.getSavePath(context)) >= mb * 1048576L;
    }

    /**
     * Bytes free for the app on the volume of path; 0 when it can't be measured.
     */
    public static long getAvailableSpace(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            DebugLog.log("StorageUtils", "getAvailableSpace " + path + ":" + e);
            return 0;
        }
    }

    public static void copyAssetFile(AssetManager assets, File dest, String assetName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            in = assets.open(assetName);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            DebugLog.log("StorageUtils", "copyAssetFile " + assetName + ":" + e);
            // a half-written copy would be taken for the whole file next time
            dest.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
