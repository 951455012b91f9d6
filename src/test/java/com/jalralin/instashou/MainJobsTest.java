/*
 * Robolectric tests that drive the app's screens and services end to end: reopening the newest
 * photo from the main screen, the remove-ads purchase, promoted apps in the banner, Settings and
 * the selfie offer, and crash and log reports. Each test starts with mounted external storage and
 * a local LogServer whose base URL is stored in the app preferences, so every report goes there.
 * Purchase and ad singletons are cleared before and after each test. Helpers idle the main looper
 * and then read the next activity or service that was started. firstStartWithPromotions and
 * servedApp are public static for use by other tests.
 */
package com.jalralin.instashou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.cc.promote.PromoteResources;
import com.cc.promote.TextAdManager;
import com.jalralin.billing.PurchaseManager;
import com.jalralin.instashou.adapter.SettingAdapter;
import com.jalralin.instashou.common.VideoEditor;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.AppState;
import com.jalralin.instashou.service.LogService;
import com.jalralin.instashou.service.VideoProcessService;
import com.jalralin.util.AppUtils;
import com.jalralin.util.CrashReporter;

import logserver.LogServer;
import phone.StartedServices;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8, J9, J60-J62: recent media, remove ads, the promoted apps and the diagnostics, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    private Application app;
    /**
     * The log server that reports are posted to. Tests may replace it, and tearDown stops
     * whichever one is current at the end.
     */
    private LogServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server is created before its URL is written, because the URL comes from the running
        // server.
        server = new LogServer(0, Files.createTempDirectory("logs").toFile());
        AppPreferences.getPrefs(app).edit().putString(CrashReporter.KEY_LOG_SERVER_URL, server.getBaseUrl()).commit();
        resetSingletons();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetSingletons();
    }

    /**
     * PurchaseManager.instance is private, so reflection is used to null it, while
     * TextAdManager.instance is assigned directly. The purchase test calls this a second time
     * after registering its billing service, so the earlier activity's manager is not reused.
     */
    private static void resetSingletons() throws Exception {
        java.lang.reflect.Field instance = PurchaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TextAdManager.instance = null;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The limit is 20 seconds of wall-clock time. Between checks the main looper is idled and
        // the thread sleeps 10 ms, so work from background threads can post its results.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Intent next() {
        // Posted starts only reach the shadow after idling. The method returns null when nothing
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void write(File file, String text) throws Exception {
        // The parent directory is created first, because the cache, files and log directories may
        // not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** The device's media store: the newest photo and video rows it is given. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * A null path means the matching query returns an empty cursor.
         */
        String photo;
        String video;
        long photoTime;
        long videoTime;
        /**
         * The test thread reads this while queries may arrive from loader threads. That is why it
         * is volatile and query is synchronized.
         */
        volatile int queries;

        @Override public boolean onCreate() { return true; }
        /**
         * The caller's projection is used as the columns, and the row is always path then time, so
         * the projection is taken to have exactly those two columns. Any URI other than the
         * external images URI is answered with the video fields. For example, with only photo set,
         * the image query gets one row and the video query gets none.
         */
        @Override public synchronized Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            queries++;
            MatrixCursor cursor = new MatrixCursor(p);
            boolean images = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            String path = images ? photo : video;
            if (path != null) {
                cursor.addRow(new Object[]{path, images ? photoTime : videoTime});
            }
            return cursor;
        }
        /**
         * Writes are not supported: they return null or zero and change nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void recentPhotoReopensInThePhotoEditor() throws Exception {
        // Registered under the media store authority, so the activity's media queries reach this
        // provider.
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // the newest "photo" is no image: no thumbnail, and the recent item opens nothing
        File broken = new File(app.getFilesDir(), "broken.jpg");
        write(broken, "not a jpeg");
        store.photo = broken.getPath();
        store.photoTime = 200;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At least two queries must run before the recent item is read. The sleep and second idle
        // let the results posted back be handled.
        idleUntil(() -> store.queries >= 2);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 is the recent-media item. With an unreadable photo the click starts no
        // activity and the screen stays open.
        activity.onContentItemClick(2, StartTest.itemView(activity, 2));
        assertNull(next());
        assertFalse(activity.isFinishing());

        // a real photo, newer than the newest video: the photo editor opens on it
        String photo = Uri.parse(ImageEditActivityTest.photo("recent.jpg")).getPath();
        store.photo = photo;
        store.video = new File(app.getFilesDir(), "older.mp4").getPath();
        // The video time of 100 is older than the photo's 200, so the photo is the one expected to
        // reopen.
        store.videoTime = 100;
        // A new activity queries the store again and picks up the changed fields.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.recentMedia.getPath() != null);
        main.onContentItemClick(2, StartTest.itemView(main, 2));
        Intent editor = next();
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        // Both extras carry the file URI string of the photo: filePath on its own and selectPaths
        // as a one-element list.
        assertEquals(Uri.fromFile(new File(photo)).toString(), editor.getStringExtra("filePath"));
        assertEquals(Arrays.asList(Uri.fromFile(new File(photo)).toString()), editor.getStringArrayListExtra("selectPaths"));
        assertEquals(AppState.FileSource.None, AppState.orgFileSource);
        // After handing over to the editor, the main screen finishes, unlike in the broken-photo
        // case above.
        assertTrue(main.isFinishing());
    }

    @Test
    public void removeAdsOffersThePurchaseAndHidesOnceBought() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View removeAds = activity.findViewById(R.id.removeads_btn);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.remove_ads), shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // no store here: nothing to buy, and the button stays
        assertEquals(app.getString(R.string.purchase_not_available), ShadowToast.getTextOfLatestToast());
        // No billing service is bound, so no purchase page is launched.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        // only this test hands in a store, which sells the item through its purchase page
        resetSingletons();
        // asked records each SKU requested. owned is what getPurchases reports as bought; it is
        // copied on each call, so later additions show up.
        List<String> asked = new ArrayList<>();
        List<String> owned = new ArrayList<>();
        // Binding to this component returns the stub below as the billing service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "BillingService"),
                new IInAppBillingService.Stub() {
                    @Override
                    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                        // Response code 0 plus the owned list. The list is empty at first, so the
                        // button stays visible.
                        Bundle answer = new Bundle();
                        answer.putInt("RESPONSE_CODE", 0);
                        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
                        return answer;
                    }

                    @Override
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        asked.add(sku);
                        Bundle answer = new Bundle();
                        answer.putInt("RESPONSE_CODE", 0);
                        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0,
                                new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE));
                        return answer;
                    }
                });
        MainActivity shop = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shop.findViewById(R.id.removeads_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest page = shadowOf(shop).getLastIntentSenderRequest();
        assertEquals(Arrays.asList(PurchaseManager.SKU_REMOVE_ADS), asked);
        // the store's page sold it and answers
        owned.addAll(asked);
        // The result must use the request code of the recorded purchase page, or the activity
        // would not match it to the purchase.
        shadowOf(shop).callOnActivityResult(page.requestCode, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, shop.findViewById(R.id.removeads_btn).getVisibility());
        assertFalse(shop.isFinishing());
    }

    /**
     * The first start with the log server stand-in serving the promotion list it ships with
     * (stubs/logserver): the launcher starts the download, which stores the lists and icons for
     * the next start. The caller stops the server.
     */
    public static LogServer firstStartWithPromotions(Application app) throws Exception {
        // Relative to the working directory. The tree is copied into a temporary directory,
        // keeping relative paths, and the server serves the copy.
        Path data = Paths.get("stubs/logserver");
        Path dir = Files.createTempDirectory("promote");
        try (Stream<Path> files = Files.walk(data)) {
            // Casting the method reference to Iterable lets the stream be walked with for-each.
            // The try-with-resources closes the walk.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Files.createDirectories(dir.resolve(data.relativize(file)).getParent());
                Files.copy(file, dir.resolve(data.relativize(file)));
            }
        }
        LogServer promotions = new LogServer(0, dir.toFile());
        // The URL is stored before the launcher runs, so the download goes to this server.
        AppPreferences.getPrefs(app).edit().putString(CrashReporter.KEY_LOG_SERVER_URL, promotions.getBaseUrl()).commit();
        Robolectric.buildActivity(DummyActivity.class).setup();
        // Activities started by this first launch are discarded, so next() later sees only the
        // second launch's start.
        shadowOf(app).clearNextStartedActivities();
        StartedServices.run(app);
        // Still running. The caller must stop it, as promotedAppsOpenTheirStorePages does by
        // assigning it to the field that tearDown stops.
        return promotions;
    }

    /** The served app of a promotion list whose key holds the text shown. */
    public static JSONObject servedApp(String list, String key, CharSequence shown) throws Exception {
        // Reads the JSON from the source tree, not from the served copy; the two hold the same
        // files.
        JSONArray apps = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/logserver/promote.json")), "UTF-8"))
                .getJSONArray(list);
        for (int i = 0; i < apps.length(); i++) {
            // contentEquals compares a String with any CharSequence. The first app whose key
            // matches is returned.
            if (apps.getJSONObject(i).getString(key).contentEquals(shown)) {
                return apps.getJSONObject(i);
            }
        }
        throw new AssertionError(shown + " is not served in " + list);
    }

    @Test
    public void promotedAppsOpenTheirStorePages() throws Exception {
        // The default server is stopped first, because the field is then replaced.
        server.stop();
        server = firstStartWithPromotions(app);
        // the next start shows a served app's banner, with its icon, at the bottom of the main screen
        Robolectric.buildActivity(DummyActivity.class).setup();
        // The second launch starts MainActivity with the intent the launcher sent, taken from
        // next().
        MainActivity start = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        View banner = ((ViewGroup) start.findViewById(R.id.ad_layout)).getChildAt(0);
        ImageView icon = banner.findViewById(PromoteResources.IdRes.bannerIcon);
        // The icon is filled in asynchronously, so the test waits for a drawable.
        idleUntil(() -> icon.getDrawable() != null);
        JSONObject bannerApp = servedApp("banner", "app_name",
                ((TextView) banner.findViewById(PromoteResources.IdRes.bannerTitle)).getText());
        banner.performClick();
        // The store link is built from the served app's package field.
        assertEquals("market://details?id=" + bannerApp.getString("package"), next().getDataString());

        // Settings shows a served app's row, which opens that app's store page
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Setting id 16 is the promoted-app row. Its title must match an ad_name in the text_ad
        // list, and tapping it opens the Play Store on that app's marketurl.
        JSONObject textApp = servedApp("text_ad", "ad_name", setting(settings, 16, true));
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(textApp.getString("marketurl"), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // an app already clicked is not offered again
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // No tap this time. null means the list now has no promoted row.
        CharSequence offered = setting(settings, 16, false);
        assertTrue(offered == null || !textApp.getString("ad_name").contentEquals(offered));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View shotAd = main.findViewById(R.id.shot_ad_btn);
        assertEquals(View.VISIBLE, shotAd.getVisibility());
        shotAd.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ShotAppAdFragment");
        assertTrue(dialog.getDialog().isShowing());
        // The click alone stores SelfieAdClicked and hides the button, before either dialog button
        // is pressed.
        assertTrue(AppPreferences.getPrefs(app).getBoolean("SelfieAdClicked", false));
        assertEquals(View.GONE, shotAd.getVisibility());
        dialog.getDialog().findViewById(R.id.yes_btn).performClick();
        Intent selfie = next();
        assertEquals(Intent.ACTION_VIEW, selfie.getAction());
        // The Yes link carries a referrer parameter after the package id.
        assertTrue(selfie.getDataString().startsWith("market://details?id=") && selfie.getDataString().contains("&referrer="));
        dialog.getDialog().findViewById(R.id.no_btn).performClick();
        // Idling lets the fragment removal that follows No complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ShotAppAdFragment"));
        // hidden for good once clicked
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.shot_ad_btn).getVisibility());
    }

    /** The title of a setting's row, tapped when asked; null when the list has no such row. */
    private static CharSequence setting(SettingActivity activity, int settingId, boolean tap) {
        // The row is found by setting id, not by position, because which rows are shown depends on
        // what is served and clicked.
        ListView list = activity.settingListView;
        SettingAdapter adapter = (SettingAdapter) list.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getSettingId(position) == settingId) {
                // A fresh row view is built with no view to reuse. When tap is true,
                // performItemClick passes the position as both position and id.
                View row = adapter.getView(position, null, list);
                if (tap) {
                    list.performItemClick(row, position, position);
                }
                return ((TextView) row.findViewById(R.id.item_title)).getText();
            }
        }
        return null;
    }

    private Intent nextLogService() {
        // Drains the queue of started services, discarding those that are not LogService. Each
        // call therefore sees only services started since the previous call.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && LogService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the log service on the intent as Android would, until it stops itself. */
    private static void runLogService(Intent intent) throws InterruptedException {
        // create, then onStartCommand with flags 0 and start id 1. The test then waits until the
        // service stops itself.
        ServiceController<LogService> controller = Robolectric.buildService(LogService.class, intent).create().startCommand(0, 1);
        idleUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
    }

    private static String body(LogServer.Post post) throws Exception {
        // Post bodies are URL-encoded forms, so they are decoded to search for key=value pairs.
        return URLDecoder.decode(new String(post.body, "UTF-8"), "UTF-8");
    }

    @Test
    public void nativeCrashLogIsKeptOfflineAndSentAtTheNextStart() throws Exception {
        // the log server can't be reached while the crash is handled
        LogServer down = new LogServer(0, Files.createTempDirectory("down").toFile());
        // Stopped at once, so its URL points at a server that can no longer be reached.
        down.stop();
        AppPreferences.getPrefs(app).edit().putString(CrashReporter.KEY_LOG_SERVER_URL, down.getBaseUrl()).commit();
        File dump = new File(AppUtils.getCrashDir(app), "engine.dmp");
        write(dump, "minidump");
        // The default uncaught-exception handler is restored in finally, so nothing the crash path
        // installs outlives this test.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // the video service's converter crashes: its native handler calls back with the dump
            VideoProcessService service = Robolectric.buildService(VideoProcessService.class).create().get();
            // Binding to VideoProcessService returns this service's own binder.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, VideoProcessService.class), service.onBind(new Intent()));
            VideoEditor editor = new VideoEditor();
            editor.setContext(service);
            editor.crashCallback(dump.getPath());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
        // the result page, opened from the service's notification, hands the crash on when it resumes
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The crash is expected to post a notification. Sending its content intent opens the
        // result page.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        Intent tapped = next();
        assertEquals(VideoResultActivity.class.getName(), tapped.getComponent().getClassName());
        // setup runs onResume, which is where the crash is handed to the log service.
        Robolectric.buildActivity(VideoResultActivity.class, tapped).setup();
        Intent first = nextLogService();
        String logFile = first.getStringExtra("logFilePath");
        assertTrue(first.getBooleanExtra("isNativeCrash", false));
        // The dump file is gone by now. The crash is kept in the file named by logFilePath.
        assertFalse(dump.exists());
        // Run while the server is down: the log file must still exist afterwards, so it can be
        // sent later.
        runLogService(first);
        assertTrue(new File(logFile).exists());

        // the next start sends it, once
        AppPreferences.getPrefs(app).edit().putString(CrashReporter.KEY_LOG_SERVER_URL, server.getBaseUrl()).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent again = nextLogService();
        assertEquals(logFile, again.getStringExtra("logFilePath"));
        // The stored path under Crash_Log_File is cleared once the resend starts, so the log is
        // sent once.
        assertNull(AppPreferences.getPrefs(app).getString("Crash_Log_File", null));
        runLogService(again);
        List<LogServer.Post> posts = server.getPosts();
        assertEquals(1, posts.size());
        String report = body(posts.get(0));
        assertTrue(report.contains("kind=NativeCrash"));
        assertTrue(report.contains("attachmentName=.log.zip"));
        // The log file is deleted after a successful post.
        assertFalse(new File(logFile).exists());
    }

    @Test
    public void logsAreUploadedWhenCollectedAndAnOpenFailureIsMailed() throws Exception {
        write(new File(AppUtils.getLogDir(app), "earlier.log"), "a line of the log");
        Robolectric.buildActivity(MainActivity.class).setup();
        // With log collection off, an existing log starts no log service.
        assertNull(nextLogService());

        AppPreferences.setLogCollection(app, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent logs = nextLogService();
        // An empty logFilePath marks a feedback upload of the collected logs rather than a crash
        // file.
        assertEquals("", logs.getStringExtra("logFilePath"));
        runLogService(logs);
        String report = body(server.getPosts().get(0));
        assertTrue(report.contains("kind=Feedback"));
        assertTrue(report.contains("attachmentName=log.zip"));

        // a photo that can't be opened: the error dialog's Report mails the report
        File broken = new File(app.getCacheDir(), "broken.jpg");
        write(broken, "not a jpeg");
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class,
                ImageEditActivityTest.editIntent(Uri.fromFile(broken).toString())).setup().get();
        // The dialog only appears after the image has failed to load, so the test waits for the
        // field.
        idleUntil(() -> editor.reportDialog != null);
        editor.reportDialog.findViewById(R.id.btn_yes).performClick();
        assertFalse(editor.reportDialog.isShowing());
        // The started intent wraps the mail intent in EXTRA_INTENT.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(app.getString(R.string.open_image_failed_hint)) && text.contains("Error code"));
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
