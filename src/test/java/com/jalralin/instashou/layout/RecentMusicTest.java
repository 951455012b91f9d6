/*
 * Plays four scanned tracks in order, replays the second, then plays a built-in track, and checks
 * what AppPreferences reads back as recent music after BaseMusicAdapter.release with the same
 * context. The files are really created in the cache directory because an entry whose file is
 * missing is dropped on reading.
 */
package com.jalralin.instashou.layout;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalralin.instashou.adapter.BaseMusicAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentMusicTest {

    @Test
    public void recentTracksAreSavedAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<MediaItem> scanned = new ArrayList<MediaItem>();
        for (String name : new String[]{"a", "b", "c", "d"}) {
            File file = new File(context.getCacheDir(), name + ".mp3");
            file.createNewFile();
            MediaItem media = new MediaItem();
            media.setPath(file.getPath());
            media.setDisplayName(name + ".mp3");
            media.setArtist("artist " + name);
            media.setAlbumId(7);
            media.setType(2);
            scanned.add(media);
        }
        List<MusicItem> tracks = MusicItem.fromMediaItems(scanned);
        for (MusicItem track : tracks) {
            BaseMusicAdapter.setPlayingItem(track);
        }
        // Replaying b last makes it the first entry read back, ahead of c.
        BaseMusicAdapter.setPlayingItem(tracks.get(1));
        // A built-in track has no file path and is not kept as recent.
        BaseMusicAdapter.setPlayingItem(MusicItem.create("Journey", "Journey", "Bundled", "", "", 0));
        // The read-back below comes after release, with the same context.
        BaseMusicAdapter.release(context);

        // A recent track whose file is gone is left out when read back.
        new File(tracks.get(3).getFilePath()).delete();
        ArrayList<MusicItem> recent = AppPreferences.getRecentMusic(context);
        // Of a, b, c and d only two come back: d because its file was just deleted, and a is not
        // kept either.
        assertEquals(2, recent.size());
        assertEquals("b.mp3", recent.get(0).getName());
        assertEquals("c.mp3", recent.get(1).getName());
        assertEquals("artist c", recent.get(1).getArtist());
        // The scanned items were given type 2, yet the stored entry reads back with type 3, while
        // its artist and album id 7 come back as set.
        assertEquals(3, recent.get(1).getType());
        assertEquals(7, recent.get(1).getAlbumId());
    }
}
