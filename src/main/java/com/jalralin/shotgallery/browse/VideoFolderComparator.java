package com.jalralin.shotgallery.browse;

import java.util.Comparator;

/**
 * Orders by last path segment ignoring case. Keys must contain '/'. Unlike PhotoFolderComparator,
 * "/Recent" gets no special place.
 */
final class VideoFolderComparator implements Comparator<String> {
    @Override
    public final int compare(String o1, String o2) {
        String str = o1;
        String str2 = o2;
        str = str.substring(str.lastIndexOf("/"));
        str2 = str2.substring(str2.lastIndexOf("/"));
        if (!str.toLowerCase().equals(str2.toLowerCase())) {
            return str.compareToIgnoreCase(str2);
        }
        // Segments equal apart from case sort in reverse; exact matches fall back to the parent
        // path.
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
