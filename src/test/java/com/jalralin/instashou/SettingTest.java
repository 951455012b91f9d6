/*
 * Robolectric tests that drive the settings screen one row at a time. Each test starts from the
 * SettingActivity built in setUp, with external storage mounted. It taps a row through the list's
 * own adapter view, idles the main looper, and then reads what followed: a dialog, a toast, a
 * stored preference or the next started activity. Rows are found by setting id rather than by list
 * position: position() maps an id to its row, tap() clicks that row, and shown() returns the child
 * view the ListView actually laid out. When a row finishes the screen, as the language choice and
 * the FAQ page do, the test builds a fresh SettingActivity before tapping the next row.
 */
package com.jalralin.instashou;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalralin.instashou.adapter.SettingAdapter;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.widget.FolderSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import static com.jalralin.instashou.ImageEditActivityTest.assertWhole;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J51-J58: the settings rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private Application app;
    /**
     * Reassigned whenever a row finishes the screen, so the helpers below read the screen now in
     * use.
     */
    private SettingActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mounted by default so the save-folder row opens its chooser; the folder test unmounts it
        // first to see the refusal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Runs pending main-looper work first, so anything the click posted has run, then takes the
     * next activity start the application recorded, or null when none is left.
     */
    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The list position of the row with this setting id. */
    private int position(int settingId) {
        SettingAdapter adapter = (SettingAdapter) activity.settingListView.getAdapter();
        // Linear scan over every row; an id that no row carries fails the test instead of giving a
        // position.
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getSettingId(position) == settingId) {
                return position;
            }
        }
        throw new AssertionError("no row " + settingId);
    }

    /** Taps the row with this setting id, through the row view the list shows. */
    private View tap(int settingId) {
        ListView list = activity.settingListView;
        int position = position(settingId);
        // The row view is built by the adapter rather than taken from the list's children, so it
        // exists even if the list has not laid the row out; performItemClick passes it to the
        // list's item listener with the position also used as the id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    /** The row with this setting id as the list shows it. */
    private View shown(int settingId) {
        // Children are indexed from the first visible row, so the list position is shifted by
        // getFirstVisiblePosition; a row that is off screen gives null.
        return activity.settingListView.getChildAt(position(settingId) - activity.settingListView.getFirstVisiblePosition());
    }

    @Test
    public void languageCodecAndTagsAreStored() {
        // Row 1 is the language row: item 2 of its dialog is stored as language 2 and applied as
        // Bulgarian, then the screen finishes and restarts itself.
        tap(1);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(languages).clickOnItem(2);
        assertEquals(2, AppPreferences.getLanguage(app));
        assertEquals("bg", app.getResources().getConfiguration().locale.getLanguage());
        assertTrue(activity.isFinishing());
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
        // Puts the process default locale back to English before the restarted screen is built.
        Locale.setDefault(Locale.ENGLISH);

        // Stands for the restart the intent above asks for, since started activities are only
        // recorded, not launched.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(4);
        AlertDialog codec = ShadowAlertDialog.getLatestAlertDialog();
        RadioGroup group = codec.findViewById(R.id.codec_radiogroup);
        // The codec dialog opens with the first button checked; choosing the second and pressing
        // OK stores codec 1, so the buttons map to zero-based values.
        assertEquals(R.id.btn_codec_1, group.getCheckedRadioButtonId());
        group.check(R.id.btn_codec_2);
        codec.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppPreferences.getVideoCodec(app));

        // A finger on the hashtag row, then on its switch: each turns hashtags over, and the switch
        // shows it (the list's click waits out the pressed state).
        for (int knob = 0; knob < 2; knob++) {
            // Read fresh on each pass: with tags first true, pass 0 expects false, and pass 1
            // reads false and expects true again.
            boolean tags = AppPreferences.isTurnOnTags(app);
            // Pass 0 touches the row itself and pass 1 its switch; shown() is called each time so
            // the view tapped is the one the list shows now.
            ImageEditActivityTest.tap(knob == 0 ? shown(2) : shown(2).findViewById(R.id.list_item_switch));
            // The tap alone leaves the click pending; 200 ms of main-looper time lets it run
            // before the preference is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(!tags, AppPreferences.isTurnOnTags(app));
            // The switch is read from the row as displayed after the change, not from the view
            // that was tapped.
            assertEquals(!tags, ((Checkable) shown(2).findViewById(R.id.list_item_switch)).isChecked());
        }
    }

    @Test
    public void theSaveFolderIsPickedOnlyOnAMountedCard() {
        // With the card removed, the save-folder row shows only the not-mounted toast and starts
        // nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(3);
        assertEquals(app.getString(R.string.sd_card_not_mounted_hint), ShadowToast.getTextOfLatestToast());
        assertNull(next());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Created under the shadowed external storage root so the chooser can list it by name.
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        folder.mkdirs();
        tap(3);
        Intent picker = next();
        assertEquals(FolderSelector.class.getName(), picker.getComponent().getClassName());
        // the chooser: back to the root, the folder by its name, then OK
        FolderSelector chooser = Robolectric.buildActivity(FolderSelector.class, picker).setup().get();
        // The chooser's views are reached by child index under its content root: the second child
        // is the folder list and the third is the OK button.
        ViewGroup content = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        ListView folders = (ListView) content.getChildAt(1);
        folders.performItemClick(null, 0, 0);
        // Starts at -1 because the index is raised before each getView call, so the first row read
        // is 0.
        int row = -1;
        TextView name;
        do {
            name = (TextView) folders.getAdapter().getView(++row, null, folders);
        } while (!name.getText().toString().equals("Pictures"));
        // the name reads on the chooser's window (a contrast of 4.5:1 at least)
        double text = Color.luminance(name.getCurrentTextColor()) + 0.05;
        // The contrast ratio adds 0.05 to each luminance and divides the larger by the smaller;
        // black text on a white window gives 1.05 / 0.05 = 21. The cast expects the window
        // background to be a plain ColorDrawable.
        double window = Color.luminance(((ColorDrawable) chooser.getWindow().getDecorView().getBackground()).getColor()) + 0.05;
        assertTrue(Math.max(text, window) / Math.min(text, window) >= 4.5);
        folders.performItemClick(name, row, row);
        content.getChildAt(2).performClick();
        // The chooser runs apart from the settings screen, so its result code and intent are
        // handed back by hand as the reply to the picker intent.
        shadowOf(activity).receiveResult(picker, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(folder.getAbsolutePath(), AppPreferences.getSavePath(app));
        // Besides the path, the pick sets the IsSavePathChanged flag in the app preferences.
        assertTrue(AppPreferences.getPrefs(app).getBoolean("IsSavePathChanged", false));
    }

    @Test
    public void pagesMailAndDialogs() {
        // Row 5 starts the web page activity with content FAQ and finishes the settings screen.
        tap(5);
        Intent page = next();
        assertEquals("FAQ", page.getStringExtra("content"));
        assertTrue(activity.isFinishing());
        SettingWebViewActivity web = Robolectric.buildActivity(SettingWebViewActivity.class, page).setup().get();
        // The web page activity turns the content extra into the page it loads in its WebView.
        assertEquals("http://content.example/page.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(7);
        // Share, translate and mail rows start a chooser; the send intent itself rides inside it
        // as EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/html", share.getType());
        assertEquals(app.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));

        tap(9);
        Intent translate = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("translate@mail.example", translate.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The translation mail text ends with the default locale written as language_COUNTRY, such
        // as en_US.
        assertTrue(translate.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()));

        // Feedback (6) asks for a mail, Rate (8) opens the rate prompt
        tap(6);
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.setting_feedback_title), shadowOf(feedback).getTitle().toString());
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.setting_feedback_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Read before the tap, so the check is one increment whatever earlier prompts left in the
        // count.
        int prompts = AppPreferences.getRatePromptCount(app);
        tap(8);
        assertEquals(prompts + 1, AppPreferences.getRatePromptCount(app));
        // Unlike the page rows, the rate row leaves the settings screen open.
        assertFalse(activity.isFinishing());
        // Rate: the five-star prompt at its width, with its texts whole
        ShadowDialog.getLatestDialog().findViewById(R.id.give5rate_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(prompt.getWidth() >= app.getResources().getDimensionPixelSize(R.dimen.dialog_width));
        assertWhole(prompt);
    }
}
