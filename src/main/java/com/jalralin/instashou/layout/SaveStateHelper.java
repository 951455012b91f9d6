package com.jalralin.instashou.layout;

import android.content.Context;

/**
 * Clears what a previous video save left behind before the editor starts another.
 */
public final class SaveStateHelper {

    private SaveStateHelper() {
    }

    /** The result the video service stored for the last save. */
    public static void clearResult(Context context) {
        VideoServicePrefs.clearConvertResult(context);
    }

    /** The progress the last save reached. */
    public static void clearProgress(Context context) {
        VideoServiceOnlyPrefs.setLastProgress(context, -1);
    }
}
