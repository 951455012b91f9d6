/*
 * Orders folder paths by their last segment, ignoring case, and breaks ties so that distinct paths
 * never compare equal.
 */
package com.jalralin.shotgallery.browse;

import java.util.Comparator;

final class PathComparator implements Comparator
{
    final AudioFileBrowser browser;

    PathComparator(AudioFileBrowser audioFileBrowser)
    {
        this.browser = audioFileBrowser;
    }

    public final int compare(Object lhs, Object rhs)
    {
        String firstPath = (String)lhs;
        String secondPath = (String)rhs;
        // The substring keeps the slash, so "/sdcard/Music" gives "/Music". Each path must contain
        // "/", or lastIndexOf gives -1 and substring throws.
        String firstName = firstPath.substring(firstPath.lastIndexOf("/"));
        String secondName = secondPath.substring(secondPath.lastIndexOf("/"));
        // Names that differ only in case go in reverse compareTo order, so "/x/music" comes before
        // "/y/Music".
        if (firstName.toLowerCase().equals(secondName.toLowerCase())) {
            int j = firstName.compareTo(secondName);
            if (j > 0) {
                return -1;
            }
            // Identical names fall back to the parent path: "/a/Music" comes before "/b/Music".
            if (j == 0) {
                return firstPath.substring(0, firstPath.lastIndexOf("/")).compareTo(secondPath.substring(0, secondPath.lastIndexOf("/")));
            }
            return 1;
        }
        return firstName.compareToIgnoreCase(secondName);
    }
}
