package com.jalralin.instashou.layout;

import com.jalralin.instashou.R;

/**
 * Built-in resources listed by index.
 */
public final class BuiltInAudioNames {

    /**
     * The built-in tracks: each is the asset "&lt;name&gt;.mp3" and is shown under that name. The
     * order matches AlbumArtHelper.thumbResIds.
     */
    public static final String[] names = new String[] {
            "A Little Trip", "Journey", "Go Easy", "Memory", "Battle Now", "This Is Life",
            "Silence Theme", "Happy Times", "Blue Ducks", "Down Home Rag", "Theme", "To The Space"
    };

    /**
     * The frame shapes, by the index of FrameFragment.frameIcons; index 0 means no frame.
     */
    public static final int[] maskShapeResIds = new int[] {
            0,
            R.drawable.frame_shape01_01, R.drawable.frame_shape01_02, R.drawable.frame_shape01_03,
            R.drawable.frame_shape01_04, R.drawable.frame_shape01_05, R.drawable.frame_shape01_06,
            R.drawable.frame_shape01_07, R.drawable.frame_shape01_08, R.drawable.frame_shape01_09,
            R.drawable.frame_shape01_10, R.drawable.frame_shape01_11, R.drawable.frame_shape01_12,
            R.drawable.frame_shape01_13, R.drawable.frame_shape01_14
    };

    private BuiltInAudioNames() {
    }
}
