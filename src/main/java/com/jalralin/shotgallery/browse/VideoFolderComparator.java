/*
 * Orders video album keys by last path segment, ignoring case. When names differ only in case, the
 * lowercase spelling comes first; exact matches fall back to the parent path. Every key needs a
 * '/'.
 */
package com.jalralin.shotgallery.browse;

import java.util.Comparator;

final class VideoFolderComparator implements Comparator<String> {
    @Override
    public final int compare(String o1, String o2) {
        String name1 = o1;
        String name2 = o2;
        name1 = name1.substring(name1.lastIndexOf("/"));
        name2 = name2.substring(name2.lastIndexOf("/"));
        if (!name1.toLowerCase().equals(name2.toLowerCase())) {
            return name1.compareToIgnoreCase(name2);
        }
        int compareTo = name1.compareTo(name2);
        if (compareTo > 0) {
            return -1;
        }
        if (compareTo == 0) {
            return o1.substring(0, o1.lastIndexOf("/")).compareTo(o2.substring(0, o2.lastIndexOf("/")));
        }
        return 1;
    }
}
