package com.jalralin.instashou;

import java.io.File;
import java.io.FilenameFilter;

/**
 * accepts temp files
 */
final class TempFileFilter implements FilenameFilter {
    /**
     * The task for temp file cleaning
     */
    final FilterCacheCleanTask task;

    /**
     * constructor impl
     * @param task the object to {@link #task}
     */
    TempFileFilter(final FilterCacheCleanTask task) {
        this.task = task;
    }

    @Override
    public final boolean accept(final File dir, final String name) {
        // Matches by case-sensitive name prefix only. Any extension is accepted, and the directory
        // argument plays no part.
        return name.startsWith(".instashot_tmp_");
    }
}
