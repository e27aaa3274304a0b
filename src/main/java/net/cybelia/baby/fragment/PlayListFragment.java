/*
 * Shows the music player's current playlist as a scrolling list and keeps each row in step with
 * the player. onCreateView fills the adapter with the player's own playlist, scrolls to the
 * playing track and registers a status listener, which onDestroyView removes. Playback start,
 * pause, stop and track switches redraw the rows, so the animated wave follows the playing track.
 * Tapping a row starts that index in the player and closes the host activity. Each row's favorite
 * and download buttons act on that track and then redraw the list.
 */
package net.cybelia.baby.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IDoSomethingProgress;
import com.ximalaya.ting.android.sdkdownloader.exception.AddDownloadException;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.download.XmlyDownloadManager;
import net.cybelia.baby.util.DateTimeUtils;
import net.cybelia.baby.util.DownloadTrackUtils;
import net.cybelia.baby.util.FavoritesUtils;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.PlayManager;

/**
 * 播发列表
 */
public class PlayListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Read from the config key "display_content_provider" in onCreateView, with true as the
     * default; every row then shows or hides its brand label from it.
     */
    private boolean mDisplayContentProvider = true;
    /**
     * The host activity's base context, used for the player manager, the playing-track lookup,
     * analytics events and toasts.
     */
    private Context mContext;
    private ListView mListView;
    private TextView mTextHint;
    /**
     * mProgress is the whole footer layout added to the list, and mFooter is the view inside it
     * that is toggled. Loading is synchronous in onCreateView, so mFooter is visible only during
     * that call.
     */
    private View mProgress;
    private View mFooter;
    private TrackAdapter mAdapter;
    private XmPlayerManager mXmPlayerManager;
    private LayoutInflater mLayoutInflater;
    /**
     * Only start, pause, stop and switch events redraw the list, because only they change which
     * row shows the wave or whether it animates; the other callbacks do nothing.
     */
    private IXmPlayerStatusListener mXmPlayerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPlayPause() {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onPlayStop() {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSoundPlayComplete() {

        }

        @Override
        public void onSoundPrepared() {

        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingStop() {

        }

        @Override
        public void onBufferProgress(int percent) {

        }

        @Override
        public void onPlayProgress(int currPos, int duration) {

        }

        // Returns false and takes no other action on player errors.
        @Override
        public boolean onError(XmPlayerException e) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mLayoutInflater = inflater;

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_track, container, false);
        mContext = getActivity().getBaseContext();

        mListView = (ListView) view.findViewById(R.id.listView);
        mTextHint = (TextView) view.findViewById(R.id.textHint);

        // Inflated with the list as parent only so its layout params resolve; addFooterView below
        // attaches it.
        mProgress = inflater.inflate(R.layout.footer_progress_color, mListView, false);
        mFooter = mProgress.findViewById(R.id.footer);

        mAdapter = new TrackAdapter();

        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set.
        mListView.addFooterView(mProgress);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mXmPlayerManager = XmPlayerManager.getInstance(mContext);
        // Registered once per onCreateView and removed in onDestroyView, so recreating the view
        // does not stack listeners.
        mXmPlayerManager.addPlayerStatusListener(mXmPlayerStatusListener);
        mFooter.setVisibility(View.VISIBLE);

        mDisplayContentProvider = NormalUtils.getConfigParams("display_content_provider", true);

        int selectedIndex = 0;

        // The adapter keeps this list instance rather than a copy, so adapter positions equal the
        // player's playlist indices, which play(position) relies on.
        List<Track> playList = mXmPlayerManager.getPlayList();
        if (NormalUtils.isEmpty(playList)) {
            mTextHint.setText(R.string.no_data);
            mTextHint.setVisibility(View.VISIBLE);
        } else {
            mAdapter.set(playList);
            mAdapter.notifyDataSetChanged();
            mTextHint.setVisibility(View.GONE);

            // Finds the first entry that isSame matches against the playing track. If the third
            // track is playing, the loop stops with selectedIndex 2 and the list scrolls there.
            // When nothing matches, the index stays 0.
            int index = 0;
            for (Track track : playList) {
                if (isSame(PlayManager.getPlayingTrack(mContext), track)) {
                    selectedIndex = index;
                    break;
                }

                index++;
            }

            // Index 0 is skipped because a freshly filled list already starts at the top.
            if (selectedIndex > 0) {
                mListView.setSelection(selectedIndex);
            }
        }

        mFooter.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mXmPlayerManager.removePlayerStatusListener(mXmPlayerStatusListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        play(position);
    }

    /**
     * 播放声音
     *
     * @param position 指定播放索引
     */
    private void play(int position) {
        // The analytics event carries the track title and is sent only when the position maps to a
        // track and the Constants flag is on.
        if (mAdapter != null) {
            Track track = mAdapter.get(position);
            if (track != null && Constants.RECORD_UMENG_EVENT) {
                MobclickAgent.onEvent(mContext, "play_record", track.getTrackTitle());
            }

            // The player receives the same position the list reported, which is valid because the
            // adapter holds the player's own list.
            mXmPlayerManager.play(position);
            mListView.setSelection(position);

            // After playback starts the host activity closes. getActivity can be null once the
            // fragment is detached, hence the check.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Holds the tracks behind the list. Every accessor treats a null list as empty and returns
     * null or false for out-of-range positions instead of throwing.
     */
    private class TrackAdapter extends BaseAdapter {
        private List<Track> mAllData = new ArrayList<>();

        /**
         * Empties the current list, then adopts the caller's list by reference, so later add or
         * remove calls change the caller's list too.
         */
        public void set(List<Track> list) {
            clear();
            this.mAllData = list;
        }

        /**
         * Creates the list on demand if set was given null. A null track is rejected and returns
         * false.
         */
        public boolean add(Track track) {
            if (mAllData == null) {
                mAllData = new ArrayList<>();
            }

            if (track != null) {
                return mAllData.add(track);
            }

            return false;
        }

        /**
         * Returns false and changes nothing for a null or empty argument.
         */
        public boolean addAll(List<Track> list) {
            if (mAllData == null) {
                mAllData = new ArrayList<>();
            }

            if (list != null && list.size() > 0) {
                return mAllData.addAll(list);
            }

            return false;
        }

        public int getCount() {
            return mAllData == null ? 0 : mAllData.size();
        }

        /**
         * Positions at or beyond the track count, such as the footer row, yield null.
         */
        public Object getItem(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }

            return null;
        }

        public Track get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }

            return null;
        }

        public Track remove(int index) {
            if (mAllData != null && index >= 0 && index < mAllData.size()) {
                return mAllData.remove(index);
            }

            return null;
        }

        public void clear() {
            if (mAllData != null) {
                mAllData.clear();
            }
        }

        /**
         * The row id is just the position, so ids shift when tracks are removed.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the holder pattern: a recycled convertView keeps its holder in its tag. Because
         * rows are reused, every bind resets all fields, the wave state, the progress bar and both
         * click listeners. Otherwise a row could keep the previous track's state.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.track_item, parent, false);

                holder = new ViewHolder();
                holder.imagePlay = (ImageView) convertView.findViewById(R.id.imagePlay);
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                holder.textUpdateAt = (TextView) convertView.findViewById(R.id.textUpdateAt);
                holder.textPlayCount = (TextView) convertView.findViewById(R.id.textPlayCount);
                holder.textDuration = (TextView) convertView.findViewById(R.id.textDuration);
                holder.textComments = (TextView) convertView.findViewById(R.id.textComments);
                holder.textBrandFormat = (TextView) convertView.findViewById(R.id.textBrandFormat);
                holder.textDownload = (TextView) convertView.findViewById(R.id.textDownload);
                holder.textFavorites = (TextView) convertView.findViewById(R.id.textFavorites);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Track track = get(position);
            if (track != null) {
                holder.textTitle.setText(track.getTrackTitle());

                final String updateAt = DateTimeUtils.getTimeInterval(getActivity(), track.getUpdatedAt());
                holder.textUpdateAt.setText(updateAt);

                final String playCount = NormalUtils.formatNumber(getActivity(), track.getPlayCount());
                holder.textPlayCount.setText(playCount);

                // The duration is multiplied by 1000 before formatting, so a value of 125 is
                // passed as 125000.
                final String duration = DateTimeUtils.formatDuration(track.getDuration() * 1000);
                holder.textDuration.setText(duration);

                holder.textComments.setText(String.valueOf(track.getCommentCount()));
                // INVISIBLE rather than GONE keeps the label's space, so row layout does not
                // change with the setting.
                holder.textBrandFormat.setVisibility(mDisplayContentProvider ? View.VISIBLE : View.INVISIBLE);

                // The background is set again on each bind and then cast, so the play_flag_wave
                // resource must be an AnimationDrawable, as the cast requires.
                holder.imagePlay.setBackgroundResource(R.drawable.play_flag_wave);
                AnimationDrawable drawable = (AnimationDrawable) holder.imagePlay.getBackground();

                // Only the playing track's row shows the wave. It animates while the player is
                // playing and shows a still frame when paused.
                Track playing = PlayManager.getPlayingTrack(mContext);
                if (isSame(playing, track)) {
                    holder.imagePlay.setVisibility(View.VISIBLE);

                    if (mXmPlayerManager.isPlaying()) {
                        drawable.start();
                    } else {
                        drawable.stop();
                    }
                } else {
                    holder.imagePlay.setVisibility(View.GONE);
                    drawable.stop();
                }

                // The track id and the download and favorite flags are captured at bind time. The
                // click handlers act on these values, and each successful action calls
                // notifyDataSetChanged so the row rebinds with fresh state.
                final long trackId = track.getDataId();
                final TextView downloadText = holder.textDownload;

                final boolean download = XmlyDownloadManager.isDownload(trackId);
                int resId = download ? R.drawable.ic_track_delete : R.drawable.ic_track_download;
                holder.textDownload.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                // The download control shows only its icon, which marks whether the next tap
                // deletes or downloads.
                downloadText.setText("");

                final ProgressBar progressBar = holder.progressBar;
                progressBar.setVisibility(View.GONE);

                final boolean isExist = FavoritesUtils.isExist(trackId);
                if (isExist) {
                    holder.textFavorites.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_track_favorites_yes, 0, 0, 0);
                } else {
                    holder.textFavorites.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_track_favorites_no, 0, 0, 0);
                }

                // Toggles the favorite based on the state captured at bind time. Only a successful
                // change redraws the list, and each outcome shows its own toast.
                holder.textFavorites.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isExist) {
                            if (FavoritesUtils.deleteFavorites(trackId)) {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }

                                toast(mContext, R.string.cancel_favorites_success);
                            } else {
                                toast(mContext, R.string.cancel_favorites_failure);
                            }
                        } else {
                            if (FavoritesUtils.addFavorites(track)) {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }

                                toast(mContext, R.string.favorites_success);
                            } else {
                                toast(mContext, R.string.favorites_failure);
                            }
                        }
                    }
                });

                // For a downloaded track, the local file is cleared by album id, track id and
                // duration, and the list redraws on success. A failed delete shows no message.
                holder.textDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (download) {
                            long albumId = track.getAlbum().getAlbumId();
                            int duration = track.getDuration();
                            if (DownloadTrackUtils.clearDownloadedTrack(albumId, trackId, duration)) {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }

                                toast(mContext, R.string.delete_success);
                            }
                        } else {
                            // Otherwise a single-track download starts. begin shows this row's
                            // progress bar and fail hides it with a toast. On success, the redraw
                            // rebinds the row, which hides the bar and picks the icon again from
                            // isDownload. DownloadTrackUtils.addDownload then records the track.
                            XmlyDownloadManager.downloadSingleTrack(trackId, new IDoSomethingProgress<AddDownloadException>() {
                                @Override
                                public void begin() {
                                    progressBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void fail(AddDownloadException e) {
                                    progressBar.setVisibility(View.GONE);
                                    toast(mContext, R.string.download_failure);
                                }

                                @Override
                                public void success() {
                                    toast(mContext, R.string.download_success);

                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    DownloadTrackUtils.addDownload(track);
                                }
                            });
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        private class ViewHolder {
            private ImageView imagePlay;
            private ProgressBar progressBar;
            private TextView textTitle;
            private TextView textUpdateAt;
            private TextView textPlayCount;
            private TextView textDuration;
            private TextView textComments;
            private TextView textBrandFormat;
            private TextView textDownload;
            private TextView textFavorites;
        }
    }
}
