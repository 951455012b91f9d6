/*
 * Orders album keys with "/Recent" first, then by last path segment ignoring case. Case-only
 * differences and identical names are broken as shown below. Each key must contain '/', because
 * the segment is cut at its last slash.
 */
package com.jalralin.shotgallery.browse;

import java.util.Comparator;

final class PhotoFolderComparator implements Comparator<String> {
    @Override
    public final int compare(String o1, String o2) {
        String name1 = o1;
        String name2 = o2;
        if (name1.equals("/Recent") && !name2.equals("/Recent")) {
            return -1;
        }
        if (name2.equals("/Recent") && !name1.equals("/Recent")) {
            return 1;
        }
        if (name1.equals("/Recent") && name2.equals("/Recent")) {
            return 0;
        }
        name1 = name1.substring(name1.lastIndexOf("/"));
        name2 = name2.substring(name2.lastIndexOf("/"));
        if (!name1.toLowerCase().equals(name2.toLowerCase())) {
            return name1.compareToIgnoreCase(name2);
        }
        // Names that differ only in case sort reversed: for "/a" against "/A", compareTo is
        // positive, so the method returns −1 and "/a" comes first.
        int compareTo = name1.compareTo(name2);
        if (compareTo > 0) {
            return -1;
        }
        if (compareTo == 0) {
            // Identical names fall back to comparing parent paths, so "/x/DCIM" sorts before
            // "/y/DCIM".
            return o1.substring(0, o1.lastIndexOf("/")).compareTo(o2.substring(0, o2.lastIndexOf("/")));
        }
        return 1;
    }
}
