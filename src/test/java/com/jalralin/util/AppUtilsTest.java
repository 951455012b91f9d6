/*
 * Checks AppUtils under Robolectric. getMediaType sorts a Uri into 0 (photo), 1 (video) or -1 by
 * its file extension, and a photos-provider content Uri is unwrapped to the media Uri it embeds
 * unless it is a cloud one.
 */
package com.jalralin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void mediaTypeFromTheFileExtension() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(0, AppUtils.getMediaType(ctx, Uri.parse("file:///sdcard/DCIM/a.JPG")));
        assertEquals(1, AppUtils.getMediaType(ctx, Uri.parse("file:///sdcard/DCIM/b.mp4")));
        assertEquals(-1, AppUtils.getMediaType(ctx, Uri.parse("file:///sdcard/notes.txt")));
        // A name that is only mp4, with no dot, is not a video; upper-case .JPG still counts as a
        // photo, and null gives -1 instead of an exception.
        assertEquals(-1, AppUtils.getMediaType(ctx, Uri.parse("file:///sdcard/mp4")));
        assertEquals(-1, AppUtils.getMediaType(ctx, null));
    }

    @Test
    public void photosProviderUriGivesItsEmbeddedMediaUri() {
        String local = "content://com.google.android.apps.photos.contentprovider/-1/1/"
                + "content%3A%2F%2Fmedia%2Fexternal%2Fimages%2Fmedia%2F42/ORIGINAL/NONE/1";
        String cloud = "content://com.google.android.apps.photos.contentprovider/-1/1/"
                + "mediakey%3A%2Flocal%253A1/ORIGINAL/NONE/1";
        assertFalse(AppUtils.isCloudUri(Uri.parse(local)));
        assertEquals("content://media/external/images/media/42", AppUtils.getRealUri(local));
        assertTrue(AppUtils.isCloudUri(Uri.parse(cloud)));
        assertEquals(cloud, AppUtils.getRealUri(cloud));
    }
}
