// Stand-in for the audio SDK's album model (com.ximalaya opensdk, not served); CommonRequest fills
// it from the catalog folder.
package com.ximalaya.ting.android.opensdk.model.album;

public class Album {
    private long id;
    private String albumTitle;
    private String coverUrlLarge;
    private Announcer announcer;
    private long playCount;
    private long includeTrackCount;
    private long updatedAt;

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public long getPlayCount() {
        return playCount;
    }

    public long getIncludeTrackCount() {
        return includeTrackCount;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
