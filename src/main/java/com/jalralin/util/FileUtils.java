/*
 * Static helpers for file checks, deletion, directory creation and whole-file reads. Most catch
 * and print exceptions and report failure through a false or null return instead of throwing.
 */
package com.jalralin.util;

import android.content.ContentResolver;
import android.content.Context;

import com.jalralin.instashou.thumbnail.ThumbnailStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    /**
     * A null path returns false rather than throwing.
     */
    public static boolean exists(String path) {
        if (path == null) {
            return false;
        }
        return new File(path).exists();
    }

    public static long fileLength(String path) {
        return new File(path).length();
    }

    /**
     * Returns true when the file is already absent or was deleted. A null path throws inside the
     * try, which is caught, so the result is false.
     */
    public static boolean deleteFile(String path) {
        File f = null;
        boolean isSuc = false;
        try {
            f = new File(path);
            if (!f.exists() || f.delete()) {
                isSuc = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuc;
    }

    /**
     * Probes writability by creating and deleting ".test.tmp" in the directory. A leftover file of
     * that name also counts as writable and is removed.
     */
    public static boolean isDirWritable(String path) {
        File tmpFile = new File(path, ".test.tmp");
        try {
            tmpFile.createNewFile();
            if (tmpFile.exists()) {
                tmpFile.delete();
                return true;
            }
        } catch (Exception e) {
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            e.printStackTrace();
        }
        return false;
    }

    /**
     * When the path is not a listable directory, names is null and the loop throws; the catch
     * prints it and nothing more is deleted.
     */
    public static void deleteFilesInDir(Context context, String path, FilenameFilter filter, boolean delInDB) {
        ContentResolver cr = context.getContentResolver();
        try {
            File filePath = new File(path);
            String[] names;
            if (filter == null) {
                names = filePath.list();
            } else {
                names = filePath.list(filter);
            }
            for (String name : names) {
                File file = new File(path + "/" + name);
                file.delete();
                if (delInDB) {
                    // Also removes rows in the ThumbnailStore media table whose _data column
                    // equals the deleted file's absolute path.
                    cr.delete(ThumbnailStore.Images.Media.CONTENT_URI, "_data=?", new String[]{file.getAbsolutePath()});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A regular file occupying the path is deleted first, so a directory can be created there
     * along with any missing parents.
     */
    public static void createDir(String path) {
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file does not exist or reading fails. Throwables other than IO errors
     * are rethrown after the stream is closed.
     */
    public static byte[] readFileBytes(String dir, String filename) {
        byte[] buffer = null;
        String address = dir + "/" + filename;
        if (address != null) {
            InputStream in = null;
            byte[] content;
            try {
                File rawRes = new File(address);
                if (!rawRes.exists()) {
                    return null;
                }
                // The array is sized from the file length cast to int, and a single read call
                // fills it.
                content = new byte[(int) rawRes.length()];
                in = new BufferedInputStream(new FileInputStream(rawRes));
                in.read(content, 0, content.length);
                in.close();
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
                return null;
            } catch (IOException e4) {
                e4.printStackTrace();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
                return null;
            } catch (Throwable th) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e6) {
                        e6.printStackTrace();
                    }
                }
                throw th;
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            buffer = content;
        }
        return buffer;
    }
}
