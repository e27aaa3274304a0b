// Stand-in for the audio SDK's player (com.ximalaya opensdk, not served): it keeps the play list and
// plays each track through android.media.MediaPlayer in the app's own process, a downloaded file first.
package com.ximalaya.ting.android.opensdk.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Driven from the main thread; MediaPlayer answers there too, so every listener call comes on the
 * main thread. Positions and durations are in milliseconds.
 */
public class XmPlayerManager {
    private static final int PROGRESS_INTERVAL = 1000;
    private static XmPlayerManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IXmPlayerStatusListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<Track> mPlayList = new ArrayList<>();
    private int mIndex = -1;
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private boolean mPlayWhenPrepared;
    private XmDownloadManager mDownloadManager;
    private int mNotificationId;
    private Notification mNotification;

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int position = mMediaPlayer.getCurrentPosition();
                int duration = mMediaPlayer.getDuration();
                for (IXmPlayerStatusListener listener : mListeners) {
                    listener.onPlayProgress(position, duration);
                }
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final Runnable mPauseAtTime = this::pause;

    private XmPlayerManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XmPlayerManager(context);
        }
        return sInstance;
    }

    /** Stops playing and drops the player with its list and listeners. */
    public static synchronized void release() {
        if (sInstance != null) {
            sInstance.releaseMediaPlayer();
            sInstance.closeNotification();
            sInstance.mHandler.removeCallbacksAndMessages(null);
            sInstance = null;
        }
    }

    /** The stand-in has no player service to start. */
    public void init() {
    }

    /** The notification is shown while playing, under the given id. */
    public void init(int notificationId, Notification notification) {
        mNotificationId = notificationId;
        mNotification = notification;
    }

    public void setCommonBusinessHandle(XmDownloadManager downloadManager) {
        mDownloadManager = downloadManager;
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        mListeners.add(listener);
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        mListeners.remove(listener);
    }

    public void playList(List<Track> list, int index) {
        mPlayList.clear();
        mPlayList.addAll(list);
        play(index);
    }

    public List<Track> getPlayList() {
        return mPlayList;
    }

    public PlayableModel getCurrSound() {
        return mIndex >= 0 && mIndex < mPlayList.size() ? mPlayList.get(mIndex) : null;
    }

    /** An index outside the list is ignored. */
    public void play(int index) {
        if (index < 0 || index >= mPlayList.size()) {
            return;
        }
        PlayableModel last = getCurrSound();
        mIndex = index;
        Track track = mPlayList.get(index);
        for (IXmPlayerStatusListener listener : mListeners) {
            listener.onSoundSwitch(last, track);
        }
        prepare(track);
    }

    /** Resumes the current track, or starts it again after stop() or an error. */
    public void play() {
        if (mMediaPlayer == null) {
            Track track = (Track) getCurrSound();
            if (track != null) {
                prepare(track);
            }
        } else if (mPrepared) {
            if (!mMediaPlayer.isPlaying()) {
                start();
            }
        } else {
            mPlayWhenPrepared = true;
        }
    }

    public void pause() {
        mPlayWhenPrepared = false;
        if (isPlaying()) {
            mMediaPlayer.pause();
            mHandler.removeCallbacks(mProgress);
            for (IXmPlayerStatusListener listener : mListeners) {
                listener.onPlayPause();
            }
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            releaseMediaPlayer();
            for (IXmPlayerStatusListener listener : mListeners) {
                listener.onPlayStop();
            }
        }
    }

    /** Nothing happens on the first track. */
    public void playPre() {
        if (mIndex > 0) {
            play(mIndex - 1);
        }
    }

    /** Nothing happens on the last track. */
    public void playNext() {
        if (mIndex + 1 < mPlayList.size()) {
            play(mIndex + 1);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    public int getDuration() {
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public void seekTo(int position) {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.seekTo(position);
        }
    }

    /** Pauses when the absolute time (System.currentTimeMillis) comes; 0 cancels. */
    public void pausePlayInMillis(long time) {
        mHandler.removeCallbacks(mPauseAtTime);
        if (time > 0) {
            mHandler.postAtTime(mPauseAtTime, SystemClock.uptimeMillis() + time - System.currentTimeMillis());
        }
    }

    public void closeNotification() {
        if (mNotification != null) {
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(mNotificationId);
        }
    }

    private void prepare(Track track) {
        releaseMediaPlayer();
        mPlayWhenPrepared = true;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            for (IXmPlayerStatusListener listener : mListeners) {
                listener.onBufferingStop();
                listener.onSoundPrepared();
            }
            if (mPlayWhenPrepared) {
                start();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            for (IXmPlayerStatusListener listener : mListeners) {
                listener.onBufferProgress(percent);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> complete());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            error("MediaPlayer error " + what + "/" + extra);
            return true;
        });
        for (IXmPlayerStatusListener listener : mListeners) {
            listener.onBufferingStart();
        }
        try {
            mediaPlayer.setDataSource(dataSource(track));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            error(String.valueOf(e));
        }
    }

    /** The downloaded file if the downloader has one, else the play URL, else the download URL. */
    private String dataSource(Track track) {
        if (mDownloadManager != null) {
            File file = mDownloadManager.getDownloadedFile(track.getDataId());
            if (file != null) {
                return file.getPath();
            }
        }
        return track.getPlayUrl() != null ? track.getPlayUrl() : track.getDownloadUrl();
    }

    private void start() {
        mMediaPlayer.start();
        if (mNotification != null) {
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(mNotificationId, mNotification);
        }
        for (IXmPlayerStatusListener listener : mListeners) {
            listener.onPlayStart();
        }
        mHandler.removeCallbacks(mProgress);
        mHandler.post(mProgress);
    }

    /** Moves on to the next track; after the last one the player stops. */
    private void complete() {
        for (IXmPlayerStatusListener listener : mListeners) {
            listener.onSoundPlayComplete();
        }
        if (mIndex + 1 < mPlayList.size()) {
            play(mIndex + 1);
        } else {
            stop();
        }
    }

    private void error(String message) {
        releaseMediaPlayer();
        XmPlayerException exception = new XmPlayerException(message);
        for (IXmPlayerStatusListener listener : mListeners) {
            listener.onError(exception);
        }
    }

    private void releaseMediaPlayer() {
        mHandler.removeCallbacks(mProgress);
        mPrepared = false;
        mPlayWhenPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
