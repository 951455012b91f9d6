/*
 * Opens a Google+ or Instagram page through intents built by GalleryIntents. Any exception from
 * building or starting the intent, such as no activity to handle it, is printed and swallowed.
 */
package com.jalralin.util;

import android.content.Context;

public final class SocialIntents {
    public static void openGooglePlus(Context context) {
        try {
            context.startActivity(GalleryIntents.createGooglePlusIntent(context.getPackageManager(), "https://plus.google.com/"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openInstagram(Context context) {
        try {
            context.startActivity(GalleryIntents.createInstagramIntent(context.getPackageManager(), "http://instagram.com/"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
