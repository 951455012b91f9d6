/*
 * Lets the user walk the folder tree and pick a folder. onCreate builds a path label, a list and a
 * confirm button in code. It starts at the saved path, or at external storage when that path is
 * not a directory. showFolder refills the shared entries list and notifies the adapter. A list
 * click calls showFolder again with the row's path, and the button returns whichever folder is
 * shown at that moment.
 */
package com.jalralin.instashou.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.instashou.R;
import com.jalralin.instashou.adapter.FolderAdapter;
import com.jalralin.instashou.common.TextPair;
import com.jalralin.instashou.layout.AppPreferences;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Folder browser for the save path. It opens at the current save path and lists the folders in
 * it, with rows to go back to the storage root ("b1") and up to the parent ("backupParent"). The
 * confirm button returns the folder shown in the result's "file" extra.
 */
public class FolderSelector extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Rows for the adapter: primary is the label key and secondary is the absolute path that a
     * click navigates to.
     */
    private final List<TextPair> entries = new ArrayList<>();
    private File rootDir;
    private File currentDir;
    private TextView pathView;
    private FolderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The external storage directory is the root that the "b1" row leads back to.
        this.rootDir = Environment.getExternalStorageDirectory();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        this.pathView = new TextView(this);
        this.pathView.setPadding(padding, padding, padding, padding);
        root.addView(this.pathView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button confirmButton = new Button(this);
        confirmButton.setText(R.string.ok);
        confirmButton.setOnClickListener(this);
        root.addView(confirmButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        this.adapter = new FolderAdapter(this, this.entries);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);

        // A save path that is not an existing directory falls back to the root.
        File start = new File(AppPreferences.getSavePath(this));
        showFolder(start.isDirectory() ? start : this.rootDir);
    }

    private void showFolder(File dir) {
        this.currentDir = dir;
        this.pathView.setText(dir.getAbsolutePath());
        this.entries.clear();
        // At the root neither navigation row is added. Everywhere else, including outside the
        // root, the parent row keeps leading up until getParentFile returns null.
        if (!dir.equals(this.rootDir)) {
            this.entries.add(entry("b1", this.rootDir.getAbsolutePath()));
        }
        File parent = dir.getParentFile();
        if (parent != null && !dir.equals(this.rootDir)) {
            this.entries.add(entry("backupParent", parent.getAbsolutePath()));
        }
        File[] folders = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() && !file.isHidden();
            }
        });
        // listFiles returns null when the folder cannot be read; the list then holds only the
        // navigation rows.
        if (folders != null) {
            // Sorted by name ignoring case, so "apps" comes before "Music".
            Arrays.sort(folders, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File folder : folders) {
                this.entries.add(entry(folder.getName(), folder.getAbsolutePath()));
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    private static TextPair entry(String key, String path) {
        TextPair pair = new TextPair();
        pair.primary = key;
        pair.secondary = path;
        return pair;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File target = new File(this.entries.get(position).secondary);
        // Rechecked because a folder may have been removed since it was listed; clicks on such
        // rows are ignored.
        if (target.isDirectory()) {
            showFolder(target);
        }
    }

    @Override
    public void onClick(View view) {
        Intent result = new Intent();
        // onCreate sets currentDir before any click can happen, so the folder on screen is what is
        // returned.
        result.putExtra("file", this.currentDir.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }
}
