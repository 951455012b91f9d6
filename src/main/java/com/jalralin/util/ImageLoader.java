package com.jalralin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Small view helpers: visibility, enabled state, text alignment buttons and image files.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setEnabledState(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Selects the button of the alignment in a list ordered middle, left, right. The container is
     * shown and hidden by the text panel.
     */
    public static void setAlignmentSelected(List<View> views, Layout.Alignment alignment, View container) {
        int index = 0;
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            index = 1;
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            index = 2;
        }
        AppUtils.setSelectedView(views, views.get(index));
    }

    public static void clear(ImageView view) {
        if (view != null) {
            view.setImageDrawable(null);
        }
    }

    /**
     * Decodes the file at about the view's size (whole when the view is not laid out yet).
     */
    public static void loadInto(String path, ImageView view) {
        if (path == null || view == null) {
            clear(view);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (view.getWidth() > 0 && view.getHeight() > 0 && options.outWidth > 0) {
            options.inSampleSize = BitmapUtils.calculateInSampleSize(view.getWidth(), view.getHeight(),
                    options.outWidth, options.outHeight);
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            DebugLog.log("ImageLoader", "loadInto OOM " + path);
        }
        view.setImageBitmap(bitmap);
    }
}
