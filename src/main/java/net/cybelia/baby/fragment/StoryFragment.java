/*
 * Shows a list of stories in pages of 20, reading from the local LitePal cache first.
 * LoadStoryTask reads page mPage of LocalStory in the background. If that page is empty,
 * loadDataFromBmob fetches the same page from Bmob, saves new stories locally and shows them.
 * displayStoryList appends a page to the adapter, marks stories that have a reading record,
 * decides whether more pages remain and toggles the empty text. Scrolling to the end raises mPage
 * and loads again, and mLoading keeps loads from overlapping. refresh resets the page, list and
 * read marks. A click opens the story and grays its title.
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
import net.cybelia.baby.activity.ReadStoryActivity;
import net.cybelia.baby.bmob.Story;
import net.cybelia.baby.litepal.LocalStory;
import net.cybelia.baby.litepal.StoryReadingRecord;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NetworkUtils;
import net.cybelia.baby.util.NormalUtils;

import org.litepal.LitePal;

public class StoryFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private ListView mListStory;
	private TextView mTextEmpty;
	/**
	 * mProgress is the inflated footer layout added to the list; mFooter is the view inside it
	 * that is shown or hidden.
	 */
	private View mProgress, mFooter;

	private StoryAdapter mAdapter;
	/**
	 * Becomes false once a page returns fewer than 20 stories, which stops further loads on
	 * scroll.
	 */
	private boolean mAlsoHasData = true;
	/**
	 * Set in loadData and cleared only by displayStoryList or displayError.
	 */
	private boolean mLoading = false;

	/**
	 * Maps objectId to true for stories already read; getView grays those titles.
	 */
	private HashMap<String, Boolean> mMapOfStatus = null;

	/**
	 * True when a finished load left the adapter empty; the connectivity receiver refreshes only
	 * in that state.
	 */
	private boolean mEmpty = false;
	/**
	 * Zero-based page; both sources skip mPage * 20 rows.
	 */
	private int mPage = 0;
	/**
	 * Picks BrowserActivity for the story URL instead of ReadStoryActivity.
	 */
	private boolean mToBrowser = false;
	private boolean mAutoRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mContext = getActivity().getBaseContext();
		View view = inflater.inflate(R.layout.fragment_story, container, false);
		mListStory = (ListView) view.findViewById(R.id.listStory);
		mTextEmpty = (TextView) view.findViewById(R.id.textEmpty);

		mProgress = mLayoutInflater.inflate(R.layout.footer_progress_color,
				mListStory, false);
		mFooter = mProgress.findViewById(R.id.footer);

		mAdapter = new StoryAdapter();
		// The footer is added before setAdapter, which older platform versions require.
		mListStory.addFooterView(mProgress);
		mListStory.setAdapter(mAdapter);
		mListStory.setOnItemClickListener(this);
		mListStory.setOnScrollListener(this);
		mMapOfStatus = new HashMap<String, Boolean>();

		// Registered only under the same flag that onDestroyView checks before unregistering.
		if (mAutoRefresh) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("net.cybelia.baby.action.CONNECTIVITY_CHANGE");
			mContext.registerReceiver(mReceiver, filter);
		}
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

	/**
	 * Starts again from page 0 with an empty list and no read marks, and assumes more data until a
	 * short page arrives.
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
		new LoadStoryTask().execute();
	}

	/**
	 * Asks only for visible stories, newest update first. Page 2, for example, skips 40 rows and
	 * returns up to 20.
	 */
	private void loadDataFromBmob(int page) {
		BmobQuery<Story> query = new BmobQuery<Story>();
		query.addWhereEqualTo("visibility", true);
		// 按照updatedAt这一列降序排列
		query.order("-updatedAt");
		// 只返回20条内容
		query.setLimit(20);
		query.setSkip(page * 20);
		query.findObjects(new FindListener<Story>() {
			@Override
			public void done(List<Story> queryList, BmobException exception) {
				// Results are cached before display, so the next load of this page is served from
				// LitePal. A query error shows as such and leaves the page to be asked again.
				if (exception != null) {
					displayError();
					return;
				}
				insertData(queryList);
				displayStoryList(queryList);
			}
		});
	}

	/**
	 * Both sources feed this method. A page under 20 stories is taken as the last one; for
	 * example, 13 results hide the footer and stop scroll loading. The empty check uses the
	 * adapter's running total over all pages, not this page alone.
	 */
	protected void displayStoryList(List<Story> queryList) {
		if (!NormalUtils.isEmpty(queryList)) {
			if (mAdapter.addAll(queryList)) {
				mAdapter.notifyDataSetChanged();
			}
			if (queryList.size() < 20) {
				mAlsoHasData = false;
			} else {
				mAlsoHasData = true;
			}
			for (Story tmpStory : queryList) {
				if (tmpStory != null) {
					// Runs one database lookup per story on the calling thread.
					boolean tmpIsExist = LitePal.isExist(
							StoryReadingRecord.class, "objectId = ?",
							tmpStory.getObjectId());
					if (tmpIsExist) {
						mMapOfStatus.put(tmpStory.getObjectId(), tmpIsExist);
					}
				}
			}
		} else {
			mAlsoHasData = false;
		}
		// Otherwise the footer stays visible and serves as the loading indicator for the next
		// page.
		if (!mAlsoHasData && mListStory != null) {
			mFooter.setVisibility(View.GONE);
		}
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
	 * Saves only the stories not yet in LocalStory, in one saveAll call.
	 */
	private void insertData(List<Story> queryList) {
		if (queryList != null && queryList.size() > 0) {
			List<LocalStory> tmpLocalStoryList = new ArrayList<LocalStory>();
			for (Story tmpStory : queryList) {
				// A story already stored is not saved again.
				if (tmpStory != null && !LitePal.isExist(LocalStory.class, "objectId = ?", tmpStory.getObjectId())) {
					tmpLocalStoryList.add(new LocalStory(tmpStory));
				}
			}
			LitePal.saveAll(tmpLocalStoryList);
		}
	}

	/**
	 * Shows the image with a default drawable and a loading drawable.
	 */
	private void display(Context context, ImageView imageView, String imageUrl) {
		GlideDisplayUtils.display(mContext, imageView, imageUrl,
				R.drawable.ic_image_default, R.drawable.ic_image_loading);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mAdapter != null) {
			// A tap on the footer has a position past the adapter's data, so get returns null and
			// nothing opens.
			Story oneStory = mAdapter.get(position);
			if (oneStory != null) {
				String storyUrl = oneStory.getUrl();
				if (mToBrowser) {
					BrowserActivity.open(getActivity(), storyUrl, true, false,
							false, false);
				} else {
					ReadStoryActivity.open(getActivity(), oneStory);
				}
				// The row is grayed at once, because getView will not run again until the row is
				// redrawn.
				if (view.getTag() != null) {
					ViewHolder holder = (ViewHolder) view.getTag();
					holder.textTitle.setTextColor(getResources().getColor(
							R.color.gray));
				}
				// Only the in-memory map is updated here; it keeps the row gray when the view is
				// recycled.
				mMapOfStatus.put(oneStory.getObjectId(), true);
			}
		}
	}

	/**
	 * Cached as the row view's tag so findViewById runs once per row view.
	 */
	private class ViewHolder {
		private ImageView imgIcon;
		private TextView textTitle;
		private TextView textBrief;
	}

	private class StoryAdapter extends BaseAdapter {

		private List<Story> mAllData = new ArrayList<Story>();

		public StoryAdapter() {
			super();
		}

		/**
		 * Both add methods ignore null input and return whether anything was added;
		 * displayStoryList skips notifyDataSetChanged when addAll returns false.
		 */
		public boolean add(Story story) {
			if (mAllData == null) {
				mAllData = new ArrayList<Story>();
			}
			if (story != null) {
				return mAllData.add(story);
			}
			return false;
		}

		public boolean addAll(List<Story> stories) {
			if (mAllData == null) {
				mAllData = new ArrayList<Story>();
			}
			if (stories != null && stories.size() > 0) {
				return mAllData.addAll(stories);
			}
			return false;
		}

		public Story get(int position) {
			if (mAllData != null && position >= 0 && position < mAllData.size()) {
				return mAllData.get(position);
			}
			return null;
		}

		public Story remove(int position) {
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
			if (mAllData != null) {
				return mAllData.size();
			}
			return 0;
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
			// The row position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.story_item,
						parent, false);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.imgIcon);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.textTitle);
				holder.textBrief = (TextView) convertView
						.findViewById(R.id.textBrief);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Story oneStory = get(position);
			if (oneStory != null) {
				String tmpTitle = oneStory.getTitle();
				String tmpBrief = oneStory.getBrief();
				String tmpImage = oneStory.getImage();
				// Read on every bind, so a recycled row takes the color of its current story.
				Boolean tmpViewed = mMapOfStatus.get(oneStory.getObjectId());
				if (tmpViewed != null && tmpViewed) {
					holder.textTitle.setTextColor(getResources().getColor(
							R.color.gray));
				} else {
					holder.textTitle.setTextColor(getResources().getColor(
							R.color.title_item_text_color));
				}
				if (!TextUtils.isEmpty(tmpTitle)) {
					// The title is filled into a format resource, and the result is rendered as
					// HTML.
					tmpTitle = getString(R.string.story_title_format, tmpTitle);
					holder.textTitle.setText(Html.fromHtml(tmpTitle));
				} else {
					holder.textTitle.setText(R.string.not_available);
				}
				if (!TextUtils.isEmpty(tmpBrief)) {
					holder.textBrief.setText(Html.fromHtml(tmpBrief));
				} else {
					holder.textBrief.setText(R.string.not_available);
				}
				display(mContext, holder.imgIcon, tmpImage);
			}
			return convertView;
		}

	}

	private class LoadStoryTask extends AbstractAsyncTask<Void, List<Story>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTextEmpty.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Story> doInBackground(Void... params) {
			// Local paging uses the same size, offset and updatedAt order as the Bmob query.
			int offset = mPage * 20;
			List<LocalStory> tmpLocalStoryList = LitePal.order("updatedAt desc")
					.limit(20).offset(offset).find(LocalStory.class);
			// Stays null when the page is empty, so onPostExecute falls back to Bmob for the same
			// page.
			List<Story> tmpStoryList = null;
			if (tmpLocalStoryList != null && tmpLocalStoryList.size() > 0) {
				tmpStoryList = new ArrayList<Story>();
				for (LocalStory tmpLocalStory : tmpLocalStoryList) {
					if (tmpLocalStory != null) {
						tmpStoryList.add(new Story(tmpLocalStory));
					}
				}
			}
			return tmpStoryList;
		}

		@Override
		protected void onPostExecute(List<Story> result) {
			super.onPostExecute(result);
			if (!NormalUtils.isEmpty(result)) {
				displayStoryList(result);
			} else {
				// mPage is read on the main thread when the local page turns out empty.
				loadDataFromBmob(mPage);
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page once scrolling stops with the last item visible; the footer counts
		// as that item. No second trigger starts while a load is running.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& mAlsoHasData && !mLoading) {
			mPage++;
			loadData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes only when the custom connectivity action arrives, the network is up, and
			// the list is still empty.
			if ("net.cybelia.baby.action.CONNECTIVITY_CHANGE".equals(intent.getAction())
					&& NetworkUtils.isConnected(context) && mEmpty) {
				refresh();
			}
		}
	};

}
