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
     * @param paramTask the object to {@link #task}
     */
    TempFileFilter(final FilterCacheCleanTask paramTask) {
        task = paramTask;
    }

    @Override
    public final boolean accept(final File paramFile, final String paramString) {
        // Matches by case-sensitive name prefix only. Any extension is accepted, and the directory
        // argument plays no part.
        return paramString.startsWith(".instashot_tmp_");
    }
}
