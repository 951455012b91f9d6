package com.jalralin.instashou.layout;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

/**
 * State shared by the screens of the app's process.
 */
public final class AppState {

    /** Where the media being edited came from. */
    public enum FileSource {
        None,
        PhotoFromCamera,
        VideoFromCamera,
        PhotoFromGallery,
        VideoFromGallery
    }

    /** The MainActivity in front, finished by DummyActivity before it starts a new one. */
    public static Activity mainActivity;
    /** The next start of MainActivity from DummyActivity clears the task above it. */
    public static boolean clearTop;
    /** Set when an editor returns to MainActivity, which then reopens the last picker or camera. */
    public static boolean needReselect;
    public static boolean fromGallery;
    public static boolean emailShareStarted;
    /** Set by EncodeTask while it logs each decoded frame. */
    public static boolean decodeLogging;
    public static Object pendingShareData;
    /** Saved and restored with the editors' state under "orgFileSource". */
    public static FileSource orgFileSource;
    /** The last image load error, set on a loader thread and read on the UI thread. */
    public static final AtomicReference<Integer> latestIndex = new AtomicReference<Integer>();

    private AppState() {
    }
}
