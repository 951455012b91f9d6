/*
 * Removes the custom background through the image editor. If the editor still has a background URI
 * afterwards, the preview is reloaded from it; otherwise the fragment returns to the select-photo
 * prompt.
 */
package com.jalralin.instashou.fragment;

import android.view.View;

import com.jalralin.util.AppUtils;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.ImageLoader;

final class DeleteListener implements View.OnClickListener {
    final BlurBackgroundFragment fragment;

    DeleteListener(BlurBackgroundFragment blurBackgroundFragment) {
        fragment = blurBackgroundFragment;
    }

    public final void onClick(View v) {
        fragment.clearCustomBlur();
        // Reads imageEditor directly, so this runs only where an image editor exists; state 0 and
        // a null URI make showCustomBg show the prompt next time.
        if (!fragment.imageEditor.hasBlurBgUri()) {
            fragment.showSelectPhotoView();
            ImageLoader.clear(fragment.previewImage);
            fragment.customBgState = 0;
            fragment.customUri = null;
        } else {
            ImageLoader.clear(fragment.previewImage);
            fragment.customUri = fragment.imageEditor.getBlurBgUri();
            ImageLoader.loadInto(AppUtils.getPathFromUri(fragment.activity, fragment.customUri),
                    fragment.previewImage);
        }
    }
}
