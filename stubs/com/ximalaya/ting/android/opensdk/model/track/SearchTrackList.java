// Stand-in for the audio SDK's SearchTrackList response (com.ximalaya opensdk, not served): tracks
// found by keyword, one page.
package com.ximalaya.ting.android.opensdk.model.track;

public class SearchTrackList extends CommonTrackList<Track> {
}
