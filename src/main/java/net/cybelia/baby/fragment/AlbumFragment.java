/*
 * Shows a paged list of albums, either for a category (optionally narrowed by a tag name) or for a
 * search keyword, chosen by the action that one of the two setArguments overloads stores in the
 * fragment arguments. onCreateView reads those arguments, builds the list with a progress footer
 * and asks for the first page. loadData sends one request per page through CommonRequest, and both
 * response callbacks end in displayAlbumList, which appends the albums, decides whether more pages
 * remain and switches the footer and hint text. Scrolling to the bottom while idle asks for the
 * next page, guarded by mLoading and mAlsoHasData. A tap opens the album's tracks, and a long
 * press opens the inherited subscribe dialog.
 */
package net.cybelia.baby.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.baby.R;
import net.cybelia.baby.activity.TrackActivity;
import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NetworkUtils;
import net.cybelia.baby.util.NormalUtils;

public class AlbumFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {
    private ListView mListView;
    private View mProgress;
    private View mFooter;
    private LayoutInflater mLayoutInflater;
    private AlbumAdapter mAdapter;
    private TextView mTextHint;
    /**
     * 1-based number of the page last requested. onCreateView and refresh reset it to FIRST_PAGE,
     * and only a scroll to the bottom while online advances it.
     */
    private int mPage = FIRST_PAGE;
    /**
     * True while the last response reported more pages than mPage. Errors, null data and the last
     * page clear it, which stops scroll loading and hides the footer until refresh resets it.
     */
    private boolean mAlsoHasData = true;
    /**
     * Set just before a request is sent and cleared at the end of displayAlbumList on success and
     * on error. While it is set, the scroll handler and the connectivity receiver send no new
     * request.
     */
    private boolean mLoading = false;
    /**
     * The same flag decides registration in onCreateView and unregistration in onDestroyView, so
     * the two calls stay paired; if it changed between them, the receiver would be unregistered
     * without being registered, or the reverse.
     */
    private boolean mAutoRefresh = false;
    private static final int FIRST_PAGE = 1;
    private Context mContext;
    private String mAction;
    private long mCategoryId;
    private String mTagName;
    private String mKeyword;
    /**
     * Read from config in onCreateView with a default of true; each row shows or hides its brand
     * label from it.
     */
    private boolean mDisplayContentProvider = true;

    /**
     * On the app's connectivity-change broadcast, reloads from page 1 only if the list is still
     * empty and nothing is loading, so rows already shown are never cleared by a network change.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("net.cybelia.baby.action.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    if (!mLoading) {
                        refresh();
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // Kept for network checks, receiver registration and image loading in rows; getActivity is
        // not null here because the view is being created for an attached fragment.
        mContext = getActivity().getBaseContext();
        Bundle bundle = getArguments();
        // With no arguments or an unknown action, mAction stays null or unmatched and loadData
        // builds no request.
        if (bundle != null) {
            mAction = bundle.getString("extra_action");
            if ("net.cybelia.baby.action.ACTION_GET_ALBUMS".equals(mAction)) {
                mTagName = bundle.getString("tag_name");
                // getLong gives 0 when the key is missing, and that 0 is then sent as category_id.
                mCategoryId = bundle.getLong("category_id");
            } else if ("net.cybelia.baby.action.ACTION_SEARCH_ALBUMS".equals(mAction)) {
                mKeyword = bundle.getString("q");
            }
        }

        View contentView = inflater.inflate(R.layout.fragment_album, container, false);
        mListView = (ListView) contentView.findViewById(R.id.listView);
        mTextHint = (TextView) contentView.findViewById(R.id.textHint);

        // Inflated with the list as parent only for layout params. The whole view stays in the
        // list as a footer, and only its inner footer view is shown or hidden.
        mProgress = inflater.inflate(R.layout.footer_progress_color, mListView, false);
        mFooter = mProgress.findViewById(R.id.footer);
        mAdapter = new AlbumAdapter();

        // The footer is added before setAdapter because older platform versions require that
        // order. It makes the list's count one greater than the adapter's.
        mListView.addFooterView(mProgress);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setOnItemLongClickListener(this);

        mDisplayContentProvider = NormalUtils.getConfigParams("display_content_provider", true);

        if (mAutoRefresh) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("net.cybelia.baby.action.CONNECTIVITY_CHANGE");
            mContext.registerReceiver(mReceiver, filter);
        }

        // A new adapter is created above, so paging restarts at page 1 with more data assumed;
        // otherwise a recreated view could resume at a stale page.
        mPage = FIRST_PAGE;
        mAlsoHasData = true;

        loadData();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAutoRefresh) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Builds the arguments onCreateView reads for category mode. A null tag name is left out, so
     * mTagName stays null and loadData sends no tag_name. Call this before the fragment is added.
     */
    public void setArguments(long categoryId, String tagName) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "net.cybelia.baby.action.ACTION_GET_ALBUMS");
        bundle.putLong("category_id", categoryId);
        if (tagName != null) {
            bundle.putString("tag_name", tagName);
        }
        setArguments(bundle);
    }

    /**
     * Builds the arguments for search mode. The keyword is stored under "q", and loadData sends it
     * under the same key.
     */
    public void setArguments(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "net.cybelia.baby.action.ACTION_SEARCH_ALBUMS");
        bundle.putString("q", keyword);
        setArguments(bundle);
    }

    /**
     * Clears the rows and requests page 1. It does not check mLoading itself, so callers that must
     * avoid overlapping requests check it first, as the receiver does.
     */
    public void refresh() {
        mPage = FIRST_PAGE;
        mAlsoHasData = true;

        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }

        loadData();
    }

    /**
     * Sends the request for the current mPage. In category mode it adds calc_dimension from
     * BaseFragment (1, hot, unless a subclass changes it). mLoading is set only inside a matched
     * branch, so an unknown action leaves scrolling unblocked. Offline, noNetwork runs and mPage
     * is not touched.
     */
    private void loadData() {
        if (NetworkUtils.isConnected(mContext)) {
            mTextHint.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);
            Map<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(mPage));
            if ("net.cybelia.baby.action.ACTION_GET_ALBUMS".equals(mAction)) {
                mLoading = true;
                params.put("category_id", String.valueOf(mCategoryId));
                if (mTagName != null) {
                    params.put("tag_name", mTagName);
                }
                params.put("calc_dimension", String.valueOf(mCalcDimension));
                CommonRequest.getAlbumList(params, mGetAlbumList);
            } else if ("net.cybelia.baby.action.ACTION_SEARCH_ALBUMS".equals(mAction)) {
                mLoading = true;
                params.put("q", mKeyword);
                CommonRequest.getSearchedAlbums(params, mSearchAlbumList);
            }
        } else {
            noNetwork();
        }
    }

    protected void noNetwork() {
        // The no-network hint replaces the list only when there are no rows. Rows already loaded
        // stay visible, and the footer is hidden in both cases.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mTextHint.setText(R.string.no_network);
            mTextHint.setVisibility(View.VISIBLE);
        } else {
            mTextHint.setVisibility(View.GONE);
        }
        mFooter.setVisibility(View.GONE);
    }

    /**
     * A null argument means the request failed and is treated as the last page. Example: page 2 of
     * 3 keeps mAlsoHasData true and leaves the footer showing as a loading hint; page 3 of 3
     * clears it and hides the footer. An empty album list leaves the rows unchanged but still ends
     * loading.
     */
    private void displayAlbumList(MyAlbumList data) {
        if (data != null) {
            int totalPage = data.getTotalPage();
            if (mPage < totalPage) {
                mAlsoHasData = true;
            } else {
                mAlsoHasData = false;
            }

            List<Album> albums = data.getAlbums();
            if (!NormalUtils.isEmpty(albums)) {
                if (mAdapter.addAll(albums)) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            mAlsoHasData = false;
        }

        if (!mAlsoHasData) {
            mFooter.setVisibility(View.GONE);
        }

        // Runs after the append, so "no data" appears only when neither this page nor earlier
        // pages added rows.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mTextHint.setText(R.string.no_data);
            mTextHint.setVisibility(View.VISIBLE);
        } else {
            mTextHint.setVisibility(View.GONE);
        }

        mLoading = false;
    }

    /**
     * Each success wraps the response in MyAlbumList so category and search results take the same
     * path. Errors pass null, which ends paging.
     */
    private IDataCallBack<AlbumList> mGetAlbumList = new IDataCallBack<AlbumList>() {
        @Override
        public void onSuccess(final AlbumList object) {
            MyAlbumList data = new MyAlbumList(object);
            displayAlbumList(data);
        }

        @Override
        public void onError(int code, String message) {
            displayAlbumList(null);
        }
    };

    private IDataCallBack<SearchAlbumList> mSearchAlbumList = new IDataCallBack<SearchAlbumList>() {
        @Override
        public void onSuccess(final SearchAlbumList object) {
            MyAlbumList data = new MyAlbumList(object);
            displayAlbumList(data);
        }

        @Override
        public void onError(int code, String message) {
            displayAlbumList(null);
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The list's count includes the footer, so this is true when the footer row, the last
            // one, is on screen once scrolling stops.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // No page is asked while one is in flight, and offline the page stays for the
                // request that loadData can't send.
                if (mAlsoHasData && !mLoading) {
                    if (NetworkUtils.isConnected(mContext)) {
                        mPage++;
                    }
                    loadData();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer's position equals the adapter's count, so get returns null for it and tapping
        // the footer does nothing. The analytics event is sent only when the constant flag is on.
        if (mAdapter != null) {
            Album album = mAdapter.get(position);
            if (album != null) {
                TrackActivity.open(getActivity(), album);
                if (Constants.RECORD_UMENG_EVENT) {
                    MobclickAgent.onEvent(mContext, "album_click", album.getAlbumTitle());
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Always returns true to consume the long press, so the same touch does not also fire
        // onItemClick.
        if (mAdapter != null) {
            Album album = mAdapter.get(position);
            if (album != null) {
                displaySubscribeDialog(album);
            }
        }
        return true;
    }

    /**
     * Wraps either response type behind one interface. A null response or any other type gives 0
     * pages and null albums; with 0 pages, mPage (at least 1) is never below the total, so paging
     * ends.
     */
    private static final class MyAlbumList {
        private XimalayaResponse mData;

        public MyAlbumList(XimalayaResponse data) {
            mData = data;
        }

        public int getTotalPage() {
            if (mData != null) {
                if (mData instanceof AlbumList) {
                    return ((AlbumList) mData).getTotalPage();
                } else if (mData instanceof SearchAlbumList) {
                    return ((SearchAlbumList) mData).getTotalPage();
                }
            }
            return 0;
        }

        public List<Album> getAlbums() {
            if (mData != null) {
                if (mData instanceof AlbumList) {
                    return ((AlbumList) mData).getAlbums();
                } else if (mData instanceof SearchAlbumList) {
                    return ((SearchAlbumList) mData).getAlbums();
                }
            }
            return null;
        }
    }

    /**
     * Rows come from a list that only grows through addAll and empties through clear. The null
     * checks recreate the list when needed, so add and addAll never fail for lack of one.
     */
    private class AlbumAdapter extends BaseAdapter {
        private List<Album> mAllData = new ArrayList<Album>();

        public AlbumAdapter() {

        }

        public boolean add(Album album) {
            if (mAllData == null) {
                mAllData = new ArrayList<Album>();
            }

            if (album != null) {
                return mAllData.add(album);
            }

            return false;
        }

        /**
         * Returns false for null or empty input, so displayAlbumList skips notifyDataSetChanged
         * when nothing was added.
         */
        public boolean addAll(List<Album> albums) {
            if (mAllData == null) {
                mAllData = new ArrayList<Album>();
            }

            if (albums != null && albums.size() > 0) {
                return mAllData.addAll(albums);
            }

            return false;
        }

        /**
         * Returns null outside the range instead of throwing; the click handlers depend on this
         * for the footer position.
         */
        public Album get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        public Album remove(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.remove(position);
            }
            return null;
        }

        public void clear() {
            if (mAllData != null) {
                mAllData.clear();
            }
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

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views through the ViewHolder stored as the view tag and inflates
         * only when none is given. Every field is rewritten on each bind, so a recycled row never
         * keeps the previous album's text, cover or label visibility.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.album_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                viewHolder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                viewHolder.textAuthor = (TextView) convertView.findViewById(R.id.textAuthor);
                viewHolder.textPlayCount = (TextView) convertView.findViewById(R.id.textPlayCount);
                viewHolder.textTrackCount = (TextView) convertView.findViewById(R.id.textTrackCount);
                viewHolder.textBrandFormat = (TextView) convertView.findViewById(R.id.textBrandFormat);
                convertView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) convertView.getTag();
            Album album = get(position);
            if (album != null) {
                viewHolder.textTitle.setText(album.getAlbumTitle());

                // getString here is the enclosing fragment's method, so the fragment must be
                // attached when rows are bound.
                String author = getString(R.string.author_format, album.getAnnouncer().getNickname());
                viewHolder.textAuthor.setText(author);

                String playCount = NormalUtils.formatNumber(mContext, album.getPlayCount());
                viewHolder.textPlayCount.setText(playCount);

                String trackCount = getString(R.string.track_count_format, String.valueOf(album.getIncludeTrackCount()));
                viewHolder.textTrackCount.setText(trackCount);

                GlideDisplayUtils.display(mContext, viewHolder.imgIcon, album.getCoverUrlLarge());

                viewHolder.textBrandFormat.setVisibility(mDisplayContentProvider ? View.VISIBLE : View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView imgIcon;
            private TextView textTitle;
            private TextView textAuthor;
            private TextView textPlayCount;
            private TextView textTrackCount;
            private TextView textBrandFormat;
        }
    }
}
