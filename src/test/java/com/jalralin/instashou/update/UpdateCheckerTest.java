/*
 * Serves a fixed version answer from a local HTTP server, points the "update_url" setting at it
 * and runs UpdateChecker.check on a live Activity. It checks that the update dialog is held back
 * or shown according to the "ULC" count, and what the dialog's negative button leaves in the
 * settings.
 */
package com.jalralin.instashou.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalralin.instashou.layout.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private HttpServer server;
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // The update server is a stand-in on this machine's loopback, named by the setting.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each request to /version gets status 200 and the same JSON body, with its length sent up
        // front.
        server.createContext("/version", exchange -> {
            byte[] body = "{\"versionCode\":1000,\"description\":\"New filters\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The port is read from the bound server, since port 0 let the system choose it, and
        // commit writes the setting before any check runs.
        prefs.edit().putString("update_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/version").commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private AlertDialog checkAndWait() throws InterruptedException {
        new UpdateChecker().check(activity);
        // The dialog arrives later, so the loop waits up to 40 times 50 ms, idling the main looper
        // each time so work posted to it runs, and returns null if no dialog appeared by then.
        for (int i = 0; i < 40 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dialogWaitsForTheLaterCountThenComesBack() throws Exception {
        prefs.edit().putInt("ULC", 3).commit();
        assertNull(checkAndWait());

        prefs.edit().putInt("ULC", 6).commit();
        AlertDialog dialog = checkAndWait();
        assertNotNull(dialog);
        // The shown version is recorded in the app's own preferences, a different store from the
        // default ones that hold "ULC".
        assertEquals(1, AppPreferences.getPrefs(activity).getInt("ShowUpdateDlgVersion", -1));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("ULC", 0));
    }
}
