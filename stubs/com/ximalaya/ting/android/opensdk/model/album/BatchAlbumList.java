// Stand-in for the audio SDK's BatchAlbumList response (com.ximalaya opensdk, not served): albums
// looked up by id.
package com.ximalaya.ting.android.opensdk.model.album;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

import java.util.List;

public class BatchAlbumList extends XimalayaResponse {
    private List<Album> albums;

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }
}
