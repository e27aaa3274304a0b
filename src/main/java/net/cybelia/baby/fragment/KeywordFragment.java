/*
 * Lists up to 100 saved search keywords, most recently updated first, loaded from LitePal on a
 * background task. Tapping a row passes its text to the host SearchActivity. Each row's delete
 * button removes all stored rows with that text, then reloads the list without the progress view.
 * An empty result hides the list and shows the hint text.
 */
package net.cybelia.baby.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.activity.SearchActivity;
import net.cybelia.baby.litepal.Keyword;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.NormalUtils;

import org.litepal.LitePal;

public class KeywordFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private TextView mTextHint;
    private View mProgress;
    private ListView mListKeyword;
    private LayoutInflater mLayoutInflater;
    private KeywordAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        View contentView = inflater.inflate(R.layout.fragment_keyword, container, false);
        mTextHint = (TextView) contentView.findViewById(R.id.textHint);
        mProgress = contentView.findViewById(R.id.progress);
        mListKeyword = (ListView) contentView.findViewById(R.id.listKeyword);
        mListKeyword.setOnItemClickListener(this);
        loadKeyword(true);
        return contentView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each call runs a new task that replaces the adapter when it finishes; the row delete handler
     * reloads with false so the spinner does not flash.
     */
    public void loadKeyword(boolean displayProgress) {
        new LoadKeywordTask(displayProgress).execute();
    }

    private class LoadKeywordTask extends AbstractAsyncTask<Void, List<Keyword>> {
        private boolean mDisplayProgress;

        public LoadKeywordTask(boolean displayProgress) {
            mDisplayProgress = displayProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mDisplayProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs off the main thread; the query orders by updatedAt descending and caps the result
         * at 100 rows.
         */
        @Override
        protected List<Keyword> doInBackground(Void... params) {
            return LitePal.limit(100).order("updatedAt desc").find(Keyword.class);
        }

        @Override
        protected void onPostExecute(List<Keyword> keywords) {
            super.onPostExecute(keywords);
            if (mDisplayProgress) {
                mProgress.setVisibility(View.GONE);
            }
            if (!NormalUtils.isEmpty(keywords)) {
                mAdapter = new KeywordAdapter(keywords);
                mListKeyword.setAdapter(mAdapter);
                mTextHint.setVisibility(View.GONE);
                mListKeyword.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setVisibility(View.VISIBLE);
                mListKeyword.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Acts only when the host is a SearchActivity; the instanceof test also rejects null, so
        // any other host ignores the tap.
        if (mAdapter != null) {
            Keyword keyword = mAdapter.get(position);
            if (keyword != null) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof SearchActivity) {
                    ((SearchActivity) activity).search(keyword.getKeyword());
                }
            }
        }
    }

    /**
     * Backed by the query result list passed in, which is kept as given; a reload builds a new
     * adapter rather than changing this one.
     */
    private class KeywordAdapter extends BaseAdapter {
        private List<Keyword> mAllData;

        private KeywordAdapter(List<Keyword> list) {
            mAllData = list;
        }

        @Override
        public int getCount() {
            if (mAllData == null) {
                return 0;
            }
            return mAllData.size();
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        public Keyword get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so the delete listener is set again on every bind to capture the
         * keyword this row shows now. An empty keyword makes the button do nothing.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.keyword_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textKeyword = (TextView) convertView.findViewById(R.id.textKeyword);
                viewHolder.btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
                convertView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) convertView.getTag();
            Keyword keyword = get(position);
            if (keyword != null) {
                final String keywordString = keyword.getKeyword();
                viewHolder.textKeyword.setText(keywordString);
                viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(keywordString)) {
                            // A count above zero is treated as success. Reloading then rebuilds
                            // the adapter from the database, so a deleted keyword disappears only
                            // after the new query finishes.
                            boolean delete = LitePal.deleteAll(Keyword.class, "keyword = ?", String.valueOf(keywordString)) > 0;
                            if (delete) {
                                loadKeyword(false);
                                toast(getActivity(), R.string.delete_success);
                            } else {
                                toast(getActivity(), R.string.delete_failure);
                            }
                        }
                    }
                });
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView textKeyword;
            private ImageButton btnDelete;
        }
    }
}
