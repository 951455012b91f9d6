/*
 * Mirrors the text input into the canvas and the text configuration, and handles the placeholder
 * shown when a text item is first selected. While wasItemSelected is set, the field holds the
 * placeholder. Typing past it keeps only the new characters, restores the saved text color and
 * un-dims the fragment, and deleting into it clears the field. Once the flag is cleared, every
 * edit is copied to textConfig and canvasView, and the fragment is dimmed only while the field is
 * empty.
 */
package com.jalralin.instashou;

import android.text.Editable;
import android.text.TextWatcher;

import com.jalralin.instashou.common.TextItem;
import com.jalralin.instashou.fragment.TextEditFragment;
import com.jalralin.instashou.layout.AppPreferences;
import com.jalralin.instashou.layout.EditItemManager;

final class EditTextWatcher implements TextWatcher {
    final AbstractEditActivity activity;

    EditTextWatcher(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Edits do nothing until canvasView exists.
        if (this.activity.canvasView != null) {
            TextEditFragment textEditFragment = (TextEditFragment) this.activity.getFragmentByTag("TextFragment");
            String text = editable.toString();
            String defaultText = TextItem.getPlaceholderText(this.activity);
            TextItem selectedItem = EditItemManager.getInstance().getCurrentTextItem();
            // While the default text is shown, typed characters replace it
            if (this.activity.wasItemSelected) {
                if (text.length() > defaultText.length()) {
                    if (selectedItem != null) {
                        // Typed text replaces the placeholder, which loses its highlight.
                        selectedItem.setTextSelected(false);
                    }
                    this.activity.wasItemSelected = false;
                    // Only the characters after the placeholder are kept; for example, with a
                    // 9-character placeholder and 10 characters in the field, the substring from
                    // index 9 (the one typed character) becomes the field text, and the cursor
                    // moves to its end.
                    String substring = text.substring(defaultText.length());
                    this.activity.inputEditText.setText(substring);
                    this.activity.inputEditText.setSelection(substring.length());
                    // The color stored under KEY_TEXT_COLOR, or -1 when none is stored, goes to
                    // both the canvas and textConfig, so they agree.
                    int textColor = AppPreferences.getPrefs(this.activity).getInt("KEY_TEXT_COLOR", -1);
                    this.activity.canvasView.onColorChanged(textColor);
                    this.activity.textConfig.setColor(textColor);
                    if (textEditFragment != null) {
                        textEditFragment.setDimmed(false);
                    }
                } else {
                    // An equal length means the placeholder is untouched. A shorter length means a
                    // character was deleted, so the whole placeholder is cleared instead of
                    // leaving part of it.
                    if (text.length() < defaultText.length()) {
                        this.activity.wasItemSelected = false;
                        this.activity.inputEditText.setText("");
                        if (selectedItem != null) {
                            selectedItem.setTextSelected(false);
                        }
                    }
                    if (textEditFragment != null) {
                        textEditFragment.setDimmed(true);
                    }
                }
            } else {
                if (textEditFragment != null) {
                    // Outside the placeholder state, the fragment is dimmed only for an empty
                    // field.
                    textEditFragment.setDimmed(text.length() == 0);
                }
                this.activity.textConfig.setText(text);
                this.activity.canvasView.setText(text);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
