package com.jalralin.instashou.listener;

import android.net.Uri;

/**
 * The single-select gallery's host: an item was picked, the "more" entry (the system picker) or
 * the back button was pressed.
 */
public interface GallerySelectListener {
    void onImageSelected(Uri uri);

    void selectFromGallery();

    void returnToMain();
}
