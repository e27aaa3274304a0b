// Stand-in for the audio SDK's BatchTrackList response (com.ximalaya opensdk, not served): tracks
// looked up by id.
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

import java.util.List;

public class BatchTrackList extends XimalayaResponse {
    private List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }
}
