/*
 * Checks ZipUtils.zip on the files CrashReporter.collectLogFiles gathers from the log folder. The
 * zip holds one entry per existing file, named by file name only, and a list with nothing to add
 * gives false and no zip file.
 */
package com.jalralin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    @Test
    public void zipsTheLogFiles() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        DebugLog.init(AppUtils.getLogDir(ctx), "app");
        DebugLog.setEnabled(true);
        DebugLog.log("Test", "first line");
        // Once logging is off DebugLog.log writes nothing, so only the first line reaches app.log.
        DebugLog.setEnabled(false);
        DebugLog.log("Test", "not written");
        List<String> files = CrashReporter.collectLogFiles(ctx);
        // A path that does not exist is skipped without failing the whole zip, hence the result
        // true and a single entry.
        files.add(ctx.getFilesDir() + "/missing.log");
        // The zip is written into the same log folder that collectLogFiles reads.
        String zip = AppUtils.getLogDir(ctx) + "/log.zip";

        assertTrue(ZipUtils.zip(files, zip));
        Map<String, String> entries = new HashMap<String, String>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                b.write(buf, 0, n);
            }
            entries.put(e.getName(), b.toString("UTF-8"));
        }
        in.close();
        assertEquals(1, entries.size());
        assertTrue(entries.get("app.log").contains("D/Test: first line"));
        assertFalse(entries.get("app.log").contains("not written"));
        // a second collect does not take the zip itself
        assertEquals(1, CrashReporter.collectLogFiles(ctx).size());

        // When none of the listed files exists, zip returns false and leaves no partial file
        // behind.
        assertFalse(ZipUtils.zip(Collections.singletonList(ctx.getFilesDir() + "/none.log"), zip + "2"));
        assertFalse(new File(zip + "2").exists());
    }
}
