// Stand-in for the audio SDK's TrackList response (com.ximalaya opensdk, not served): an album's
// tracks, one page.
package com.ximalaya.ting.android.opensdk.model.track;

public class TrackList extends CommonTrackList<Track> {
}
