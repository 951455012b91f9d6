/*
 * Builds a small folder tree on the emulated external storage and opens FolderSelector at the
 * saved "savePath". It clicks through the list rows, checks the rows shown at each step, then
 * presses the button and checks the folder returned as the result. The list and button are found
 * by their position inside the activity's content view, so the test depends on that layout order.
 */
package com.jalralin.instashou.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.layout.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks real folders in the chooser and reads the folder it hands back in the "file" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderSelectorTest {

    private static List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // A fresh row view is built for each position and its R.id.text label is read, so the
            // result follows the adapter, not what is on screen.
            TextView row = (TextView) listView.getAdapter().getView(i, null, listView).findViewById(R.id.text);
            rows.add(row.getText().toString());
        }
        return rows;
    }

    private static void click(ListView listView, int position) {
        // No row view is passed, and the position also serves as the item id.
        listView.performItemClick(null, position, position);
    }

    @Test
    public void browsesFoldersAndReturnsTheOneShown() {
        File root = Environment.getExternalStorageDirectory();
        File pictures = new File(root, "Pictures");
        new File(pictures, "Trips").mkdirs();
        new File(root, "DCIM").mkdirs();
        new File(root, ".hidden").mkdirs();
        // commit stores the path before the activity is built, so the selector opens in Pictures.
        AppPreferences.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("savePath", pictures.getAbsolutePath()).commit();

        Activity activity = Robolectric.buildActivity(FolderSelector.class).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListView listView = (ListView) content.getChildAt(1);
        String parent = activity.getString(R.string.parent_directory);

        // Opens at the save path: back to the root, up to the parent, then its folders.
        assertEquals(List.of("Return to the root directory..", parent, "Trips"), rows(listView));
        click(listView, 2);
        assertEquals(List.of("Return to the root directory..", parent), rows(listView));
        click(listView, 0);
        // The root: no way up, hidden folders left out, names sorted.
        assertEquals(List.of("DCIM", "Pictures"), rows(listView));
        // From the root, row 1 is Pictures. In Pictures, row 2 is Trips. In Trips, which has no
        // folders, row 1 is the parent and leads back to Pictures.
        click(listView, 1);
        click(listView, 2);
        click(listView, 1);
        assertEquals(List.of("Return to the root directory..", parent, "Trips"), rows(listView));

        ((Button) content.getChildAt(2)).performClick();
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(pictures.getAbsolutePath(), result.getStringExtra("file"));
        assertEquals(true, activity.isFinishing());
    }
}
