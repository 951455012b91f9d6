package com.jalralin.instashou;

import android.content.Context;

import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.util.AppUtils;
import com.jalralin.util.FileUtils;

/**
 * clean unused files such as filter cache images,
 * temp files and crash dumps.
 */
final class FilterCacheCleanTask implements Runnable {
    /**
     * The global entry, it is initialized as constructor.
     */
    final MainActivity activity;

    /**
     * Constructor impl
     * @param activity the global entry, {@link #activity}
     */
    FilterCacheCleanTask(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // All file work below goes through the application context.
        Context appContext = activity.getApplicationContext();
        String filterDir = AppPreferences.getSavePath(appContext) + "/.filter";
        // The directory is created first, so the call below always has a directory to clear.
        FileUtils.createDir(filterDir);
        // A null filter empties the whole .filter directory.
        FileUtils.deleteFilesInDir(appContext, filterDir, null, false);
        // In the save path itself, only names FilterCacheFileFilter accepts are deleted, so saved
        // media stay.
        FileUtils.deleteFilesInDir(appContext, AppPreferences.getSavePath(appContext),
                new FilterCacheFileFilter(this), true);
        FileUtils.deleteFilesInDir(appContext, AppUtils.getTempDir(appContext),
                new TempFileFilter(this), true);
        FileUtils.deleteFilesInDir(appContext, AppUtils.getCrashDir(appContext),
                new CrashDumpFileFilter(this), false);
    }
}
