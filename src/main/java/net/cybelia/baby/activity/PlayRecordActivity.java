package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;

import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.litepal.PlayRecord;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.DateTimeUtils;
import net.cybelia.baby.util.NormalUtils;

import org.litepal.LitePal;

/**
 * 播放记录: one row per album (album, last track, time), newest first. Tapping a row opens the
 * album's track list.
 */
public class PlayRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton mBtnBack;
    private TextView mTextTitle, mTextHint;
    private ListView mListView;
    private View mProgress;
    /**
     * Null until the first non-empty load. An empty reload leaves the previous list here, but
     * hidden.
     */
    private List<PlayRecord> mPlayRecords;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_record);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mListView = (ListView) findViewById(R.id.listView);
        mTextHint = (TextView) findViewById(R.id.textHint);
        mProgress = findViewById(R.id.progress);

        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.my_play_record);
        mListView.setOnItemClickListener(this);

        // PlayerActivity posts "event_play_record_change" whenever it stores a record.
        EventBus.getDefault().register(this);

        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate, so reloads also happen while the screen is
        // stopped.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event bus finds this method by its name and calls it on the main thread, so the name and
     * public access must stay. Every String event arrives here; only this one reloads.
     */
    public void onEventMainThread(String event) {
        if ("event_play_record_change".equals(event)) {
            loadData();
        }
    }

    private void loadData() {
        // Each call starts its own task. Overlapping loads can run, and the last to finish sets
        // the list.
        new LoadDataTask().execute();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mPlayRecords, the list the adapter shows. Rows can only be tapped
        // while the list is visible.
        PlayRecord data = mPlayRecords.get(position);
        TrackActivity.open(this, data.getAlbumId(), data.getAlbumTitle());
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, PlayRecordActivity.class));
    }

    private class PlayRecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPlayRecords.size();
        }

        @Override
        public PlayRecord getItem(int position) {
            return mPlayRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is rewritten for each position.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.play_record_item, parent, false);
            }
            PlayRecord data = getItem(position);
            ((TextView) convertView.findViewById(R.id.textTitle)).setText(data.getAlbumTitle());
            ((TextView) convertView.findViewById(R.id.textChapterTitle)).setText(data.getChapterTitle());
            ((TextView) convertView.findViewById(R.id.textTime)).setText(
                    DateTimeUtils.getTimeInterval(getBaseContext(), data.getTime()));
            return convertView;
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, List<PlayRecord>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
        }

        @Override
        protected List<PlayRecord> doInBackground(Void... params) {
            // Runs off the main thread; "time desc" puts the newest record first.
            return LitePal.order("time desc").find(PlayRecord.class);
        }

        @Override
        protected void onPostExecute(List<PlayRecord> result) {
            super.onPostExecute(result);
            // A null or empty result shows the no_data hint instead of the list.
            if (!NormalUtils.isEmpty(result)) {
                mPlayRecords = result;
                // A new adapter on each load, which also scrolls the list back to the top.
                mListView.setAdapter(new PlayRecordAdapter());
                mListView.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setText(R.string.no_data);
                mTextHint.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            mProgress.setVisibility(View.GONE);
        }
    }
}
