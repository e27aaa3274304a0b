// Stand-in for the audio SDK's "album of a track" model (com.ximalaya opensdk, not served).
package com.ximalaya.ting.android.opensdk.model.album;

public class SubordinatedAlbum {
    private long albumId;
    private String albumTitle;
    private String coverUrlLarge;

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }
}
