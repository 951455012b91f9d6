package com.jalralin.shotgallery.browse;

import java.util.Comparator;

/**
 * "/Recent" sorts before every other key. Other keys compare by last path segment, ignoring case.
 */
final class PhotoFolderComparator implements Comparator<String> {
    @Override
    public final int compare(String o1, String o2) {
        String str = o1;
        String str2 = o2;
        if (str.equals("/Recent") && !str2.equals("/Recent")) {
            return -1;
        }
        if (str2.equals("/Recent") && !str.equals("/Recent")) {
            return 1;
        }
        if (str.equals("/Recent") && str2.equals("/Recent")) {
            return 0;
        }
        // Every key must contain '/'. The kept segment includes the leading slash.
        str = str.substring(str.lastIndexOf("/"));
        str2 = str2.substring(str2.lastIndexOf("/"));
        if (!str.toLowerCase().equals(str2.toLowerCase())) {
            return str.compareToIgnoreCase(str2);
        }
        // Segments equal apart from case are ordered in reverse; exact matches fall back to the
        // parent path.
        int compareTo = str.compareTo(str2);
        if (compareTo > 0) {
            return -1;
        }
        if (compareTo == 0) {
            return o1.substring(0, o1.lastIndexOf("/")).compareTo(o2.substring(0, o2.lastIndexOf("/")));
        }
        return 1;
    }
}
