package com.jalralin.instashou;

import java.io.File;
import java.io.FilenameFilter;

/**
 * accepts cached filter images
 */
final class FilterCacheFileFilter implements FilenameFilter {
    /**
     * The task for filter cache cleaning
     */
    final FilterCacheCleanTask task;

    /**
     * constructor impl
     * @param task the object to {@link #task}
     */
    FilterCacheFileFilter(final FilterCacheCleanTask task) {
        this.task = task;
    }

    @Override
    public final boolean accept(final File dir, final String name) {
        // Needs both the prefix and the ".jpg" suffix. The check is case-sensitive, so ".JPG"
        // files are kept.
        return (name.startsWith(".filter.filter") && name.endsWith(".jpg"));
    }
}
