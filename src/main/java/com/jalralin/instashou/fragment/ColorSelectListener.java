/*
 * Forwards a color picked on the color selector bar to the font style panel's StyleListener. It
 * does nothing while no listener is set.
 */
package com.jalralin.instashou.fragment;

import com.jalralin.instashou.widget.ColorSelectorBar;

final class ColorSelectListener implements ColorSelectorBar.ColorListener {
    final FontStylePanelFragment fragment;

    ColorSelectListener(FontStylePanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onColorSelected(int color) {
        if (fragment.listener != null) {
            fragment.listener.onColorChanged(color);
        }
    }
}
