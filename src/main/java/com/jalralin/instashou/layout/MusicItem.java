package com.jalralin.instashou.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the music lists. Type 0 is the "recent" header, 2 the "open from" header, 1 a built-in
 * track (played from the asset named by its audio source) and 3 a file on the device. The recent
 * tracks are stored serialized under "RecentMusic". A row is a MediaItem (its name the display
 * name, its file the path), so the recent tracks go among the scanned ones. A row equals only
 * itself: taking the recent rows out of a list leaves the same files' folder rows.
 */
public class MusicItem extends MediaItem {

    private static final long serialVersionUID = 1L;

    private String audioSource;
    private int resId;

    private MusicItem(int type) {
        setType(type);
    }

    public static MusicItem create(String name, String audioSource, String artist, String album, String filePath, int resId) {
        MusicItem item = new MusicItem(1);
        item.setDisplayName(name);
        item.audioSource = audioSource;
        item.setArtist(artist);
        item.setPath(filePath);
        item.resId = resId;
        return item;
    }

    public static MusicItem copyOf(MusicItem other) {
        MusicItem item = new MusicItem(other.getType());
        item.copyFrom(other);
        item.audioSource = other.audioSource;
        item.resId = other.resId;
        return item;
    }

    /**
     * A header row: 0 for "recent", 2 for "open from".
     */
    public static MusicItem createSpecialItem(int type) {
        return new MusicItem(type);
    }

    public static ArrayList<MusicItem> fromList(List<MusicItem> items) {
        ArrayList<MusicItem> list = new ArrayList<MusicItem>();
        for (MusicItem item : items) {
            list.add(copyOf(item));
        }
        return list;
    }

    public static List<MusicItem> fromMediaItems(List<MediaItem> mediaItems) {
        List<MusicItem> list = new ArrayList<MusicItem>();
        for (MediaItem media : mediaItems) {
            MusicItem item = new MusicItem(3);
            item.copyFrom(media);
            item.setType(3);
            list.add(item);
        }
        return list;
    }

    public final String getName() {
        return getDisplayName();
    }

    public final String getAudioSource() {
        return audioSource;
    }

    public final String getFilePath() {
        return getPath();
    }

    public final int getResId() {
        return resId;
    }

    @Override
    public boolean equals(Object o) {
        return o == this;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
