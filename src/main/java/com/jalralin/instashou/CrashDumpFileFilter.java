package com.jalralin.instashou;

import java.io.File;
import java.io.FilenameFilter;

/**
 * used to filter crash dump file
 */
final class CrashDumpFileFilter implements FilenameFilter {
    /**
     * The task for dump file cleaning
     */
    final FilterCacheCleanTask task;

    /**
     * constructor impl
     * @param task the object to {@link #task}
     */
    CrashDumpFileFilter(final FilterCacheCleanTask task) {
        this.task = task;
    }

    @Override
    public final boolean accept(final File dir, final String name) {
        // The suffix check is case-sensitive, so ".DMP" files survive. The directory argument
        // plays no part.
        return name.endsWith(".dmp");
    }
}
