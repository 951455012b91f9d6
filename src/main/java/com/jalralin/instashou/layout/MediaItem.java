/*
 * A media entry whose equality and hash depend only on its path, so new MediaItem(path) finds a
 * matching item in a list. copyFrom() copies every field, including the selection flag.
 */
package com.jalralin.instashou.layout;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * A photo, video or audio file found on the device. Type 0 is a photo, 1 a video and 2 audio.
 * Two items are equal when their paths are, so a list can be searched with new MediaItem(path).
 */
public class MediaItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private int type;
    private long time;
    private long duration;
    private boolean selected;
    private String displayName;
    private String artist;
    private String album;
    /**
     * -1 until an album id is set.
     */
    private long albumId = -1;

    public MediaItem() {
    }

    public MediaItem(String path) {
        this.path = path;
    }

    public final void copyFrom(MediaItem other) {
        path = other.path;
        type = other.type;
        time = other.time;
        duration = other.duration;
        selected = other.selected;
        displayName = other.displayName;
        artist = other.artist;
        album = other.album;
        albumId = other.albumId;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    /**
     * The file's modification time, as the media store gives it.
     */
    public final long getTime() {
        return time;
    }

    public final void setDateModified(long time) {
        this.time = time;
    }

    /** Milliseconds; 0 for photos. */
    public final long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    public final String getDurationText() {
        // Integer division drops partial seconds, so 999 ms shows as "0:00".
        long seconds = duration / 1000L;
        // Example: 3725000 ms is 3725 s, which gives "1:02:05"; 65000 ms gives "1:05".
        if (seconds >= 3600) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final String getArtist() {
        return artist;
    }

    public final void setArtist(String artist) {
        this.artist = artist;
    }

    public final void setAlbum(String album) {
        this.album = album;
    }

    public final long getAlbumId() {
        return albumId;
    }

    public final void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null paths as equal, and hashCode() gives 0 for null, so the
        // two stay consistent.
        return o instanceof MediaItem && TextUtils.equals(path, ((MediaItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
