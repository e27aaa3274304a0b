// Stand-in for the audio SDK's SearchAlbumList response (com.ximalaya opensdk, not served): one page of albums.
package com.ximalaya.ting.android.opensdk.model.album;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

import java.util.List;

public class SearchAlbumList extends XimalayaResponse {
    private List<Album> albums;
    private int totalPage;

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
