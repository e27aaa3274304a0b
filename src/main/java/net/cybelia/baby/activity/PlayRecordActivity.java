package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;

import net.cybelia.baby.R;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.DateTimeUtils;

import org.litepal.LitePal;

/**
 * 播放记录: one row per album (album, last track, time), newest first. Tapping a row opens the
 * album's track list. PlayRecord keeps no getters, so the rows are read straight from its table.
 */
public class PlayRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton mBtnBack;
    private TextView mTextTitle, mTextHint;
    private ListView mListView;
    private View mProgress;
    private SimpleCursorAdapter mAdapter;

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
        EventBus.getDefault().unregister(this);
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }

    public void onEventMainThread(String event) {
        if ("event_play_record_change".equals(event)) {
            loadData();
        }
    }

    private void loadData() {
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
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        TrackActivity.open(this, cursor.getLong(cursor.getColumnIndexOrThrow("albumId")),
                cursor.getString(cursor.getColumnIndexOrThrow("albumTitle")));
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, PlayRecordActivity.class));
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, Cursor> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            return LitePal.getDatabase().rawQuery("SELECT id AS _id, albumId, albumTitle, chapterTitle, time FROM PlayRecord ORDER BY time DESC", null);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            if (cursor.getCount() > 0) {
                if (mAdapter == null) {
                    mAdapter = new SimpleCursorAdapter(PlayRecordActivity.this, R.layout.play_record_item, cursor,
                            new String[]{"albumTitle", "chapterTitle", "time"},
                            new int[]{R.id.textTitle, R.id.textChapterTitle, R.id.textTime}, 0);
                    mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                        @Override
                        public boolean setViewValue(View view, Cursor c, int columnIndex) {
                            if (view.getId() != R.id.textTime) {
                                return false;
                            }
                            ((TextView) view).setText(DateTimeUtils.getTimeInterval(getBaseContext(), c.getLong(columnIndex)));
                            return true;
                        }
                    });
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.changeCursor(cursor);
                }
                mListView.setVisibility(View.VISIBLE);
            } else {
                cursor.close();
                mTextHint.setText(R.string.no_data);
                mTextHint.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            mProgress.setVisibility(View.GONE);
        }
    }
}
