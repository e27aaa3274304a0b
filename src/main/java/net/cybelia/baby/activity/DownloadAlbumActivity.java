/*
 * Shows the albums that have downloaded tracks, loading them off the main thread with LoadDataTask
 * and binding the result to DownloadAlbumAdapter. The activity registers with EventBus in onCreate
 * and unregisters in onDestroy; while registered, the string event "event_album_change" triggers a
 * fresh load. The action-bar delete button and each row's delete button both go through one
 * confirmation dialog, which edits the adapter's list and then clears the stored downloads.
 * Tapping a row opens DownloadTrackActivity with that album's id and name.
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
import android.widget.TextView;

import com.ypy.eventbus.EventBus;

import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.litepal.DownloadAlbumData;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.DateTimeUtils;
import net.cybelia.baby.util.DownloadTrackUtils;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NormalUtils;

public class DownloadAlbumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton mBtnBack, mBtnRight;
    private TextView mTextTitle, mTextHint;
    private ListView mListView;
    private View mProgress;
    /**
     * Stays null until a load returns a non-empty list, so the delete dialog and row clicks check
     * it before use. An empty reload leaves any earlier adapter in place.
     */
    private DownloadAlbumAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_album);

        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mListView = (ListView) findViewById(R.id.listView);
        mTextHint = (TextView) findViewById(R.id.textHint);
        mProgress = findViewById(R.id.progress);

        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        // The delete-all button starts visible and is hidden again once a load or a delete leaves
        // no albums.
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_delete);
        mBtnRight.setOnClickListener(this);

        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.my_download);
        mListView.setOnItemClickListener(this);

        // Pairs with the unregister in onDestroy; until then EventBus holds a reference to this
        // activity.
        EventBus.getDefault().register(this);

        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * By this EventBus's naming convention, onEventMainThread receives each posted String on the
     * main thread, so loadData starts its task from the UI thread. Any other string is ignored.
     */
    public void onEventMainThread(String event) {
        if ("event_album_change".equals(event)) {
            loadData();
        }
    }

    /**
     * Each call starts a new LoadDataTask, which replaces mAdapter and the list's adapter when it
     * finishes with data.
     */
    private void loadData() {
        new LoadDataTask().execute();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnRight) {
            // A null argument means every downloaded album.
            displayClearDownloadedAlbumDialog(null);
        }
    }

    /**
     * data selects the scope: null clears all albums and picks the delete-all message, while a
     * non-null album clears only that one. Nothing is changed until the positive button is
     * pressed.
     */
    private void displayClearDownloadedAlbumDialog(final DownloadAlbumData data) {
        int message = data != null ? R.string.delete_the_data_message : R.string.delete_all_data_message;
        showDialog(R.string.friend_hint, message, R.string.cancel, R.string.ok, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mAdapter != null) {
                    if (data != null) {
                        // remove goes through List.remove(Object), so it matches by equals.
                        // notifyDataSetChanged runs only when a row actually left the list.
                        if (mAdapter.remove(data)) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                    // When the list becomes empty, the screen switches to the same no-data state
                    // that LoadDataTask shows for an empty load, including hiding the delete-all
                    // button.
                    if (mAdapter.getCount() == 0) {
                        mTextHint.setText(R.string.no_data);
                        mTextHint.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        mBtnRight.setVisibility(View.GONE);
                    }

                    // The list is edited before the stored downloads are cleared, and -1 is the
                    // album id passed when every album is cleared. The toast reports only the
                    // result of this call, not the list edit.
                    boolean isSuccess = DownloadTrackUtils.clearDownloadedAlbum(null != data ? data.getAlbumId() : -1);
                    if (isSuccess) {
                        toast(R.string.delete_success);
                    } else {
                        toast(R.string.delete_failure);
                    }
                } else {
                    // mAdapter is null when no load has yet produced albums, so there is nothing
                    // to delete.
                    toast(R.string.delete_failure);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mAdapter) {
            // get returns null for an out-of-range position, so such a click opens nothing.
            DownloadAlbumData item = mAdapter.get(position);
            if (null != item) {
                DownloadTrackActivity.open(this, item.getAlbumId(), item.getAlbumName());
            }
        }
    }

    /**
     * Shows the progress view before the query and hides it after, whichever branch onPostExecute
     * takes.
     */
    private class LoadDataTask extends AbstractAsyncTask<Void, List<DownloadAlbumData>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
        }

        @Override
        protected List<DownloadAlbumData> doInBackground(Void... params) {
            return DownloadTrackUtils.getAllDownloadAlbum();
        }

        @Override
        protected void onPostExecute(List<DownloadAlbumData> list) {
            super.onPostExecute(list);

            // An empty result shows the no-data hint and hides both the list and the delete-all
            // button.
            if (!NormalUtils.isEmpty(list)) {
                // The adapter wraps the returned list itself, so its later remove and clear calls
                // change that same list.
                mAdapter = new DownloadAlbumAdapter(list);
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
                mBtnRight.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setText(R.string.no_data);
                mTextHint.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mBtnRight.setVisibility(View.GONE);
            }

            mProgress.setVisibility(View.GONE);
        }
    }

    private class DownloadAlbumAdapter extends BaseAdapter {
        private List<DownloadAlbumData> mAllData;

        public DownloadAlbumAdapter(List<DownloadAlbumData> list) {
            this.mAllData = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return null == mAllData ? 0 : mAllData.size();
        }

        public boolean remove(DownloadAlbumData object) {
            return mAllData != null && object != null && mAllData.remove(object);
        }

        public void clear() {
            if (mAllData != null) {
                mAllData.clear();
            }
        }

        /**
         * Bounds-checked lookup: a position below 0 or at or beyond the size gives null instead of
         * throwing. For example, position 3 in a 3-item list returns null.
         */
        public DownloadAlbumData get(int position) {
            return mAllData != null && position >= 0 && position < mAllData.size() ? mAllData.get(position) : null;
        }

        @Override
        public Object getItem(int position) {
            return mAllData != null && position >= 0 && position < mAllData.size() ? mAllData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Rows are inflated only when no recycled view is passed in. The ViewHolder stored in
            // the tag lets a reused row skip the findViewById lookups.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.download_album_item, parent, false);
                vh = new ViewHolder();
                vh.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                vh.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                vh.textAuthor = (TextView) convertView.findViewById(R.id.textAuthor);
                vh.textTrackCount = (TextView) convertView.findViewById(R.id.textTrackCount);
                vh.textDuration = (TextView) convertView.findViewById(R.id.textDuration);
                vh.btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final DownloadAlbumData item = get(position);
            if (null != item) {
                vh.textTitle.setText(item.getAlbumName());
                String author = getString(R.string.author_format, item.getAnnouncer());
                vh.textAuthor.setText(author);
                String count = getString(R.string.track_count_format, String.valueOf(item.getDownloadCount()));
                vh.textTrackCount.setText(count);
                // Multiplied by 1000L before formatting. The long literal makes the product
                // 64-bit, so 3600 becomes 3600000 with no int overflow.
                String formatDuration = DateTimeUtils.formatDuration(item.getTotalDuration() * 1000L);
                vh.textDuration.setText(formatDuration);

                GlideDisplayUtils.display(getBaseContext(), vh.imgIcon, item.getCover());

                // The listener is set on every bind because recycled rows are reused for other
                // albums. The final item captures the album this row currently shows.
                vh.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayClearDownloadedAlbumDialog(item);
                    }
                });
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView imgIcon;

            private TextView textTitle;
            private TextView textAuthor;
            private TextView textTrackCount;
            private TextView textDuration;

            private ImageButton btnDelete;
        }
    }

    /**
     * Starts this screen with no extras; it reads all its data through DownloadTrackUtils.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, DownloadAlbumActivity.class));
    }
}
