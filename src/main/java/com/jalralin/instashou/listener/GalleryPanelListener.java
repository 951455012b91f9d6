package com.jalralin.instashou.listener;

/**
 * The gallery popup's entry for the system picker was pressed.
 */
public interface GalleryPanelListener {
    void onMoreClicked();
}
