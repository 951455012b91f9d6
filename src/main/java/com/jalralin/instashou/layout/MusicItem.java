package com.jalralin.instashou.layout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the music lists. Type 0 is the "recent" header, 2 the "open from" header, 1 a built-in
 * track (played from the asset named by its audio source) and 3 a file on the device. The recent
 * tracks are stored serialized under "RecentMusic".
 */
public class MusicItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private String name;
    private String audioSource;
    private String artist;
    private String filePath;
    private int resId;
    private long albumId = -1;

    private MusicItem(int type) {
        this.type = type;
    }

    public static MusicItem create(String name, String audioSource, String artist, String album, String filePath, int resId) {
        MusicItem item = new MusicItem(1);
        item.name = name;
        item.audioSource = audioSource;
        item.artist = artist;
        item.filePath = filePath;
        item.resId = resId;
        return item;
    }

    public static MusicItem copyOf(MusicItem other) {
        MusicItem item = new MusicItem(other.type);
        item.name = other.name;
        item.audioSource = other.audioSource;
        item.artist = other.artist;
        item.filePath = other.filePath;
        item.resId = other.resId;
        item.albumId = other.albumId;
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
            item.name = media.getDisplayName();
            item.artist = media.getArtist();
            item.filePath = media.getPath();
            item.albumId = media.getAlbumId();
            list.add(item);
        }
        return list;
    }

    public final int getType() {
        return type;
    }

    public final String getName() {
        return name;
    }

    public final String getAudioSource() {
        return audioSource;
    }

    public final String getArtist() {
        return artist;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final int getResId() {
        return resId;
    }

    public final long getAlbumId() {
        return albumId;
    }
}
