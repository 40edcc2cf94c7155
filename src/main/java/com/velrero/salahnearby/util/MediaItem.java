package com.velrero.salahnearby.util;

import java.io.Serializable;

/**
 * A dua to play: streamed from its audio_url (online) or a downloaded file. Serializable, as the
 * list goes to the search screen as an extra; toString is the text a row shows and search
 * filters on.
 */
public class MediaItem implements Serializable {
    private int id;
    private String title;
    private String path;
    private String album;
    private String artist;
    private long albumId;
    private boolean downloaded;
    private boolean online;

    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getAlbum() { return album; }
    public void setAlbum(String album) { this.album = album; }
    public String getArtist() { return artist; }
    public long getAlbumId() { return albumId; }
    public boolean getDownloaded() { return downloaded; }
    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }
    public boolean getOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }

    @Override
    public String toString() {
        return title;
    }
}
