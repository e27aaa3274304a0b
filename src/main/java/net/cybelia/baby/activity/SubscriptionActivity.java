/*
 * Shows the stored subscriptions in a list and lets the user delete one or all of them. onCreate
 * wires the views and starts LoadDataTask, which fetches all subscriptions through
 * SubscriptionUtils and, if there are any, wraps them in a SubscriptionAdapter; otherwise it shows
 * a no-data hint. Deletes go through displayUnsubscribeDialog, which on confirmation removes the
 * data from the store first and then from the adapter's list, switching to the empty state when
 * nothing is left. Tapping a row opens TrackActivity for that album.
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

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.litepal.Subscription;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.DateTimeUtils;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.SubscriptionUtils;

/**
 * 我的订阅
 */
public class SubscriptionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton mBtnBack;
    private TextView mTextTitle, mTextHint;
    private ImageButton mBtnRight;
    private ListView mListView;
    private View mProgress;
    /**
     * Stays null until a non-empty load finishes; the delete and item-click handlers treat null as
     * nothing to act on.
     */
    private SubscriptionAdapter mAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mListView = (ListView) findViewById(R.id.listView);
        mTextHint = (TextView) findViewById(R.id.textHint);
        mProgress = findViewById(R.id.progress);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        // The delete-all button starts visible and is hidden again by LoadDataTask when there is
        // nothing to delete.
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_delete);

        mBtnRight.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.my_subscription);
        mListView.setOnItemClickListener(this);

        loadData();
    }

    private void loadData() {
        new LoadDataTask().execute();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnRight) {
            displayUnsubscribeDialog(null);
        }
    }

    /**
     * A null data means delete all: it picks the delete-all message, passes -1 as the album id and
     * clears the whole adapter. Otherwise only that album's row is removed.
     */
    private void displayUnsubscribeDialog(final Subscription data) {
        showDialog(R.string.friend_hint, data != null ? R.string.delete_the_data_message : R.string.delete_all_data_message, R.string.cancel, R.string.ok, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without an adapter no load produced rows, so the confirmation reports failure
                // instead of deleting.
                if (mAdapter != null) {
                    if (SubscriptionUtils.deleteSubscription(data != null ? data.getAlbumId() : -1)) {
                        if (data != null) {
                            // remove relies on List.remove and so on Subscription equality. If no
                            // element matches, the list is left as it is and not refreshed, though
                            // the success toast still follows because the store delete succeeded.
                            if (mAdapter.remove(data)) {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            mAdapter.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        // Uses the same empty-state switch as LoadDataTask, so deleting the last
                        // row looks like an empty load.
                        if (mAdapter.getCount() == 0) {
                            mTextHint.setText(R.string.no_data);
                            mTextHint.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            mBtnRight.setVisibility(View.GONE);
                        }
                        toast(R.string.delete_success);
                    } else {
                        toast(R.string.delete_failure);
                    }
                } else {
                    toast(R.string.delete_failure);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // get returns null for a position outside the list, so such a click is ignored.
            Subscription data = mAdapter.get(position);
            if (data != null) {
                long albumId = data.getAlbumId();
                String name = data.getAlbumName();
                TrackActivity.open(this, albumId, name);
                // The analytics event is recorded only when Constants.RECORD_UMENG_EVENT is on,
                // with the album name as its label.
                if (Constants.RECORD_UMENG_EVENT) {
                    MobclickAgent.onEvent(getBaseContext(), "album_click", name);
                }
            }
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, SubscriptionActivity.class);
        context.startActivity(intent);
    }

    /**
     * Adapter over the list returned by LoadDataTask, held by reference. remove and clear change
     * that list, and callers must call notifyDataSetChanged afterwards.
     */
    private class SubscriptionAdapter extends BaseAdapter {
        private List<Subscription> mAllData;

        public SubscriptionAdapter(List<Subscription> data) {
            mAllData = data;
        }

        @Override
        public int getCount() {
            return mAllData == null ? 0 : mAllData.size();
        }

        public boolean remove(Subscription data) {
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

        /**
         * Bounds-checked lookup used by row binding, item clicks and getItem; it returns null
         * instead of throwing.
         */
        public Subscription get(int position) {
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
            // Row ids are just positions, so they shift after a removal.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no view to recycle, caching its child views in a
            // ViewHolder tag so that rebinding skips findViewById.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.subscription_item, parent, false);

                holder = new ViewHolder();
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                holder.textAuthor = (TextView) convertView.findViewById(R.id.textAuthor);
                holder.textUpdatedAt = (TextView) convertView.findViewById(R.id.textUpdatedAt);
                holder.btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Subscription data = get(position);
            if (data != null) {
                holder.textTitle.setText(data.getAlbumName());
                holder.textAuthor.setText(getString(R.string.author_format, data.getAnnouncer()));

                // The update time is shown relative to now, through DateTimeUtils.getTimeInterval,
                // inside a resource format.
                String updatedAt = DateTimeUtils.getTimeInterval(getBaseContext(), data.getUpdatedAt());
                holder.textUpdatedAt.setText(getString(R.string.updated_at, updatedAt));
                GlideDisplayUtils.display(getBaseContext(), holder.imgIcon, data.getCover());

                // A fresh listener is set on every bind because a recycled row would otherwise
                // keep the listener, and the captured data, of the row it showed before.
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayUnsubscribeDialog(data);
                    }
                });
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView imgIcon;
            private TextView textTitle, textAuthor, textUpdatedAt;
            private ImageButton btnDelete;
        }
    }

    /**
     * Loads all subscriptions in doInBackground. onPreExecute shows the progress view, and
     * onPostExecute chooses between the list and the no-data hint and hides the progress view
     * again.
     */
    private class LoadDataTask extends AbstractAsyncTask<Void, List<Subscription>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
        }

        @Override
        protected List<Subscription> doInBackground(Void... params) {
            return SubscriptionUtils.getAllSubscription();
        }

        @Override
        protected void onPostExecute(List<Subscription> result) {
            super.onPostExecute(result);
            // A null or empty result leaves mAdapter as it was and shows the hint; on a first load
            // that means it stays null.
            if (!NormalUtils.isEmpty(result)) {
                mAdapter = new SubscriptionAdapter(result);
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
}
