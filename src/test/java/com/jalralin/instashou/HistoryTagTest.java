/*
 * Checks the tag history screen. It lists the stored recent tag strings and ignores a click past
 * the end of the list. A tap on an entry finishes it with RESULT_OK and that entry's text in
 * MSG_INTENT_SELECTED_HISTORY_TAG. The back button finishes it without that extra. The two entries
 * are stored through AppPreferences before the screen is built, so they are in the list when it is
 * set up.
 */
package com.jalralin.instashou;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.jalralin.instashou.layout.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J45: the tag history returns the chosen tags, or none on back. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTagTest {

    @Test
    public void aTappedEntryIsReturnedAndBackReturnsNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Tags copied for Instagram, the latest first.
        AppPreferences.addRecentTagsForMoreLikes(app, "#two #three");
        // Added second and listed latest first, so "#one" is at position 0 and "#two #three" is at
        // position 1.
        AppPreferences.addRecentTagsForMoreLikes(app, "#one");

        HistoryTagAcitivity history = Robolectric.buildActivity(HistoryTagAcitivity.class).setup().get();
        ListView list = history.findViewById(R.id.history_tags_lv);
        assertEquals(2, list.getAdapter().getCount());
        // a position past the list is ignored
        list.performItemClick(null, 5, 5);
        assertFalse(history.isFinishing());
        // A real row view for position 1 is passed, as the list would when a user taps that row.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(history.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        assertEquals("#two #three", shadowOf(history).getResultIntent().getStringExtra("MSG_INTENT_SELECTED_HISTORY_TAG"));

        // A new screen is built because the first one is already finishing.
        history = Robolectric.buildActivity(HistoryTagAcitivity.class).setup().get();
        history.findViewById(R.id.btn_back).performClick();
        assertTrue(history.isFinishing());
        // The result intent exists but carries no selected tag, so the caller gets nothing to
        // insert.
        assertNull(shadowOf(history).getResultIntent().getStringExtra("MSG_INTENT_SELECTED_HISTORY_TAG"));
    }
}
