/*
 * Keeps a live count of the whitespace-separated tags in an edit field and adds a "#" after a
 * typed space. bindText fills the field, moves the cursor to the end, shows the first count and
 * then attaches a TextWatcher. On each edit, onTextChanged records where the inserted text ends
 * and whether the text grew, and afterTextChanged reads that state to recount and perhaps add "#".
 * Counting and splitting both go through splitTags, which splits on runs of whitespace.
 */
package com.jalralin.instashou.widget;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class HashtagCounter {
    private EditText editText;
    private TextView countView;
    /**
     * Holds the split result of the text passed to the last bindText call, and is null before the
     * first call.
     */
    private List<String> tags = null;

    public HashtagCounter(EditText editText, TextView countView) {
        this.editText = editText;
        this.countView = countView;
    }

    /**
     * Each call registers one more watcher on the field, and the count is shown right away rather
     * than waiting for the first edit.
     */
    public final void bindText(String text) {
        this.tags = splitTags(text);
        this.editText.setText(text);
        this.editText.setSelection(getText().length());
        updateCount(countTags(getText()));
        this.editText.addTextChangedListener(new TextWatcher() {
            // -1 until the first change, so afterTextChanged does nothing until onTextChanged has
            // run.
            int lastInsertEnd = -1;
            boolean textAdded = false;

            public final void afterTextChanged(Editable editable) {
                int tagCount = countTags(editable.toString());
                updateCount(tagCount);
                // A typed space starts a new tag: turn a double space into "#", otherwise append "#".
                if ((editable.length() > 0) && (this.lastInsertEnd >= 0)
                        && (editable.charAt(this.lastInsertEnd) == ' ') && this.textAdded) {
                    // Example: "#cat" plus a space typed at index 4 (index 3 is 't') inserts "#"
                    // at 5, giving "#cat #". A second space typed at 5 after the existing space at
                    // 4 is itself replaced, so "#cat  " also becomes "#cat #". The inserted or
                    // replaced "#" re-enters the watcher, but it stops there because the character
                    // at the new lastInsertEnd is not a space or the edit did not grow the text.
                    if ((this.lastInsertEnd - 1 >= 0) && (editable.charAt(this.lastInsertEnd - 1) == ' '))
                        editable.replace(this.lastInsertEnd, this.lastInsertEnd + 1, "#");
                    else
                        editable.insert(this.lastInsertEnd + 1, "#");
                }
            }

            public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Index of the last inserted character, start + count - 1. For example,
                // one character typed at start 5 with before 0 gives 5.
                this.lastInsertEnd = (count + start - 1);
                new StringBuilder("s = ").append(s).append(",start = ").append(start).append(",before = ").append(before).append(",count = ").append(count);
                // Only a net insertion sets textAdded, so deleting or replacing text of equal
                // length never adds a "#".
                if (count > before) {
                    this.textAdded = true;
                    return;
                } else {
                    this.textAdded = false;
                }
            }
        });
    }

    private String getText() {
        return this.editText.getText().toString();
    }

    private void updateCount(int tagCount) {
        // At 30 or more tags the count is drawn with -65536; at 29 or fewer it is gray with alpha
        // 138.
        if (tagCount > 29) {
            this.countView.setTextColor(-65536);
        } else {
            this.countView.setTextColor(Color.argb(138, 83, 83, 83));
        }
        this.countView.setText(String.valueOf(tagCount));
    }

    public static int countTags(String text) {
        return splitTags(text).size();
    }

    private static List<String> splitTags(String text) {
        List<String> tagList = new ArrayList<>();
        // Trimming first keeps leading whitespace from making an empty first part. For example, "
        // #a  b " splits to "#a" and "b".
        String[] arrayOfString = text.trim().split("\\s+");
        if (arrayOfString != null) {
            int i = arrayOfString.length;
            int j = 0;

            // Each non-empty part counts as a tag whether or not it starts with "#", and "^#+"
            // collapses leading hashes, so "##cat" is stored as "#cat".
            while (j < i) {
                // Splitting blank text yields one empty part, which is not a tag.
                if (!arrayOfString[j].isEmpty())
                    tagList.add(arrayOfString[j].replaceAll("^#+", "#"));
                j += 1;
            }
        }

        return tagList;
    }
}
