/*
 * Robolectric tests check the photo result page's ad paths when no ad is available: the video-ad
 * card's play wait, and the save counter for interstitials kept in shared preferences. setUp
 * writes a 16x16 JPEG into the app's save folder and builds a start intent with its path, its MIME
 * type and an empty bundle, under the extra keys the result page reads. The first test restores a
 * page whose card was shown and waits in real time for a timer thread. The second test counts
 * saves across pages and through a pause and resume, then repeats with photo interstitials turned
 * off in a separate preferences file.
 */
package com.jalralin.instashou;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.jalralin.instashou.layout.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J50: the photo result page's video-ad card with no video ad ready, and its interstitial counters. */
@RunWith(RobolectricTestRunner.class)
public class ResultAdsTest {
    private Application app;
    /**
     * Shared by both tests, and reused for every page the second test builds.
     */
    private Intent start;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A real JPEG is written at the path the intent passes, so the page has an actual saved
        // file to show.
        File photo = new File(AppPreferences.getSavePath(app), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        start = new Intent(app, ResultPageActivity.class)
                .putExtra("media file path result", photo.getAbsolutePath())
                .putExtra("media file mime type", "image/jpeg")
                .putExtra("savedInstanceState", new Bundle());
    }

    @Test
    public void videoAdPlayWithNoAdWaits15SecondsThenTellsSo() throws Exception {
        // a page recreated after its video-ad card was shown keeps the card
        Bundle saved = new Bundle();
        saved.putBoolean("mIsVideoAdLayoutShown", true);
        // setup(saved) passes the bundle to the activity's restore, where the
        // "mIsVideoAdLayoutShown" key is read.
        ResultPageActivity page = Robolectric.buildActivity(ResultPageActivity.class, start).setup(saved).get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        View card = page.adPlaceholderView;
        // The page's ad fields are read directly. The card must be one of the page's ad views, not
        // a separate view.
        assertTrue(page.adViews.contains(card));
        View play = card.findViewById(R.id.video_ad_play_btn);
        View progress = card.findViewById(R.id.video_ad_progress_bar);
        // No tip is visible before play is pressed.
        assertEquals(View.GONE, card.findViewById(R.id.video_ads_tip).getVisibility());

        // Taken before the first click, so the elapsed time measured below is a lower bound on the
        // wait.
        long clicked = System.nanoTime();
        play.performClick();
        play.performClick(); // one wait at a time: the second click is ignored
        // While the wait runs, the progress bar replaces the play button.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        // the wait is a java.util.Timer on its own thread: Robolectric's clock does not move it
        looper.idleFor(Duration.ofSeconds(15));
        // The scheduler has moved 15 s, yet the bar is still up and no toast has been shown:
        // nothing ends until the real timer fires.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());

        // Polls in real time with a 30 s cap. Each pass idles the looper, so UI changes that the
        // timer thread posts to the main thread get to run.
        long end = System.currentTimeMillis() + 30000;
        while (play.getVisibility() != View.VISIBLE) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            looper.idle();
        }
        // 14,900,000,000 ns is 14.9 s, which allows 0.1 s less than the 15 s wait.
        assertTrue(System.nanoTime() - clicked >= 14_900_000_000L);
        assertEquals(View.GONE, progress.getVisibility());
        // Exactly one toast confirms that the ignored second click never started a second wait.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.no_video_ad_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachPageCountsOneSaveTowardsTheInterstitialWhichIsNeverReady() throws Exception {
        SharedPreferences prefs = AppPreferences.getPrefs(app);
        ActivityController<ResultPageActivity> first =
                Robolectric.buildActivity(ResultPageActivity.class, start).setup();
        // the first interstitial is due, but none is ready: the save is counted instead
        assertEquals(1, prefs.getInt("PhotoSaveTimesSinceLastInterstitial", 0));
        // The flag stays false because no interstitial was shown.
        assertFalse(prefs.getBoolean("isFirstPhotoInterstitialFinished", false));
        // A pause and resume of the same page does not count again: the count is one per page, not
        // one per resume.
        first.pause().resume();
        assertEquals(1, prefs.getInt("PhotoSaveTimesSinceLastInterstitial", 0));
        // A second page built from the same intent raises the count to 2.
        Robolectric.buildActivity(ResultPageActivity.class, start).setup();
        assertEquals(2, prefs.getInt("PhotoSaveTimesSinceLastInterstitial", 0));

        // photo interstitials off: the once-a-day interstitial after a share is tried instead
        app.getSharedPreferences("cloudsetting", Context.MODE_PRIVATE).edit()
                .putBoolean("photoInterstitialEnabled", false).commit();
        // The share count and the rated flag are set before the page is built, so the share path
        // runs with these values.
        AppPreferences.setSharedCount(app, 3);
        AppPreferences.setRated(app);
        ActivityController<ResultPageActivity> off =
                Robolectric.buildActivity(ResultPageActivity.class, start).setup();
        off.get().findViewById(R.id.share_with_whatsapp).performClick();
        off.pause();
        // A real gap of just over one second separates the pause after sharing from the resume.
        Thread.sleep(1100);
        off.resume();
        // With photo interstitials off, this page's save is not counted, so the total stays at 2.
        assertEquals(2, prefs.getInt("PhotoSaveTimesSinceLastInterstitial", 0));
        // No display time is stored because no interstitial was shown.
        assertFalse(prefs.contains("LastInterstitialAdDisplayTime"));
    }
}
