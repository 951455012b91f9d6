/*
 * Robolectric tests click the photo result page's buttons and check the intents they start: the
 * per-app shares, the chooser, email, the viewer, the tags dialog and its history, the follow-me
 * link, Back to the editor and Home. setUp writes a real JPEG into the save folder and builds the
 * page with a state bundle holding a marker, so the Back test can check that this same bundle is
 * handed on. click() clicks a view, idles the main looper and returns the next started intent, or
 * null if none. The tags test makes a package look installed through the shadow package manager,
 * then follows the dialog to the history list activity and feeds its result back to the page.
 */
package com.jalralin.instashou;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.instashou.layout.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J44-J48: the photo result page's share buttons, viewer, back, home and follow-me. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    private Application app;
    /**
     * Its file URI is the stream every share is expected to carry.
     */
    private File photo;
    private Bundle state;
    private ResultPageActivity page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photo = new File(AppPreferences.getSavePath(app), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        state = new Bundle();
        // A marker value, so the Back test can recognise the same bundle in the editor's intent.
        state.putString("marker", "edit-state");
        page = Robolectric.buildActivity(ResultPageActivity.class, new Intent(app, ResultPageActivity.class)
                .putExtra("media file path result", photo.getAbsolutePath())
                .putExtra("media file mime type", "image/jpeg")
                .putExtra("savedInstanceState", state)).setup().get();
    }

    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Reads only the next intent, so one click that starts two activities would leave the second
     * for the following read.
     */
    private Intent click(int id) {
        page.findViewById(id).performClick();
        return next();
    }

    @Test
    public void shareButtonsSendTheSavedFileToTheirApp() {
        Uri stream = Uri.fromFile(photo);
        // The ids and packages are paired by index, so both arrays must stay the same length and
        // in the same order.
        int[] ids = {R.id.share_with_whatsapp, R.id.share_with_facebook, R.id.share_with_messenger,
                R.id.share_witdh_twitter, R.id.share_with_youtube};
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.facebook.orca",
                "com.twitter.android", "com.google.android.youtube"};
        for (int i = 0; i < ids.length; i++) {
            Intent share = click(ids[i]);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(packages[i], share.getPackage());
            assertEquals("image/jpeg", share.getType());
            assertEquals(stream, share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // After the shares, the Home button is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.results_page_btn_home).getVisibility());

        // This button starts a chooser; the send intent it wraps is read from EXTRA_INTENT.
        Intent other = click(R.id.share_with_other).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(stream, other.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent email = click(R.id.share_with_email);
        assertEquals("text/html", email.getType());
        assertEquals(stream, email.getParcelableExtra(Intent.EXTRA_STREAM));
        // The preview also goes through a chooser, wrapping an ACTION_VIEW of the file with the
        // generic image type.
        Intent view = click(R.id.results_page_preview_layout).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(stream, view.getData());

        // Vine is not installed: nothing starts
        page.findViewById(R.id.share_with_vine).performClick();
        // A share to a package that is not installed starts nothing and does not throw.
        assertEquals(null, next());
        page.findViewById(R.id.shot_saved_btn).performClick();
        // startsWith allows the toast to add text after the save hint.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.save_success_hint)));
    }

    @Test
    public void instagramOffersTagsAndTheirHistoryWhenInstalled() throws Exception {
        // not installed: straight to the Instagram share
        Intent share = click(R.id.share_with_instagram);
        assertEquals("com.instagram.android", share.getPackage());

        // Registering a PackageInfo with this name makes the page treat the package as installed,
        // so the same button now opens the tags dialog.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(app.getPackageManager()).installPackage(instagram);
        // Typed tags are copied, kept in the history, and the photo goes to Instagram.
        page.findViewById(R.id.share_with_instagram).performClick();
        // Typing "#one #two" makes the count beside the field read 2.
        tagsField().append("#one #two");
        // the tags and their count read on the row's background: far from its grey
        ViewGroup row = (ViewGroup) tagsField().getParent();
        // The row's background is expected to be a plain ColorDrawable.
        int background = ((ColorDrawable) row.getBackground()).getColor();
        TextView count = (TextView) row.getChildAt(1);
        assertEquals("2", count.getText().toString());
        // The text must differ from the row's background by more than 80 of 255 grey levels.
        assertTrue(Math.abs(grey(count.getCurrentTextColor(), background) - grey(background, background)) > 80);
        assertTrue(Math.abs(grey(tagsField().getCurrentTextColor(), background) - grey(background, background)) > 80);
        // Copy-and-share puts the tags on the clipboard, and it also starts the share read below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tags_dlg_copyshare_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#one #two", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        share = next();
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals(Uri.fromFile(photo), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A later dialog's History lists them, and choosing them fills the dialog.
        page.findViewById(R.id.share_with_instagram).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tags_dlg_history_btn).performClick();
        Intent history = next();
        // The history list is built from the intent the dialog started, so it reads the same
        // extras.
        HistoryTagAcitivity list = Robolectric.buildActivity(HistoryTagAcitivity.class, history).setup().get();
        ListView rows = list.findViewById(R.id.history_tags_lv);
        // Row 0 holds the tags saved by the previous share; the click takes a real row view from
        // the adapter.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // The list's result code and intent are handed to the page by hand, which fills the dialog
        // that is still showing.
        shadowOf(page).receiveResult(history, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("#one #two", tagsField().getText().toString());
    }

    /** The grey (0-255) of a colour drawn over the background. */
    private static float grey(int color, int background) {
        // Blends each colour by alpha over the background, then averages the three channels. For
        // example, white at alpha 128 over black gives a of about 0.502, 0.502 × 765 ≈ 384, and
        // 384 / 3 ≈ 128.
        float a = Color.alpha(color) / 255f;
        return (a * (Color.red(color) + Color.green(color) + Color.blue(color))
                + (1 - a) * (Color.red(background) + Color.green(background) + Color.blue(background))) / 3;
    }

    /** The tag field of the tags dialog on show. */
    private static EditText tagsField() {
        // The tag field is taken as the first child of the tags layout in the most recent dialog.
        return (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.tags_layout)).getChildAt(0);
    }

    @Test
    public void backReEditsHomeGoesToMainAndFollowMeIsAskedOnce() {
        // With nothing stored yet, the preference reads true, so the panel is offered.
        assertTrue(AppPreferences.getPrefs(app).getBoolean("isShowFollowME", true));
        Intent instagram = click(R.id.follome_instagram_btn);
        assertEquals(Intent.ACTION_VIEW, instagram.getAction());
        assertTrue(instagram.getDataString().startsWith("http://instagram.com/"));
        // One click hides the panel and stores false, so it is asked only once.
        assertEquals(View.GONE, page.findViewById(R.id.followme_layout).getVisibility());
        assertFalse(AppPreferences.getPrefs(app).getBoolean("isShowFollowME", true));

        Intent edit = click(R.id.results_page_btn_back);
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is told the request comes from the result page and receives the very bundle
        // the page was started with.
        assertTrue(edit.getBooleanExtra("isFromResultPage", false));
        assertEquals("edit-state", edit.getBundleExtra("savedInstanceState").getString("marker"));
        assertTrue(page.isFinishing());

        // The first page has finished, so setUp runs again to build a fresh page. The preferences
        // are not reset, so the stored false carries over to the new page.
        setUpQuietly();
        Intent home = click(R.id.results_page_btn_home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home goes to the main screen with CLEAR_TOP set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // the follow-me panel stays hidden on the next page
        assertTrue(page.findViewById(R.id.followme_layout).getVisibility() != View.VISIBLE);
    }

    /**
     * Turns setUp's checked exception into an AssertionError, so the calling test need not declare
     * throws.
     */
    private void setUpQuietly() {
        try {
            setUp();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
