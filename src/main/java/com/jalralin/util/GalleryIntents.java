package com.jalralin.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Intents for picking media and for opening the social pages.
 */
public final class GalleryIntents {

    private GalleryIntents() {
    }

    /**
     * A pick of one image or video; the Samsung variant goes to the Samsung gallery app.
     */
    public static Intent createPickIntent(Context context, String mime, boolean samsungGalaxyVariant) {
        Uri collection = mime != null && mime.startsWith("video")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(collection, mime);
        if (samsungGalaxyVariant) {
            intent.setPackage("com.sec.android.gallery3d");
        }
        return intent;
    }

    public static Intent createGooglePlusIntent(PackageManager pm, String url) {
        return createAppOrWebIntent(pm, "com.google.android.apps.plus", url);
    }

    public static Intent createInstagramIntent(PackageManager pm, String url) {
        return createAppOrWebIntent(pm, "com.instagram.android", url);
    }

    /**
     * Opens the url in the app when it is installed, otherwise in the browser.
     */
    private static Intent createAppOrWebIntent(PackageManager pm, String pkg, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            pm.getPackageInfo(pkg, 0);
            intent.setPackage(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: the browser takes it
        }
        return intent;
    }
}
