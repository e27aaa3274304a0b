/*
 * Lists the downloaded tracks of one album and plays them through XmPlayerManager; the album's id
 * and name arrive as intent extras set by open. A missing or non-positive album id shows a failure
 * toast and finishes the activity before any load. In the background, LoadDataTask builds two
 * parallel lists: the rows for DownloadTrackAdapter and the matching Track objects in mPlayList.
 * It keeps only downloads whose track info resolves, so a row's position equals its play-list
 * index. Tapping a row plays the whole list from that index and opens PlayerActivity, and each
 * row's delete clears the stored track and removes it from both lists.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.download.XmlyDownloadManager;
import net.cybelia.baby.litepal.DownloadTrackData;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.DateTimeUtils;
import net.cybelia.baby.util.DownloadTrackUtils;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NormalUtils;

public class DownloadTrackActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton mBtnBack, mBtnRight;
    private TextView mTextTitle, mTextHint;
    private ListView mListView;
    private String mAlbumTitle;
    /**
     * Defaults to -1 when the extra is absent, which fails the positive-id check in onCreate.
     */
    private long mAlbumId;
    private View mProgress;
    private DownloadTrackAdapter mAdapter;

    private XmPlayerManager mPlayerManager;
    /**
     * Created or cleared in LoadDataTask.onPreExecute and filled in doInBackground. It is null
     * only before the first load starts.
     */
    private List<Track> mPlayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_track);

        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mListView = (ListView) findViewById(R.id.listView);
        mTextHint = (TextView) findViewById(R.id.textHint);

        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_album);

        mProgress = findViewById(R.id.progress);
        mPlayerManager = XmPlayerManager.getInstance(getBaseContext());

        mBtnBack.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mListView.setOnItemClickListener(this);

        Intent extra = getIntent();
        if (extra != null) {
            mAlbumId = extra.getLongExtra("extra_album_id", -1);
            mAlbumTitle = extra.getStringExtra("extra_album_name");
            mTextTitle.setText(mAlbumTitle);
            // Only positive ids load. Both 0 and the -1 default end the activity with a toast.
            if (mAlbumId > 0) {
                loadData();
            } else {
                toast(R.string.open_failure);
                finish();
            }
        } else {
            toast(R.string.open_failure);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadData() {
        new LoadDataTask().execute();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnRight) {
            TrackActivity.open(this, mAlbumId, mAlbumTitle);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playTrack(position);
    }

    /**
     * position is the tapped row, which is also the Track's index in mPlayList because both lists
     * are built and trimmed together. If no load has started, mPlayList is null and a play error
     * is shown instead.
     */
    private void playTrack(int position) {
        if (mPlayList != null) {
            mPlayerManager.playList(mPlayList, position);
            PlayerActivity.open(this, mConfig.getToPlayer());
        } else {
            toast(R.string.play_error);
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, List<DownloadTrackData>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
            // A reload empties the existing list first, so tracks from an earlier load are not
            // added twice. onPreExecute runs before doInBackground, so the list exists before
            // anything is added to it.
            if (mPlayList != null) {
                mPlayList.clear();
            } else {
                mPlayList = new ArrayList<Track>();
            }
        }

        @Override
        protected List<DownloadTrackData> doInBackground(Void... params) {
            // A stored record is kept only if XmlyDownloadManager returns its Track; a null record
            // or one with no Track is dropped from both lists. For example, 5 records with one
            // unresolved give 4 rows and 4 tracks.
            List<DownloadTrackData> list = DownloadTrackUtils.getDownloadTrackByAlbumId(mAlbumId);
            List<DownloadTrackData> downloadTrackDataList = new ArrayList<DownloadTrackData>();
            if (list != null) {
                for (DownloadTrackData data : list) {
                    if (data != null) {
                        Track track = XmlyDownloadManager.getDownloadInfo(data.getTrackId(), true);
                        if (track != null) {
                            // The two adds happen together, so index i in mPlayList and in the
                            // returned list refer to the same download.
                            mPlayList.add(track);
                            downloadTrackDataList.add(data);
                        }
                    }
                }
                // The query's own list is emptied after the loop; the adapter gets the separate
                // ArrayList built above.
                list.clear();
            }
            return downloadTrackDataList;
        }

        @Override
        protected void onPostExecute(List<DownloadTrackData> list) {
            super.onPostExecute(list);

            // An empty result shows the no-data hint, including the case where every record was
            // dropped; mPlayList is then empty too.
            if (!NormalUtils.isEmpty(list)) {
                mAdapter = new DownloadTrackAdapter(list);
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setText(R.string.no_data);
                mTextHint.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }

            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter wraps the filtered list from doInBackground, so its positions match mPlayList.
     */
    private class DownloadTrackAdapter extends BaseAdapter {
        private List<DownloadTrackData> mAllData;

        public DownloadTrackAdapter(List<DownloadTrackData> list) {
            this.mAllData = list;
        }

        @Override
        public int getCount() {
            return null == mAllData ? 0 : mAllData.size();
        }

        /**
         * Matches by equals through List.remove(Object). Returns false for a null item, a null
         * list, or an item not in the list.
         */
        public boolean remove(DownloadTrackData item) {
            return mAllData != null && item != null && mAllData.remove(item);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public DownloadTrackData get(int position) {
            // An out-of-range position returns null, for example -1 or a position equal to the
            // size.
            return mAllData != null && position >= 0 && position < mAllData.size() ? mAllData.get(position) : null;
        }

        @Override
        public Object getItem(int position) {
            return mAllData != null && position >= 0 && position < mAllData.size() ? mAllData.get(position) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A view is inflated only when none is recycled. On reuse, the ViewHolder kept in the
            // tag supplies the child views without new lookups.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.download_track_item, parent, false);
                vh = new ViewHolder();
                vh.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                vh.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                vh.textUpdateAt = (TextView) convertView.findViewById(R.id.textUpdateAt);
                vh.textAnnouncer = (TextView) convertView.findViewById(R.id.textAnnouncer);
                vh.textPlayCount = (TextView) convertView.findViewById(R.id.textPlayCount);
                vh.textDuration = (TextView) convertView.findViewById(R.id.textDuration);
                vh.textFavorites = (TextView) convertView.findViewById(R.id.textFavorites);
                vh.textDelete = (TextView) convertView.findViewById(R.id.textDelete);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final DownloadTrackData item = get(position);
            if (null != item) {
                vh.textTitle.setText(item.getTrackName());
                String announcer = getString(R.string.author_format, item.getAnnouncer());
                vh.textAnnouncer.setText(announcer);
                String updateAt = DateTimeUtils.getTimeInterval(getBaseContext(), item.getUpdatedAt());
                vh.textUpdateAt.setText(updateAt);
                vh.textUpdateAt.setVisibility(View.GONE);

                GlideDisplayUtils.display(getBaseContext(), vh.imgIcon, item.getCover());

                String playCount = NormalUtils.formatNumber(getBaseContext(), item.getPlayCount());
                vh.textPlayCount.setText(playCount);
                // Multiplied by 1000 before formatting, so 95 becomes 95000.
                String duration = DateTimeUtils.formatDuration(item.getDuration() * 1000);
                vh.textDuration.setText(duration);
                vh.textFavorites.setText(String.valueOf(item.getFavoritesCount()));

                // Set on each bind so that a recycled row deletes the track it currently shows.
                // item is that row's final record.
                vh.textDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored download is cleared first. The lists change only if that call
                        // reports success; on failure nothing changes and no toast is shown.
                        boolean isSuccess = DownloadTrackUtils.clearDownloadedTrack(item.getAlbumId(), item.getTrackId(), item.getDuration());
                        if (isSuccess) {
                            // The track leaves mPlayList at the row's index too, so later rows
                            // still line up with their play-list index.
                            int index = mAllData.indexOf(item);
                            // index must be read before remove, because indexOf returns -1 once
                            // the item is gone. mPlayList shrinks only when the adapter removal
                            // succeeds.
                            if (mAdapter != null && mAdapter.remove(item)) {
                                mPlayList.remove(index);
                                mAdapter.notifyDataSetChanged();
                            }
                            // A null adapter also falls back to the no-data state.
                            if (mAdapter == null || mAdapter.getCount() == 0) {
                                mTextHint.setText(R.string.no_data);
                                mTextHint.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            }
                            toast(R.string.delete_success);
                        }
                    }
                });
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView imgIcon;

            private TextView textTitle;
            private TextView textAnnouncer;
            private TextView textUpdateAt;
            private TextView textPlayCount;
            private TextView textDuration;
            private TextView textFavorites;
            private TextView textDelete;
        }
    }

    /**
     * The id must be positive for onCreate to load anything, and the name becomes the screen
     * title.
     */
    public static void open(Context context, long albumId, String albumName) {
        Intent intent = new Intent(context, DownloadTrackActivity.class);
        intent.putExtra("extra_album_id", albumId);
        intent.putExtra("extra_album_name", albumName);
        context.startActivity(intent);
    }
}
