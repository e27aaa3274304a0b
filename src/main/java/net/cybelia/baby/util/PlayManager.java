/*
 * Reads the sound currently held by the audio SDK's XmPlayerManager and exposes it only when it is
 * a Track.
 */
package net.cybelia.baby.util;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

public class PlayManager {

    public static long getPlayingTrackId(Context context) {
        // -1 means there is no current sound, or the current sound is not a Track.
        long id = -1;
        PlayableModel model = XmPlayerManager.getInstance(context).getCurrSound();
        if (model != null && model instanceof Track) {
            id = ((Track)model).getDataId();
        }
        return id;
    }

    public static Track getPlayingTrack(Context context) {
        Track track = null;
        PlayableModel model = XmPlayerManager.getInstance(context).getCurrSound();
        if (model != null && model instanceof Track) {
            // Null is returned in the same cases where getPlayingTrackId gives -1.
            track = (Track) model;
        }
        return track;
    }
}
