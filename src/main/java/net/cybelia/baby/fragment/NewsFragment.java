/*
 * Shows a paged news list, 20 items per page, newest update first. Each page is read first from
 * the local LitePal store. Only when that local page is empty does it query the Bmob server, whose
 * results are saved locally and then shown. When scrolling stops at the bottom, mPage is advanced
 * and the next page is loaded; mLoading and mAlsoHasData hold back further loads. Read items,
 * tracked by objectId in mMapOfStatus, get gray titles. If mAutoRefresh is set, a connectivity
 * broadcast reloads a list that is still empty.
 */
package net.cybelia.baby.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.activity.BrowserActivity;
import net.cybelia.baby.activity.ReadNewsActivity;
import net.cybelia.baby.bmob.News;
import net.cybelia.baby.litepal.LocalNews;
import net.cybelia.baby.litepal.NewsReadingRecord;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NetworkUtils;
import net.cybelia.baby.util.NormalUtils;

import org.litepal.LitePal;

public class NewsFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private ListView mListNews;
    private TextView mTextEmpty;
    private View mProgress;
    private View mFooter;
    private NewsAdapter mAdapter;
    private LayoutInflater mLayoutInflater;
    /**
     * Becomes false once a page brings fewer than 20 items or none. From then on, scrolling loads
     * nothing more until refresh resets it.
     */
    private boolean mAlsoHasData = true;
    /**
     * Set in loadData and cleared only at the end of displayNewsList or displayError, which covers
     * both the local and the server path.
     */
    private boolean mLoading = false;
    /**
     * Maps objectId to true for items known to be read. Only true is ever stored, so a missing key
     * means unread.
     */
    private HashMap<String, Boolean> mMapOfStatus = null;
    /**
     * True when the adapter holds no items after a load. The connectivity receiver refreshes only
     * in that state.
     */
    private boolean mEmpty = false;
    private Context mContext;
    /**
     * Zero-based page index. The data offset is mPage * 20, so page 2 skips the first 40 items.
     */
    private int mPage = 0;
    /**
     * Chooses whether a tapped item opens in the browser screen or in the news reader.
     */
    private boolean mToBrowser = false;

    /**
     * Both registering and unregistering check this same flag, so the receiver is only removed if
     * it was added.
     */
    private boolean mAutoRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mContext = getActivity().getBaseContext();
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        mListNews = (ListView) view.findViewById(R.id.listNews);
        mTextEmpty = (TextView) view.findViewById(R.id.textEmpty);
        // The footer is inflated with the list as parent only for layout parameters and is not
        // attached here. mFooter is the inner view whose visibility is switched.
        mProgress = inflater.inflate(R.layout.footer_progress_color, mListNews, false);
        mFooter = mProgress.findViewById(R.id.footer);

        mListNews.setOnItemClickListener(this);
        mListNews.setOnScrollListener(this);
        mAdapter = new NewsAdapter();
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set.
        mListNews.addFooterView(mProgress);
        mListNews.setAdapter(mAdapter);
        // The map must exist before loadData, since displayNewsList writes read flags into it.
        mMapOfStatus = new HashMap<>();
        if (mAutoRefresh) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("net.cybelia.baby.action.CONNECTIVITY_CHANGE");
            mContext.registerReceiver(mReceiver, intentFilter);
        }
        // Every new view starts at mPage, which is 0 on first creation.
        loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAutoRefresh) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reloads only when the device is connected and nothing is on screen, so a list
            // already filled is never reset by this broadcast.
            if ("net.cybelia.baby.action.CONNECTIVITY_CHANGE".equals(action) && NetworkUtils.isConnected(
                    context)) {
                if (mEmpty) {
                    refresh();
                }
            }
        }
    };

    /**
     * Starts paging again from the first page, clearing the shown items and read marks before
     * loading. The null checks cover a call made before the adapter or map exist.
     */
    public void refresh() {
        mPage = 0;
        mAlsoHasData = true;
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        if (mMapOfStatus != null) {
            mMapOfStatus.clear();
        }
        loadData();
    }

    private void loadData() {
        mLoading = true;
        new LoadNewsTask().execute();
    }

    private void loadDataFromBmob(int page) {
        BmobQuery<News> query = new BmobQuery<>();
        // Only records whose visibility field equals 1 are requested.
        query.addWhereEqualTo("visibility", 1);
        query.order("-updatedAt"); /* 按更新时间降序 */
        query.setLimit(20);
        // The skip matches the local offset, so the page numbers line up; page 3, for example,
        // skips 60 records on both sides.
        query.setSkip(page * 20);
        query.findObjects(new FindListener<News>() {
            
            @Override
            public void done(List<News> list, BmobException e) {
                // Server results are saved locally first, so a later local read of the same page
                // finds them. A query error shows as such and leaves the page to be asked again.
                if (e != null) {
                    displayError();
                    return;
                }
                insertData(list);
                displayNewsList(list);
            }
        });
    }
    
    /**
     * Appends a page, decides whether more pages may exist, records read state, toggles the empty
     * message and ends the load. A full page of 20 leaves paging open. A page of 7, or an empty
     * one, ends it and hides the footer.
     */
    protected void displayNewsList(List<News> list) {
        if (!NormalUtils.isEmpty(list)) {
            if (mAdapter.addAll(list)) {
                mAdapter.notifyDataSetChanged();
            }

            if (list.size() < 20) {
                mAlsoHasData = false;
            } else {
                mAlsoHasData = true;
            }

            for (News news : list) {
                if (news == null) {
                    continue;
                }

                // Read state comes from stored NewsReadingRecord rows. Only read items are put in
                // the map, so existing true entries are never overwritten with false.
                boolean isRead = LitePal.isExist(NewsReadingRecord.class, "objectId = ?",
                        news.getObjectId());
                if (isRead) {
                    mMapOfStatus.put(news.getObjectId(), isRead);
                }
            }
        } else {
            mAlsoHasData = false;
        }
        
        // When more data is expected, the footer is left visible as the loading indicator for the
        // next page.
        if (!mAlsoHasData && mListNews != null) {
            mFooter.setVisibility(View.GONE);
        }

        // The empty message depends on the whole adapter, not on this page, so an empty final page
        // after earlier pages still shows the list.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mTextEmpty.setVisibility(View.VISIBLE);
            mTextEmpty.setText(R.string.no_data);
            mEmpty = true;
        } else {
            mTextEmpty.setVisibility(View.GONE);
            mEmpty = false;
        }
        mLoading = false;
    }

    /**
     * A failed query keeps paging on: the page steps back, so the next scroll asks it again.
     */
    private void displayError() {
        // The footer is hidden either way, but the error text appears only if nothing is listed
        // yet. It reads no_network when offline and error otherwise.
        mPage--;
        mFooter.setVisibility(View.GONE);
        if (mAdapter.getCount() == 0) {
            mTextEmpty.setVisibility(View.VISIBLE);
            mTextEmpty.setText(NetworkUtils.isConnected(mContext) ? R.string.error : R.string.no_network);
            mEmpty = true;
        }
        mLoading = false;
    }
    
    /**
     * Before each item is saved, its objectId is checked against the local store, so a page
     * fetched twice is not stored twice.
     */
    private void insertData(List<News> list) {
        if (list != null && list.size() > 0) {
            List<LocalNews> localList = new ArrayList<>();
            for (News news : list) {
                if (news != null && !LitePal.isExist(LocalNews.class, "objectId = ?", news.getObjectId())) {
                    localList.add(new LocalNews(news));
                }
            }
            // Saves every non-null item that isn't stored yet as a new local row.
            LitePal.saveAll(localList);
        }
    }

    /**
     * onPreExecute hides the empty text and shows the footer. doInBackground reads one local page,
     * and onPostExecute either displays it or falls back to the server for the same page.
     */
    private class LoadNewsTask extends AbstractAsyncTask<Void, List<News>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTextEmpty.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<News> doInBackground(Void... params) {
            List<News> list = null;
            int limit = 20;
            // For mPage 1, offset is 20, which yields rows 21 to 40 of the local store.
            int offset = limit * mPage;
            // The local order, updatedAt descending, mirrors the server's "-updatedAt", so local
            // and server pages cover the same slice.
            List<LocalNews> listLocal = LitePal.order("updatedAt desc").limit(limit).offset(offset)
                    .find(LocalNews.class);
            // When the local page is empty, null is returned, and onPostExecute treats that as the
            // signal to query the server.
            if (listLocal != null && listLocal.size() > 0) {
                list = new ArrayList<>();
                for (LocalNews news : listLocal) {
                    if (news != null) {
                        list.add(new News(news));
                    }
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<News> list) {
            super.onPostExecute(list);
            if (NormalUtils.isEmpty(list)) {
                // mLoading stays true here until the server callback reaches displayNewsList or
                // displayError.
                loadDataFromBmob(mPage);
            } else {
                displayNewsList(list);
            }
        }
    }

    /**
     * Loads the thumbnail with Glide, using a default image and a loading placeholder.
     */
    private void display(final Context context, ImageView imageView, String imageUrl) {
        GlideDisplayUtils.display(mContext, imageView, imageUrl, R.drawable.ic_image_default, R.drawable.ic_image_loading);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // get returns null for positions outside the data, such as the footer row, so tapping
            // the footer does nothing.
            News news = mAdapter.get(position);
            if (news != null) {
                String link = news.getUrl();
                if (mToBrowser) {
                    BrowserActivity.open(getActivity(), link, true, false, false, false);
                } else {
                    ReadNewsActivity.open(getActivity(), news);
                }

                // The tag is the ViewHolder set in getView. The title is grayed at once, and the
                // map entry keeps it gray after the row is recycled.
                if (view.getTag() != null) {
                    NewsAdapter.ViewHolder viewHolder = (NewsAdapter.ViewHolder) view.getTag();
                    viewHolder.textTitle.setTextColor(getResources().getColor(R.color.gray));
                }

                mMapOfStatus.put(news.getObjectId(), true);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops with the last row visible. getCount includes the footer,
        // so this means the footer is on screen.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()
                - 1) {
            if (mAlsoHasData && !mLoading) {
                // The page is advanced before loading; no task starts while an earlier one runs.
                mPage = mPage + 1;
                loadData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    /**
     * Holds the loaded news in display order. Its accessors check bounds and return null instead
     * of throwing.
     */
    protected class NewsAdapter extends BaseAdapter {

        private List<News> mAllData = new ArrayList<News>();

        public NewsAdapter() {
        }

        public boolean add(News news) {
            if (mAllData == null) {
                mAllData = new ArrayList<News>();
            }
            if (news != null) {
                return mAllData.add(news);
            } else {
                return false;
            }
        }

        public boolean addAll(List<News> list) {
            if (mAllData == null) {
                mAllData = new ArrayList<News>();
            }
            if (list != null && list.size() > 0) {
                return mAllData.addAll(list);
            } else {
                return false;
            }
        }

        public News get(int index) {
            if (null != mAllData && index >= 0 && index < mAllData.size()) {
                return mAllData.get(index);
            }
            return null;
        }

        public News remove(int index) {
            if (null != mAllData && index >= 0 && index < mAllData.size()) {
                return mAllData.remove(index);
            }
            return null;
        }

        public void clear() {
            if (null != mAllData) {
                mAllData.clear();
            }
        }

        @Override
        public int getCount() {
            if (null != mAllData) {
                return mAllData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (null != mAllData && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row and holder are created only when no recycled view is passed in. A recycled
            // row gets its holder back from the tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.news_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                viewHolder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                viewHolder.textBrief = (TextView) convertView.findViewById(R.id.textBrief);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            News news = get(position);
            if (news != null) {
                String name = news.getTitle();
                String brief = news.getBrief();
                String icon = news.getThumbnail();

                // A null entry counts as unread and gets the normal title color. The color is
                // reset both ways because recycled rows may carry the gray from an earlier item.
                Boolean isRead = mMapOfStatus.get(news.getObjectId());
                if (isRead != null && isRead) {
                    viewHolder.textTitle.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    viewHolder.textTitle.setTextColor(getResources().getColor(R.color.title_item_text_color));
                }

                // The title and brief are parsed as HTML; an empty value shows the not_available
                // string instead.
                if (!TextUtils.isEmpty(name)) {
                    viewHolder.textTitle.setText(Html.fromHtml(name));
                } else {
                    viewHolder.textTitle.setText(R.string.not_available);
                }

                if (!TextUtils.isEmpty(brief)) {
                    viewHolder.textBrief.setText(Html.fromHtml(brief));
                } else {
                    viewHolder.textBrief.setText(R.string.not_available);
                }
                
                display(mContext, viewHolder.imgIcon, icon);
            }
            return convertView;
        }

        protected class ViewHolder {
            private ImageView imgIcon;
            private TextView textTitle;
            private TextView textBrief;
        }
    }
}
