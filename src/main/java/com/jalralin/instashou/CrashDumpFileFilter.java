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
     * @param paramTask the object to {@link #task}
     */
    CrashDumpFileFilter(final FilterCacheCleanTask paramTask) {
        task = paramTask;
    }

    @Override
    public final boolean accept(final File paramFile, final String paramString) {
        // The suffix check is case-sensitive, so ".DMP" files survive. The directory argument
        // plays no part.
        return paramString.endsWith(".dmp");
    }
}
