/*
 * Extracts a file extension from a path, treating '/' and '\\' both as separators. altSeparator
 * holds whichever of the two the platform does not use.
 */
package com.jalralin.util;

import java.io.File;

public final class PathUtils {
    public static final String DOT = Character.toString('.');
    private static final char altSeparator;
    private static final char systemSeparator = File.separatorChar;

    static {
        if (systemSeparator == '\\') {
            altSeparator = '/';
        } else {
            altSeparator = '\\';
        }
    }

    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        // 46 is the char code of '.'. Examples: "photo.jpg" gives "jpg"; "a.b/c" finds the dot at
        // 1 and the slash at 3 and gives ""; null gives null.
        int extensionIndex = path.lastIndexOf(46);
        // A dot before the last separator belongs to a directory name
        if (Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) > extensionIndex) {
            extensionIndex = -1;
        }
        if (extensionIndex == -1) {
            return "";
        }
        return path.substring(extensionIndex + 1);
    }
}
