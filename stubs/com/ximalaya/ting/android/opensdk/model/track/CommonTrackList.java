// Stand-in for the audio SDK's paged track list (com.ximalaya opensdk, not served): the supertype of
// TrackList and SearchTrackList.
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

import java.util.List;

public class CommonTrackList<T> extends XimalayaResponse {
    private List<T> tracks;
    private int totalPage;

    public List<T> getTracks() {
        return tracks;
    }

    public void setTracks(List<T> tracks) {
        this.tracks = tracks;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
