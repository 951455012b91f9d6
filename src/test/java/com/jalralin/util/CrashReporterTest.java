/*
 * Runs CrashHandler and CrashReporter against a local LogServer. setUp starts the server in a
 * temporary folder, stores its base URL under the reporter's preference key and keeps the default
 * uncaught-exception handler; tearDown restores that handler, then stops the server. One test
 * sends a crash through the handler and reads the report it posts; the other posts directly, then
 * again with the server gone.
 */
package com.jalralin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.tracker.ActivityTracker;
import com.jalralin.instashou.tracker.CrashInfo;

import logserver.LogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private LogServer server;
    private Context ctx;
    private Thread.UncaughtExceptionHandler saved;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = new LogServer(0, Files.createTempDirectory("logserver").toFile());
        // commit writes synchronously, so the URL is in place before any report reads it.
        AppPreferences.getPrefs(ctx).edit().putString(CrashReporter.KEY_LOG_SERVER_URL, server.getBaseUrl()).commit();
        saved = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
        server.stop();
    }

    @Test
    public void crashIsRecordedPostedAndHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        // This recorder is installed before CrashHandler is built, so it is the handler the crash
        // is passed on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        ActivityTracker.trackActivity(ctx, "ImageEditActivity", true);
        DebugLog.init(AppUtils.getLogDir(ctx), "app");
        DebugLog.setEnabled(true);
        ReportLogBuffer.reset();
        ReportLogBuffer.appendLog("ImageEdit:Save");
        CrashHandler handler = new CrashHandler(ctx);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        RuntimeException crash = new RuntimeException("boom");

        // The handler is called directly on the test thread instead of throwing, so the test keeps
        // running.
        handler.uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn[0]);
        CrashInfo info = ActivityTracker.getCrashInfo(ctx);
        assertTrue(info.crashed);
        assertEquals("ImageEditActivity", info.location);
        List<LogServer.Post> posts = server.awaitPosts(1, 10000);
        assertEquals(1, posts.size());
        assertEquals("/report", posts.get(0).path);
        // The body is form-encoded, so it is URL-decoded before its fields are searched.
        String body = URLDecoder.decode(new String(posts.get(0).body, "UTF-8"), "UTF-8");
        assertTrue(body.contains("kind=JavaCrash"));
        assertTrue(body.contains("java.lang.RuntimeException: boom"));
        assertTrue(body.contains("ImageEdit:Save"));
        assertTrue(body.contains("attachmentName=log.zip"));
        // the sent log is not sent again
        assertTrue(!new File(DebugLog.getLogFile()).exists());
    }

    @Test
    public void reportLogThrowsWhenTheServerRefuses() throws Exception {
        CrashReporter.reportLog(ctx, "kind=Feedback".getBytes(), true);
        // Passing true shows up on the post as the query native=1.
        assertEquals("native=1", server.getPosts().get(0).query);
        // With the server stopped the post cannot go through, and reportLog must throw
        // IOException.
        server.stop();
        try {
            CrashReporter.reportLog(ctx, "kind=Feedback".getBytes(), false);
            fail();
        } catch (IOException expected) {
            // the caller keeps the file
        }
    }
}
