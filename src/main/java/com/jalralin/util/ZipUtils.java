package com.jalralin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips log and crash files, each under its own name.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Files that don't exist are left out, and so is a name already zipped (the crash file handed
     * in is also among the pending ones). False when nothing was zipped or writing failed (no
     * zip is left then).
     */
    public static boolean zip(List<String> files, String zipPath) {
        if (files == null) {
            return false;
        }
        int count = 0;
        ZipOutputStream out = null;
        try {
            File zipFile = new File(zipPath);
            if (zipFile.getParentFile() != null) {
                zipFile.getParentFile().mkdirs();
            }
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            byte[] buf = new byte[8192];
            Set<String> names = new HashSet<String>();
            for (String path : files) {
                File f = path == null ? null : new File(path);
                if (f == null || !f.isFile() || f.getAbsolutePath().equals(zipFile.getAbsolutePath())
                        || !names.add(f.getName())) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(f.getName()));
                InputStream in = new FileInputStream(f);
                try {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
                count++;
            }
            if (count == 0) {
                // a zip needs at least one entry
                out.putNextEntry(new ZipEntry("empty"));
                out.closeEntry();
            }
            out.close();
            out = null;
            if (count == 0) {
                zipFile.delete();
            }
            return count > 0;
        } catch (IOException e) {
            DebugLog.log("ZipUtils", "zip failed:" + e);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            new File(zipPath).delete();
            return false;
        }
    }
}
