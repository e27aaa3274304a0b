/*
 * Shows the saved favorite tracks in a list where each row can be played, downloaded, or deleted.
 * onCreate binds the views and calls loadData, whose LoadDataTask reads the favorites in the
 * background and then builds FavoritesAdapter. After that, loadTracks asks
 * CommonRequest.getBatchTracks for the matching Track objects and keeps them in mAllTrack. A tap
 * plays mAllTrack from the tapped row, and a long press or the right button opens a confirm dialog
 * that deletes one favorite or all of them. Each deletion updates the adapter list and mAllTrack
 * by the same row position.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IDoSomethingProgress;
import com.ximalaya.ting.android.sdkdownloader.exception.AddDownloadException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.cybelia.baby.R;
import net.cybelia.baby.download.XmlyDownloadManager;
import net.cybelia.baby.litepal.Favorites;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.DateTimeUtils;
import net.cybelia.baby.util.DownloadTrackUtils;
import net.cybelia.baby.util.FavoritesUtils;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NetworkUtils;
import net.cybelia.baby.util.NormalUtils;

/**
 * Serves as the click listener for the back and delete buttons and as the item click and
 * long-click listener for the list, so each handler decides what to do from the view or position
 * it is given.
 */
public class FavoritesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private ListView mListView;
    private TextView mTextHint;
    private View mProgress;
    private FavoritesAdapter mAdapter;
    private ImageButton mBtnRight;
    /**
     * Fetched once in onCreate and used only by playTracks to hand a playlist to the player.
     */
    private XmPlayerManager mPlayerManager;
    /**
     * Filled asynchronously by loadTracks and null until the batch request succeeds. A tap that
     * comes earlier, or after a failed request, ends in play_error.
     */
    private List<Track> mAllTrack;

    /**
     * Static entry point that starts this activity from any context.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, FavoritesActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        mBtnBack = findViewById(R.id.btnBack);
        mTextTitle = findViewById(R.id.textTitle);
        mListView = findViewById(R.id.listView);
        mTextHint = findViewById(R.id.textHint);
        mProgress = findViewById(R.id.progress);
        mBtnRight = findViewById(R.id.btnRight);
        // The delete button starts out visible with a delete icon. LoadDataTask hides it again
        // when there are no favorites.
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_delete);
        mBtnRight.setOnClickListener(this);

        mPlayerManager = XmPlayerManager.getInstance(getBaseContext());
        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.my_favorites);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // Called last so every view is already bound before the task changes its visibility.
        loadData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each call creates a new task instance, because a task object is executed only once.
     */
    private void loadData(){
        new LoadDataTask().execute();
    }

    // Fetches the full track list for all favorites so they can be played as a playlist
    private void loadTracks(){
        // mAdapter is still null when the first load found no favorites. In that case no request
        // is sent and mAllTrack stays null.
        if (mAdapter != null) {
            // Joins the track ids in adapter order with a trailing comma. For example, ids 11 and
            // 42 give "11,42,".
            StringBuffer buffer = new StringBuffer();
            Iterator<Favorites> iterator = mAdapter.iterator();
            if (iterator != null) {
                while(iterator.hasNext()){
                    Favorites favorites = iterator.next();
                    if (favorites != null) {
                        buffer.append(favorites.getTrackId());
                        buffer.append(",");
                    }
                }
            }

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("ids", buffer.toString());

            // onSuccess replaces mAllTrack with the returned tracks. onError does nothing, so
            // mAllTrack keeps its earlier value.
            CommonRequest.getBatchTracks(paramsMap, new IDataCallBack<BatchTrackList>() {
                @Override
                public void onSuccess(BatchTrackList batchTrackList) {
                    if (batchTrackList != null) {
                        mAllTrack = batchTrackList.getTracks();
                    }
                }
                @Override
                public void onError(int i, String s) {
                }
            });

        }
    }

    /**
     * Loads favorites off the main thread and then, on the main thread, shows either the list or
     * the no_data hint.
     */
    private class LoadDataTask extends AbstractAsyncTask<Void, List<Favorites>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
        }

        @Override
        protected List<Favorites> doInBackground(Void... voids) {
            return FavoritesUtils.getAllFavorites();
        }

        @Override
        protected void onPostExecute(List<Favorites> result) {
            super.onPostExecute(result);
            // With results, a new adapter wraps this exact list object, so later remove and clear
            // calls change it in place.
            if (!NormalUtils.isEmpty(result)) {
                mAdapter = new FavoritesAdapter(result);
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
                mBtnRight.setVisibility(View.VISIBLE);
            }else{
                mTextHint.setText(R.string.no_data);
                mTextHint.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mBtnRight.setVisibility(View.GONE);
            }
            // Runs in both branches. In the empty branch on a first load, mAdapter is null and
            // loadTracks does nothing.
            loadTracks();
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }else if (v == mBtnRight) {
            // A null item and position -1 tell the dialog to delete every favorite.
            displayDeleteFavoritesDialog(null, -1);
        }
    }


    /**
     * On confirm, deletes one favorite when data is given and all of them otherwise, passing -1 as
     * the id for all. The in-memory lists change only after FavoritesUtils.deleteFavorites reports
     * success. For example, a long press on row 2 removes that Favorites object from the adapter
     * and index 2 from mAllTrack.
     */
    private void displayDeleteFavoritesDialog(final Favorites data, final int position) {
        showDialog(R.string.friend_hint, data != null ? R.string.delete_the_data_message : R.string.delete_all_data_message,
                R.string.cancel, R.string.ok, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mAdapter != null) {
                            if (FavoritesUtils.deleteFavorites(data != null ? data.getTrackId() : -1)) {
                                if (data != null) {
                                    if (mAdapter.remove(data)){
                                        mAdapter.notifyDataSetChanged();
                                        // Checks the bounds because mAllTrack may be null or
                                        // shorter than the adapter list if the batch request
                                        // failed.
                                        if (mAllTrack != null
                                                && position >= 0
                                                && position < mAllTrack.size()) {
                                            mAllTrack.remove(position);
                                        }
                                    }
                                }else{
                                    mAdapter.clear();
                                    mAdapter.notifyDataSetChanged();
                                    if (mAllTrack != null) {
                                        mAllTrack.clear();
                                    }
                                }
                                // Once the last entry is gone, shows the same empty state that
                                // LoadDataTask uses.
                                if (mAdapter.getCount() == 0) {
                                    mTextHint.setText(R.string.no_data);
                                    mTextHint.setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.GONE);
                                    mBtnRight.setVisibility(View.GONE);
                                }
                                toast(R.string.delete_success);
                            }else{
                                toast(R.string.delete_failure);
                            }
                        }else{
                            toast(R.string.delete_failure);
                        }
                    }
                }
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Plays only when a network connection is reported. Otherwise it shows a no_network toast.
        if (NetworkUtils.isConnected(getBaseContext())) {
            playTracks(position);
        }else{
            toast(R.string.no_network);
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Always returns true, which consumes the long press so it does not also count as a normal
        // item click.
        if (mAdapter != null){
            Favorites data = mAdapter.get(position);
            if (data != null) {
                displayDeleteFavoritesDialog(data, position);
            }
        }
        return true;
    }


    /**
     * Wraps the list it is given without copying it. remove and clear change that same list, and
     * get and getItem return null outside its bounds.
     */
    private class FavoritesAdapter extends BaseAdapter {
        private List<Favorites> mAllData;

        public FavoritesAdapter(List<Favorites> data) {
            this.mAllData = data;
        }

        /**
         * Returns null when there is no list, which is why loadTracks checks the iterator before
         * using it.
         */
        public Iterator<Favorites> iterator() {
            return mAllData != null ? mAllData.iterator() : null;
        }

        @Override
        public int getCount() {
            if (mAllData == null) {
                return 0;
            }
            return mAllData.size();
        }

        /**
         * Uses List.remove(Object), so the match depends on how Favorites defines equals.
         */
        public boolean remove(Favorites data) {
            if (mAllData != null && data != null) {
                return mAllData.remove(data);
            }
            return false;
        }

        public void clear() {
            if (mAllData != null) {
                mAllData.clear();
            }
        }

        public Favorites get(int position){
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the subviews only for a new row. A recycled row gets its holder
            // back from the tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.favorites_item, parent, false);
                holder = new ViewHolder();
                holder.imgIcon = convertView.findViewById(R.id.imgIcon);
                holder.textTitle = convertView.findViewById(R.id.textTitle);
                holder.textUpdateAt = convertView.findViewById(R.id.textUpdateAt);
                holder.textAnnouncer = convertView.findViewById(R.id.textAnnouncer);
                holder.textPlayCount = convertView.findViewById(R.id.textPlayCount);
                holder.textDuration = convertView.findViewById(R.id.textDuration);
                holder.textFavorites = convertView.findViewById(R.id.textFavorites);
                holder.progressBar = convertView.findViewById(R.id.progressBar);
                holder.textDownload = convertView.findViewById(R.id.textDownload);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Favorites data = get(position);
            if (data != null) {
                // Captured as final so the download callback below can use it after the bind has
                // returned.
                final long trackId = data.getTrackId();
                holder.textTitle.setText(data.getTrackName());
                String announcer = getString(R.string.author_format, data.getAnnouncer());
                holder.textAnnouncer.setText(announcer);
                String updateAt = DateTimeUtils.getTimeInterval(getBaseContext(), data.getUpdatedAt());
                holder.textUpdateAt.setText(updateAt);
                // The relative update time is set but kept hidden.
                holder.textUpdateAt.setVisibility(View.GONE);
                GlideDisplayUtils.display(getBaseContext(), holder.imgIcon, data.getCover());
                String playCount = NormalUtils.formatNumber(getBaseContext(), data.getPlayCount());
                holder.textPlayCount.setText(playCount);
                // The stored duration is multiplied by 1000 before it is formatted. For example,
                // 90 becomes 90000.
                String duration = DateTimeUtils.formatDuration(data.getDuration() * 1000);
                holder.textDuration.setText(duration);
                holder.textFavorites.setText(String.valueOf(data.getFavoritesCount()));

                final TextView textDownload = holder.textDownload;
                // The download state is read once at bind time and captured. The click handler
                // acts on this snapshot, and notifyDataSetChanged rebinds the row to refresh the
                // icon.
                final boolean download = XmlyDownloadManager.isDownload(trackId);
                holder.textDownload.setCompoundDrawablesWithIntrinsicBounds(download ? R.drawable.ic_track_delete : R.drawable.ic_track_download, 0, 0, 0);
                // Resets the text and the progress bar because a recycled row can still show
                // another track's state.
                textDownload.setText("");
                final ProgressBar progressBar = holder.progressBar;
                progressBar.setVisibility(View.GONE);
                holder.textDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (download) {
                            long id = data.getTrackId();
                            // On success, refreshes the list so the row shows the download icon
                            // again, then confirms with a toast. On failure it does nothing.
                            if (DownloadTrackUtils.clearDownloadedTrack(data.getAlbumId(), id, data.getDuration())) {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                toast(R.string.delete_success);
                            }
                        }else{
                            // The progress bar captured at bind time appears in begin and is
                            // hidden on failure.
                            XmlyDownloadManager.downloadSingleTrack(trackId, new IDoSomethingProgress<AddDownloadException>() {
                                @Override
                                public void begin() {
                                    progressBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void fail(AddDownloadException throwable) {
                                    progressBar.setVisibility(View.GONE);
                                    toast(R.string.download_failure);
                                }

                                @Override
                                public void success() {
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Refreshes the rows first, then records the downloaded
                                    // favorite through DownloadTrackUtils.addDownload.
                                    DownloadTrackUtils.addDownload(data);

                                    toast(R.string.download_success);
                                }
                            });

                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds the row's subviews so getView avoids repeated findViewById calls.
         */
        private class ViewHolder {
            private ImageView imgIcon;
            private TextView textTitle;
            private TextView textUpdateAt;
            private TextView textAnnouncer;
            private TextView textPlayCount;
            private TextView textDuration;
            private TextView textFavorites;
            private ProgressBar progressBar;
            private TextView textDownload;
        }
    }


    /**
     * Passes the whole track list and the tapped row index to the player, then opens
     * PlayerActivity with mConfig.getToPlayer(). The row index is used directly as the index into
     * mAllTrack.
     */
    private void playTracks(int position){
        if (mAllTrack != null && mAllTrack.size() > 0) {
            mPlayerManager.playList(mAllTrack, position);
            PlayerActivity.open(this, mConfig.getToPlayer());
        }else {
            toast(R.string.play_error);
        }
    }
}
