/*
 * Applies style changes from the text edit fragment to the activity. Each alignment, color and
 * font change is stored in textConfig and passed to canvasView. A font change also sets the input
 * field's typeface, loaded from the app assets by path.
 */
package com.jalralin.instashou;

import android.graphics.Typeface;
import android.text.Layout;

import com.jalralin.instashou.fragment.TextEditFragment;

final class TextStyleListener implements TextEditFragment.StyleListener {
    final AbstractEditActivity activity;

    TextStyleListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAlignmentChanged(Layout.Alignment alignment) {
        this.activity.textConfig.setAlignment(alignment);
        this.activity.canvasView.onAlignmentChanged(alignment);
    }

    @Override
    public final void onColorChanged(int color) {
        this.activity.textConfig.setColor(color);
        this.activity.canvasView.onColorChanged(color);
    }

    @Override
    public final void onFontChanged(String fontPath) {
        // When inputEditText is null the typeface step is skipped, but textConfig and canvasView
        // still get the font.
        if (this.activity.inputEditText != null) {
            this.activity.inputEditText.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), fontPath));
        }
        this.activity.textConfig.setFontName(fontPath);
        this.activity.canvasView.onFontChanged(fontPath);
    }
}
