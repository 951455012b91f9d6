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
     * @param paramTask the object to {@link #task}
     */
    FilterCacheFileFilter(final FilterCacheCleanTask paramTask) {
        task = paramTask;
    }

    @Override
    public final boolean accept(final File paramFile, final String paramString) {
        // Needs both the prefix and the ".jpg" suffix. The check is case-sensitive, so ".JPG"
        // files are kept.
        return (paramString.startsWith(".filter.filter") && paramString.endsWith(".jpg"));
    }
}
